package zml.lib.clustering.constream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zml.lib.exception.InputDataException;
import zml.lib.exception.InvalidAccessException;
import zml.lib.exception.ParameterException;
import zml.lib.utils.common.QueryType;

class ConstreamModelTest {

	/**
	 * One priority per field; equal weights make each of the three fields count the same.
	 */
	private static final int[] EQUAL = { 1, 1, 1 };

	/** Even rows are red circles, odd rows blue squares; the size is mostly small for red, big for blue. */
	static List<String[]> shapes(int rows) {
		Random random = new Random(7);
		List<String[]> records = new ArrayList<>();
		for (int i = 0; i < rows; i++) {
			// About eight rows in ten get the usual size, so each colour keeps one dominant size
			// value.
			boolean usual = random.nextInt(10) < 8;
			records.add(i % 2 == 0 ? new String[] { "red", "circle", usual ? "small" : "big" }
					: new String[] { "blue", "square", usual ? "big" : "small" });
		}
		return records;
	}

	@Test
	void recordsMatchTheirTrainedGroupForEveryQueryType() throws Exception {
		// Rows alternate red and blue, so the 60 records are expected to form exactly two
		// clusters.
		ConstreamModel model = new ConstreamModel(shapes(60), 0.5, 0.001, 20, EQUAL);
		assertEquals(2, model.getClusterData().size());
		// Record 0 is red and record 1 is blue, so their first cluster ids identify the two groups
		// for the rest of the test.
		long red = model.getResult().get(0).get(0).getClusterId();
		long blue = model.getResult().get(1).get(0).getClusterId();
		assertNotEquals(red, blue);
		assertEquals(60, model.getTotalRecords());

		model.update(List.<String[]>of(new String[] { "red", "circle", "small" }));
		assertEquals(61, model.getTotalRecords());

		String[] like = { "red", "circle", "small" };
		String[] unlike = { "green", "triangle", "huge" };
		// Without update: the like record matches the red group, the unlike one matches nothing.
		ClusterDetails match = model.query(like, QueryType.QUERY_WITHOUT_UPDATE).get(0);
		assertEquals(red, match.getClusterId());
		assertTrue(match.getSimilarity() >= 0.5);
		// When no cluster reaches the threshold, the list holds a null entry rather than being
		// empty.
		assertNull(model.query(unlike, QueryType.QUERY_WITHOUT_UPDATE).get(0));
		assertEquals(61, model.getTotalRecords());
		// Query then update: the answer is from before, the record is then absorbed.
		assertEquals(red, model.query(like, QueryType.QUERY_THEN_UPDATE).get(0).getClusterId());
		assertEquals(62, model.getTotalRecords());
		assertNull(model.query(unlike, QueryType.QUERY_THEN_UPDATE).get(0));
		// The unmatched record just absorbed opened a third cluster.
		assertEquals(3, model.getClusterData().size());
		// Update then query: a new kind of record opens its own cluster.
		ClusterDetails opened = model.query(new String[] { "pink", "star", "tiny" }, QueryType.UPDATE_THEN_QUERY).get(0);
		assertTrue(opened.getClusterId() != red && opened.getClusterId() != blue);
		assertEquals(1, opened.getNoOfRecords());
		assertEquals(red, model.query(like, QueryType.UPDATE_THEN_QUERY).get(0).getClusterId());

		List<List<ClusterDetails>> batch = model.query(
				List.of(new String[] { "blue", "square", "big" }, new String[] { "red", "circle", "big" }),
				QueryType.QUERY_WITHOUT_UPDATE);
		assertEquals(blue, batch.get(0).get(0).getClusterId());
		assertEquals(red, batch.get(1).get(0).getClusterId());
		// Blue square big matches every field of the blue group, while red circle big matches only
		// two fields of the red group, hence the lower similarity.
		assertTrue(batch.get(0).get(0).getSimilarity() > batch.get(1).get(0).getSimilarity());
	}

