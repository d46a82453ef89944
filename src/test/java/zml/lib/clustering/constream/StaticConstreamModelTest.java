/*
 * Trains a static model on 80 activity rows from two users, each mapped to one cluster, with the
 * user and tick fields excluded from comparison. The first test checks templates, the row count,
 * threshold-based anomaly scores, and updates through single and batch queries. It then edits the
 * user and cluster mappings. The second test recomputes a cluster's threshold by hand from the
 * similarities of its training rows. The third checks that bad data, bad parameters and an
 * incomplete user mapping are rejected.
 */
package zml.lib.clustering.constream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ParameterException;
import zml.lib.utils.common.QueryType;

class StaticConstreamModelTest {

	/**
	 * Two weights, one for each field left after excluding fields 0 and 3, that is, action and
	 * place.
	 */
	private static final int[] EQUAL = { 1, 1 };
	private static final List<Integer> EXCLUDED = List.of(0, 3);

	/** Rows: user, action, place, a per-row tick; alice mostly logs in at the office, bob prints in the lab. */
	static List<String[]> activity() {
		// A fixed seed makes every activity() call return the same rows; the threshold test relies
		// on this when it recomputes similarities from a second call.
		Random random = new Random(3);
		List<String[]> records = new ArrayList<>();
		for (int i = 0; i < 40; i++) {
			// Each row takes its usual place with chance 9 in 10. The tick differs on every row
			// but is excluded, so it never adds values to a template.
			records.add(new String[] { "alice", "login", random.nextInt(10) < 9 ? "office" : "home", "t" + i });
			records.add(new String[] { "bob", "print", random.nextInt(10) < 9 ? "lab" : "office", "t" + i });
		}
		return records;
	}

	static Map<String, List<Long>> users() {
		Map<String, List<Long>> map = new HashMap<>();
		map.put("alice", List.of(1L));
		map.put("bob", List.of(2L));
		return map;
	}

	@Test
	void recordsAreScoredAgainstTheirUsersClusters() throws Exception {
		Map<String, List<Long>> users = users();
		// The second argument must be positive: 0 is refused with code 2603 in the last test.
		StaticConstreamModel model = new StaticConstreamModel(activity(), 0.001, EQUAL, EXCLUDED, users);
		// The user and tick fields are excluded: templates hold only action and place.
		assertEquals(Set.of("login"), model.getClusterTemplates().get(1L).get(0));
		assertEquals(Set.of("office", "home"), model.getClusterTemplates().get(1L).get(1));
		// The timestamp counts training rows: 40 iterations of two rows each give 80.
		assertEquals(80, model.getTimestamp());

		ClusterDetails usual = model.query(new String[] { "alice", "login", "office", "x" },
				QueryType.QUERY_WITHOUT_UPDATE).get(0);
		assertEquals(1L, usual.getClusterId());
		assertTrue(usual.getSimilarity() >= model.getSimilaritiesThreshold(1L));
		// A similarity at or above the cluster's threshold scores 0.
		assertEquals(0.0, usual.getAnomalyScore());
		ClusterDetails odd = model.query(new String[] { "alice", "print", "lab", "x" }, QueryType.QUERY_THEN_UPDATE).get(0);
		// Below the threshold, the anomaly score is 1 minus the similarity. A print in the lab
		// shares no value with alice's logins, so it scores above 0.9.
		assertEquals(1.0 - odd.getSimilarity(), odd.getAnomalyScore(), 1e-12);
		assertTrue(odd.getAnomalyScore() > 0.9);
		// QUERY_THEN_UPDATE scores the record first, then adds it, raising the total from 80 to
		// 81.
		assertEquals(81, model.getTotalRecords());
		List<List<ClusterDetails>> batch = model.query(List.<String[]>of(new String[] { "bob", "print", "lab", "x" }),
				QueryType.UPDATE_THEN_QUERY);
		// The batch overload returns one result list per record, here for bob's cluster 2.
		assertEquals(2L, batch.get(0).get(0).getClusterId());
		assertEquals(0.0, batch.get(0).get(0).getAnomalyScore());

		// The user <-> cluster mapping: carol sees both clusters, then a third one new to the model.
		model.addUser("carol", List.of(1L, 2L));
		List<ClusterDetails> carol = model.query(new String[] { "carol", "print", "lab", "x" },
				QueryType.QUERY_WITHOUT_UPDATE);
		// A query returns one detail per cluster mapped to the user, in mapping order, so carol
		// gets cluster 1 and then cluster 2.
		assertEquals(2, carol.size());
		assertTrue(carol.get(1).getSimilarity() > carol.get(0).getSimilarity());
		// Top-N takes the record as query does and scores it the same.
		List<ClusterDetails> top = model.getTopNClusters(new String[] { "carol", "print", "lab", "x" }, 2);
		// Top-N orders by similarity, highest first, so bob's cluster 2 leads.
		assertEquals(List.of(2L, 1L), List.of(top.get(0).getClusterId(), top.get(1).getClusterId()));
		assertEquals(carol.get(1).getSimilarity(), top.get(0).getSimilarity(), 1e-12);
		model.addCluster("carol", 3L);
		// Cluster 3 is mapped but holds no records, so a query without update leaves its entry
		// null.
		assertNull(model.query(new String[] { "carol", "print", "lab", "x" }, QueryType.QUERY_WITHOUT_UPDATE).get(2));
		ClusterDetails opened = model.query(new String[] { "carol", "print", "lab", "x" }, QueryType.UPDATE_THEN_QUERY)
				.get(2);
		assertEquals(3L, opened.getClusterId());
		// Once UPDATE_THEN_QUERY opens cluster 3 with this record, its score is -1.0 rather than a
		// value set against a threshold.
		assertEquals(-1.0, opened.getAnomalyScore());
		model.deleteCluster("carol", 1L);
		// deleteCluster with a user unmaps the cluster for that user only.
		assertEquals(List.of(2L, 3L), model.getClusterIDMap().get("carol"));
		model.deleteCluster(3L);
		// deleteCluster with only an id removes the cluster from the model itself.
		assertEquals(Set.of(1L, 2L), model.getCurrentClusterIndices());
		model.deleteUser("carol");
		assertThrows(InputDataException.class,
				() -> model.query(new String[] { "carol", "print", "lab", "x" }, QueryType.QUERY_WITHOUT_UPDATE));
		// The caller's map still equals a fresh one, so the mapping edits above did not reach it.
		assertEquals(users(), users);
	}

