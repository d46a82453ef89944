/*
 * Checks that models trained by this library survive a Kryo write and read and then predict as
 * before. A random forest, a Lasso model and a static constream model are each written and read
 * back. A separate test checks that LibModuleRegistrar registers a fixed set of model classes,
 * including one Smile class looked up by name.
 */
package zml.lib.serialization;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.esotericsoftware.kryo.kryo5.Kryo;
import com.esotericsoftware.kryo.kryo5.io.Input;
import com.esotericsoftware.kryo.kryo5.io.Output;
import com.esotericsoftware.kryo.kryo5.objenesis.strategy.StdInstantiatorStrategy;
import com.esotericsoftware.kryo.kryo5.serializers.FieldSerializer;
import com.esotericsoftware.kryo.kryo5.serializers.FieldSerializer.FieldSerializerConfig;
import com.esotericsoftware.kryo.kryo5.util.DefaultInstantiatorStrategy;

import zml.lib.clustering.constream.ClusterDetails;
import zml.lib.clustering.constream.StaticConstreamModel;
import zml.lib.learning.decisiontree.TreeNode;
import zml.lib.learning.randomforest.RandomForest;
import zml.lib.learning.randomforest.RandomForestRegression;
import zml.lib.regression.lasso.LassoModel;
import zml.lib.utils.common.QueryType;

class LibModuleRegistrarTest {

	/** A Kryo set up as a program storing these object graphs must set it up. */
	private static Kryo kryo() throws ClassNotFoundException {
		Kryo kryo = new Kryo();
		kryo.setReferences(true);
		// Unregistered classes are allowed here, so the round trip does not fail on types the
		// registrar leaves out.
		kryo.setRegistrationRequired(false);
		// Kryo's default strategy is tried first. Objenesis is used only as a fallback for classes
		// that have no no-argument constructor.
		kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
		new LibModuleRegistrar().registerClasses(kryo);
		// TreeNode's payload is DefaultMutableTreeNode's transient userObject
		FieldSerializerConfig fields = new FieldSerializerConfig();
		fields.setSerializeTransient(true);
		// This registration comes after registerClasses, so TreeNode is handled by this field
		// serializer.
		kryo.register(TreeNode.class, new FieldSerializer<>(kryo, TreeNode.class, fields));
		return kryo;
	}

	@SuppressWarnings("unchecked")
	private static <T> T roundTrip(T model) throws ClassNotFoundException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (Output output = new Output(bytes)) {
			// The writer and the reader each get a new Kryo from kryo(). Both register the same
			// classes in the same order, so the registration IDs written match the ones read.
			kryo().writeClassAndObject(output, model);
		}
		try (Input input = new Input(bytes.toByteArray())) {
			return (T) kryo().readClassAndObject(input);
		}
	}

	@Test
	void trainedModelsPredictTheSameAfterARoundTrip() throws Exception {
		// Feature 0 is the row index, feature 1 is (row * 7) % 5, and the target is 3 * row + 1.
		// For example, row 3 gives features 3 and 1 and target 10.
		double[][] features = new double[40][2];
		double[] target = new double[40];
		for (int row = 0; row < 40; row++) {
			features[row][0] = row;
			features[row][1] = (row * 7) % 5;
			target[row] = 3 * row + 1;
		}
		double[][] queries = { { 5, 1 }, { 20, 3 }, { 33, 0 } };

		RandomForest forest = new RandomForestRegression().randomForestBuilder(features, target, 2, 10, 5);
		RandomForest readForest = roundTrip(forest);
		TreeNode readTree = readForest.getRandomForest().get(0);
		// A leaf has no child to check. Otherwise the first child's parent must be the very same
		// read node, not a copy of it.
		assertTrue(readTree.isLeaf() || readTree.getFirstChild().getParentNode() == readTree);
		// Forest query results must match exactly after the round trip.
		assertArrayEquals(forest.randomForestQuery(queries, forest), readForest.randomForestQuery(queries, readForest));

		LassoModel lasso = new LassoModel(features, target, 0.1, 1e-4, 1000);
		assertArrayEquals(lasso.predict(queries), roundTrip(lasso).predict(queries), 1e-9);

		List<String[]> records = new ArrayList<>();
		for (int each = 0; each < 10; each++) {
			// The 20 records are 10 identical router rows and 10 printer rows whose third field
			// alternates between floor0 and floor1.
			records.add(new String[] { "router", "cisco", "core", "up" });
			records.add(new String[] { "printer", "hp", "floor" + each % 2, "idle" });
		}
		StaticConstreamModel constream = new StaticConstreamModel(records, 0.5, new int[] { 1, 1, 1 }, List.of(0),
				Map.of("router", List.of(1L), "printer", List.of(2L)));
		StaticConstreamModel readConstream = roundTrip(constream);
		String[] query = { "router", "cisco", "core", "down" };
		// The query differs from the router records only in its last field. Only the first
		// returned cluster is compared.
		ClusterDetails original = constream.query(query, QueryType.QUERY_WITHOUT_UPDATE).get(0);
		ClusterDetails read = readConstream.query(query, QueryType.QUERY_WITHOUT_UPDATE).get(0);
		assertEquals(original.getClusterId(), read.getClusterId());
		// Cluster id and record count must match exactly, and similarity within 1e-12.
		assertEquals(original.getSimilarity(), read.getSimilarity(), 1e-12);
		assertEquals(original.getNoOfRecords(), read.getNoOfRecords());
	}

	@Test
	void registerClassesGivesTheModelClassesRegistrations() throws Exception {
		Kryo kryo = new Kryo();
		new LibModuleRegistrar().registerClasses(kryo);
		// Requiring registration after registerClasses makes getRegistration throw for any listed
		// class the registrar did not register.
		kryo.setRegistrationRequired(true);
		// The Smile class is loaded by its binary name, with $ marking a nested class.
		for (Class<?> type : List.of(RandomForestRegression.class, TreeNode.class, LassoModel.class,
				StaticConstreamModel.class, Class.forName("smile.classification.LogisticRegression$Binomial")))
			assertEquals(type, kryo.getRegistration(type).getType());
	}
}