	@Test
	void clustersAreWeightedCappedDecayedAndRankedByTheRules() throws Exception {
		// A higher priority on the first field: matching only it gives 3 / 4.
		ConstreamModel weighted = new ConstreamModel(List.<String[]>of(new String[] { "a", "b" }), 0.5, 0.001, 20,
				new int[] { 3, 1 });
		// Only the first field matches, which carries weight 3 out of a total of 3 + 1.
		assertEquals(0.75, weighted.getTopNClusters(new String[] { "a", "z" }, 1).get(0).getSimilarity(), 1e-12);

		// 25 unlike records under a limit of 20: the five oldest clusters are evicted.
		List<String[]> distinct = new ArrayList<>();
		for (int i = 0; i < 25; i++)
			distinct.add(new String[] { "a" + i, "b" + i });
		ConstreamModel capped = new ConstreamModel(distinct, 0.5, 0.001, 20, new int[] { 1, 1 });
		assertEquals(20, capped.getClusterData().size());
		// The surviving ids are all above 5, so the first five clusters created were the ones
		// removed.
		assertTrue(capped.getCurrentClusterIndices().stream().allMatch(id -> id > 5));

		// With lambda 0.5 a lone record left untouched for a few ticks dies at the end of the batch.
		List<String[]> fading = new ArrayList<>();
		fading.add(new String[] { "x", "y" });
		for (int i = 0; i < 5; i++)
			fading.add(new String[] { "p", "q" });
		// With a decay of 0.5, the lone x/y cluster fades while five p/q records arrive, leaving
		// only the p template on field 0.
		ConstreamModel decayed = new ConstreamModel(fading, 0.5, 0.5, 20, new int[] { 1, 1 });
		assertEquals(Set.of(Set.of("p")), Set.copyOf(decayed.getClusterTemplates().values().stream()
				.map(template -> template.get(0)).toList()));

		// Top n is sorted best first and capped at the cluster count; no threshold, so no anomaly score.
		ConstreamModel model = new ConstreamModel(shapes(20), 0.5, 0.001, 20, EQUAL);
		List<ClusterDetails> top = model.getTopNClusters(new String[] { "blue", "square", "big" }, 10);
		// Ten clusters are requested, but only two exist, so two are returned.
		assertEquals(2, top.size());
		assertTrue(top.get(0).getSimilarity() > top.get(1).getSimilarity());
		// getTopNClusters takes no threshold, so asking its results for an anomaly score throws.
		assertThrows(InvalidAccessException.class, () -> top.get(0).getAnomalyScore());
	}

	@Test
	void badParametersAndEmptyInputAreRejected() throws Exception {
		List<String[]> data = shapes(4);
		assertThrows(InputDataException.class, () -> new ConstreamModel(null, 0.5, 0.001, 20, EQUAL));
		assertThrows(InputDataException.class, () -> new ConstreamModel(new ArrayList<>(), 0.5, 0.001, 20, EQUAL));
		// The threshold must be above 0 and at most 1: 0 and 1.1 are refused, and 1 is accepted
		// below.
		assertEquals(2600, assertThrows(ParameterException.class,
				() -> new ConstreamModel(data, 0, 0.001, 20, EQUAL)).getErrorCode());
		assertEquals(2600, assertThrows(ParameterException.class,
				() -> new ConstreamModel(data, 1.1, 0.001, 20, EQUAL)).getErrorCode());
		// A decay of 1 is refused.
		assertEquals(2601, assertThrows(ParameterException.class,
				() -> new ConstreamModel(data, 0.5, 1, 20, EQUAL)).getErrorCode());
		// A cluster limit of 19 is refused, while 20 is accepted elsewhere in these tests.
		assertEquals(2602, assertThrows(ParameterException.class,
				() -> new ConstreamModel(data, 0.5, 0.001, 19, EQUAL)).getErrorCode());
		ConstreamModel model = new ConstreamModel(data, 1, 0.001, 20, EQUAL);
		assertThrows(InputDataException.class, () -> model.update(new ArrayList<>()));
		assertThrows(InputDataException.class, () -> model.query((List<String[]>) null, QueryType.QUERY_WITHOUT_UPDATE));
	}
}