	@Test
	void theThresholdIsTheMeanSimilarityLessSeverityStandardDeviations() throws Exception {
		// The trailing 0.0 sets the severity. The five-argument form acts as severity 1, as the
		// expected value below shows.
		StaticConstreamModel strict = new StaticConstreamModel(activity(), 0.001, EQUAL, EXCLUDED, users(), 0.0);
		StaticConstreamModel usual = new StaticConstreamModel(activity(), 0.001, EQUAL, EXCLUDED, users());
		double mean = strict.getSimilaritiesThreshold(1L);
		double oneDeviation = usual.getSimilaritiesThreshold(1L);
		// Recompute from alice's training rows: mean and sample deviation of their similarities.
		double[] similarities = activity().stream().filter(row -> row[0].equals("alice"))
				.mapToDouble(row -> strict.getClusterData().get(1L).getSimilarity(new String[] { row[1], row[2] }, EQUAL))
				.toArray();
		double expectedMean = Arrays.stream(similarities).average().getAsDouble();
		double squares = Arrays.stream(similarities).map(x -> (x - expectedMean) * (x - expectedMean)).sum();
		assertEquals(expectedMean, mean, 1e-9);
		// The deviation is the sample one, dividing by n - 1.
		assertEquals(expectedMean - Math.sqrt(squares / (similarities.length - 1)), oneDeviation, 1e-9);
		assertTrue(mean > oneDeviation);
		// The two-argument overload takes the severity per call. With one deviation equal to mean
		// minus oneDeviation, severity 3 gives the mean less three deviations.
		assertEquals(mean - 3 * (mean - oneDeviation), strict.getSimilaritiesThreshold(1L, 3.0), 1e-9);
	}

	@Test
	void badParametersAndUnmappedUsersAreRejected() {
		List<String[]> data = activity();
		assertThrows(InputDataException.class, () -> new StaticConstreamModel(null, 0.001, EQUAL, EXCLUDED, users()));
		assertEquals(2603, assertThrows(ParameterException.class,
				() -> new StaticConstreamModel(data, 0, EQUAL, EXCLUDED, users())).getErrorCode());
		// An empty exclusion list is refused with code 2604.
		assertEquals(2604, assertThrows(ParameterException.class,
				() -> new StaticConstreamModel(data, 0.001, EQUAL, List.of(), users())).getErrorCode());
		Map<String, List<Long>> aliceOnly = new HashMap<>(Map.of("alice", List.of(1L)));
		// Bob's rows have no cluster mapping here, so construction fails.
		assertThrows(InputDataException.class, () -> new StaticConstreamModel(data, 0.001, EQUAL, EXCLUDED, aliceOnly));
	}
}
