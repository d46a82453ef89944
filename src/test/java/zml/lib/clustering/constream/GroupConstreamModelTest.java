/*
 * Builds a group model from five shape records keyed by field 0, with key k1 mapped to cluster 10
 * and k2 to cluster 20. It checks the training results, templates, query similarities and anomaly
 * scores, then removes one record and adds one through a query. A second test feeds empty data, a
 * null key list, and removals or queries that name an unknown key or value, and checks that each
 * is refused and the counts stay unchanged. Each test calls model(), so it works on a fresh model.
 */
package zml.lib.clustering.constream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InvalidAccessException;
import zml.lib.exception.ParameterException;
import zml.lib.utils.common.QueryType;

class GroupConstreamModelTest {

	/**
	 * One weight for each compared field: field 0 is the key and is left out, so the colour and
	 * shape fields need two weights.
	 */
	private static final int[] EQUAL = { 1, 1 };

	/** Key k1 holds red circles and one red square, key k2 blue squares; field 0 is the key. */
	static List<String[]> shapes() {
		return List.of(new String[] { "k1", "red", "circle" }, new String[] { "k1", "red", "circle" },
				new String[] { "k1", "red", "square" }, new String[] { "k2", "blue", "square" },
				new String[] { "k2", "blue", "square" });
	}

	static GroupConstreamModel model() throws Exception {
		// The map sends each key to the cluster ids its records go to, here one id per key.
		return new GroupConstreamModel(shapes(), EQUAL, List.of(0), Map.of("k1", List.of(10L), "k2", List.of(20L)));
	}

	@Test
	void recordsAreGroupedByTheCallersIdsAndCanBeRemoved() throws Exception {
		GroupConstreamModel model = model();
		// Each training record reports its group and the records that group holds so far.
		List<List<ClusterDetails>> trained = model.getResult();
		long[] ids = trained.stream().mapToLong(details -> details.get(0).getClusterId()).toArray();
		long[] counts = trained.stream().mapToLong(details -> details.get(0).getNoOfRecords()).toArray();
		assertEquals(List.of(10L, 10L, 10L, 20L, 20L), List.of(ids[0], ids[1], ids[2], ids[3], ids[4]));
		// Counts run per cluster in training order: the three k1 rows count 1, 2 and 3, then the
		// k2 rows restart at 1 and 2.
		assertEquals(List.of(1L, 2L, 3L, 1L, 2L), List.of(counts[0], counts[1], counts[2], counts[3], counts[4]));
		// With the key dropped, template position 1 is the shape field, which holds both shapes
		// seen under k1.
		assertEquals(Set.of("circle", "square"), model.getClusterTemplates().get(10L).get(1));

		ClusterDetails like = model.query(new String[] { "k1", "red", "circle" }, QueryType.QUERY_WITHOUT_UPDATE).get(0);
		ClusterDetails unlike = model.query(new String[] { "k1", "blue", "square" }, QueryType.QUERY_WITHOUT_UPDATE)
				.get(0);
		// Equal weights average the per-field match: red occurs in 3 of 3 k1 records, giving 1.0,
		// and circle in 2 of 3, giving 2/3.
		assertEquals((1.0 + 2.0 / 3) / 2, like.getSimilarity(), 1e-12);
		assertEquals(0.0, like.getAnomalyScore());
		// A blue square under k1 matches neither of k1's colour or most common shape, so its score
		// lands well above one half.
		assertTrue(unlike.getAnomalyScore() > 0.5);

		// Removing the square leaves k1 with two red circles only.
		ClusterDetails removed = model.remove(List.<String[]>of(new String[] { "k1", "red", "square" })).get(0).get(0);
		assertEquals(2, removed.getNoOfRecords());
		assertEquals(4, model.getTotalRecords());
		// Details returned by remove carry no anomaly score, so reading one throws.
		assertThrows(InvalidAccessException.class, removed::getAnomalyScore);
		// The square is gone, so removing it again is refused.
		assertThrows(InputDataException.class,
				() -> model.remove(List.<String[]>of(new String[] { "k1", "red", "square" })));
		assertEquals(4, model.getTotalRecords());
		// With only two red circles left, both fields match every k1 record, so the similarity is
		// exactly 1.0.
		assertEquals(1.0, model.query(new String[] { "k1", "red", "circle" }, QueryType.QUERY_WITHOUT_UPDATE).get(0)
				.getSimilarity(), 1e-12);

		ClusterDetails added = model.query(new String[] { "k2", "blue", "square" }, QueryType.UPDATE_THEN_QUERY).get(0);
		assertEquals(3, added.getNoOfRecords());
		// UPDATE_THEN_QUERY adds the record before scoring: k2 grows from 2 records to 3 and the
		// total from 4 to 5.
		assertEquals(5, added.getTotalRecords());
		// The group model keeps no timestamp, so asking for one throws.
		assertThrows(InvalidAccessException.class, model::getTimestamp);
	}

	@Test
	void badInputAndUnknownKeysOrValuesAreRejected() throws Exception {
		assertThrows(InputDataException.class, () -> new GroupConstreamModel(List.of(), EQUAL, List.of(0), Map.of()));
		// A null key-field list is a parameter error with code 2604.
		assertEquals(2604, assertThrows(ParameterException.class,
				() -> new GroupConstreamModel(shapes(), EQUAL, null, Map.of())).getErrorCode());
		GroupConstreamModel model = model();
		assertThrows(InputDataException.class,
				() -> model.remove(List.<String[]>of(new String[] { "k9", "red", "circle" })));
		assertThrows(InputDataException.class,
				() -> model.remove(List.<String[]>of(new String[] { "k2", "green", "square" })));
		// Circle occurs in the model, but only under k1, so removing a k2 circle is refused as
		// well.
		assertThrows(InputDataException.class,
				() -> model.remove(List.<String[]>of(new String[] { "k2", "blue", "circle" })));
		// Refused removals leave the counts as they were.
		assertEquals(5, model.getTotalRecords());
		// k2 still holds only its two blue squares, so an identical query matches fully.
		assertEquals(1.0, model.query(new String[] { "k2", "blue", "square" }, QueryType.QUERY_WITHOUT_UPDATE).get(0)
				.getSimilarity(), 1e-12);
		assertThrows(InputDataException.class,
				() -> model.query(new String[] { "k9", "red", "circle" }, QueryType.QUERY_WITHOUT_UPDATE));
	}
}
