package zml.lib.modelexplainability;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import smile.validation.metric.Accuracy;
import smile.validation.metric.FScore;
import smile.validation.metric.LogLoss;
import smile.validation.metric.MatthewsCorrelation;
import smile.validation.metric.Precision;
import smile.validation.metric.Recall;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.statistics.BasicStatistics;
import zml.lib.statistics.CorrelationAnalysis;
import zml.lib.utils.common.MathUtils;
import zml.lib.utils.common.MatrixUtils;
import zml.lib.utils.performance.PerformanceMetrics;

public class ModelExplanations {

	/**
	 * Shapley Values: permutation based method for continuous target variable.
	 * 
	 * @param explainableModel
	 * @param data
	 * @param target
	 * @return It gives the matrix of SHAP values whose row size is equal to the
	 *         number of rows in the data and the column size is equal to the
	 *         number of columns in the data
	 * @throws ZMLException
	 */
	public double[][] shapImportance(ExplainableModel explainableModel, double[][] data, double[] target)
			throws ZMLException {
		// The feature indices are simply 0..columns-1, taken from the first row. Empty data throws
		// ArrayIndexOutOfBoundsException.
		int[] featureIndex = new int[data[0].length];

		for (int index = 0; index < data[0].length; index++) {
			featureIndex[index] = index;
		}

		double[][] shapValues = new double[data.length][featureIndex.length];

		// For every feature and row, the model scores n-1 synthetic rows. That is n*(n-1)
		// predictions per feature, so the cost grows quadratically with the row count.
		for (int eachFeature = 0; eachFeature < featureIndex.length; eachFeature++) {
			for (int eachData = 0; eachData < data.length; eachData++) {
				double[] predictions = explainableModel.regressionPrediction(
						permuteDataForShap(data, data[eachData], eachData, featureIndex[eachFeature]));
				shapValues[eachData][eachFeature] = shapValues(target[eachData], predictions);
			}
		}

		return shapValues;
	}

	/**
	 * Shapley Values: Linear Shap method for categorical target variable.
	 * 
	 * @param explainableModel
	 * @param data
	 * @param target
	 * @return It gives the matrix of SHAP values whose row size is equal to the
	 *         number of rows in the data and the column size is equal to the
	 *         number of columns in the data
	 * @throws InputDataException
	 */
	public double[][] shapImportance(ExplainableModel explainableModel, double[][] data, int[] target)
			throws InputDataException {
		int[] featureIndex = new int[data[0].length];

		for (int index = 0; index < data[0].length; index++) {
			featureIndex[index] = index;
		}

		double[][] shapValues = new double[data.length][featureIndex.length];
		double[] meanOfData = getMeanOfData(data);
		// Only a binomial model returns coefficients. null means a multinomial model, which is
		// rejected below.
		double[] coefficients = explainableModel.getCoefficientAndInterceptForBinomial();

		if (coefficients != null) {
			for (int eachData = 0; eachData < data.length; eachData++) {
				shapValues[eachData] = shapValue(data[eachData], meanOfData, coefficients, featureIndex);
			}

			return shapValues;
		} else {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"Feature Importance cannot be generated for multinomial regression");
		}
	}

	/**
	 * Gives mean prediction by setting a set of values within a feature to get the
	 * impact of the feature on the prediction (For regression problems)
	 * 
	 * @param explainableModel
	 * @param featureNames
	 * @param labelEncodingMap
	 * @param data
	 * @param target
	 * @return
	 * @throws ZMLException
	 */
	public String partialDependencePlots(ExplainableModel explainableModel, ArrayList<String> featureNames,
			Map<String, Map<String, Double>> labelEncodingMap, double[][] data, double[] target) throws ZMLException {
		StringBuilder pdpValues = new StringBuilder();
		pdpValues.append("{");
		String suffix = "";
		Map<String, Double> encodedMap = new HashMap<String, Double>();
		int featureLength = data[0].length;

		for (int featureIndex = 0; featureIndex < featureLength; featureIndex++) {
			encodedMap = new HashMap<String, Double>();
			suffix = featureIndex == (featureLength - 1) ? "" : ",";

			if (labelEncodingMap.containsKey(featureNames.get(featureIndex))) {
				encodedMap = labelEncodingMap.get(featureNames.get(featureIndex));
			}
			pdpValues.append(" \"" + featureNames.get(featureIndex) + "\":"
					+ pdpValues(explainableModel, data, encodedMap, featureIndex, target) + suffix);
		}

		pdpValues.append("}");

		return pdpValues.toString();
	}

	/**
	 * Gives mean prediction by setting a set of values within a feature to get the
	 * impact of the feature on the prediction (For classification problems)
	 * 
	 * @param explainableModel
	 * @param featureNames
	 * @param labelEncodingMap
	 * @param data
	 * @return
	 * @throws ZMLException
	 */
	public String partialDependencePlots(ExplainableModel explainableModel, ArrayList<String> featureNames,
			Map<String, Map<String, Double>> labelEncodingMap, double[][] data) throws ZMLException {
		StringBuilder pdpValues = new StringBuilder();
		pdpValues.append("{");
		String suffix = "";
		int featureLength = data[0].length;
		Map<String, Double> encodedMap = new HashMap<String, Double>();

		for (int featureIndex = 0; featureIndex < featureLength; featureIndex++) {
			encodedMap = new HashMap<String, Double>();
			suffix = featureIndex == (featureLength - 1) ? "" : ",";

			if (labelEncodingMap.containsKey(featureNames.get(featureIndex))) {
				encodedMap = labelEncodingMap.get(featureNames.get(featureIndex));
			}
			pdpValues.append(" \"" + featureNames.get(featureIndex) + "\":"
					+ pdpValues(explainableModel, data, encodedMap, featureIndex, null) + suffix);
		}

		pdpValues.append("}");

		return pdpValues.toString();
	}

	/**
	 * Gives a map of feature wise ICE values (Both for regression and classification
	 * with descending order)
	 * 
	 * @param explainableModel
	 * @param featureNames
	 * @param data
	 * @param regression
	 * @return
	 * @throws ZMLException
	 * @throws IOException
	 */
	public Map<String, Map<String, Double>> individualConditionalExplanations(ExplainableModel explainableModel,
			ArrayList<String> featureNames, double[][] data, boolean regression) throws ZMLException, IOException {
		Map<String, Map<String, Double>> instanceWiseICEValues = new LinkedHashMap<String, Map<String, Double>>();
		Map<String, Double> featureWiseICEValues = new LinkedHashMap<String, Double>();
		String instance = "Row";
		double[] predictions = null;

		if (regression) {
			predictions = explainableModel.regressionPrediction(data);
		} else {
			predictions = explainableModel.getPredictionProbability(data);
		}

		for (int eachData = 0; eachData < data.length; eachData++) {
			featureWiseICEValues = new LinkedHashMap<String, Double>();
			iceValues(explainableModel, data, eachData, predictions[eachData], featureNames, featureWiseICEValues,
					regression);
			// Entries are ordered by absolute ICE value, largest magnitude first.
			instanceWiseICEValues.put(instance + eachData, sortMapByValuesDescending(featureWiseICEValues));
		}

		return instanceWiseICEValues;
	}

	/**
	 * Gives the sub population analysis for the input data.
	 * 
	 * @param explainableModel
	 * @param data
	 * @param featureNames
	 * @param target
	 * @param labels
	 * @param regression
	 * @param dataTypes        (boolean value will be true for categorical
	 *                         variables and false for continuous variables)
	 * @param labelEncodingMap
	 * @return Sub population analysis for the input data
	 * @throws ZMLException
	 */
	public String subPopulationAnalysis(ExplainableModel explainableModel, double[][] data,
			ArrayList<String> featureNames, double[] target, int[] labels, boolean regression, boolean[] dataTypes,
			Map<String, Map<String, Double>> labelEncodingMap) throws ZMLException {
		// Builds one JSON-like object per feature. Each feature maps to its groups: unique values
		// for categorical features, sqrt(n) bins for continuous ones. Each group holds regression
		// or classification metrics computed on that subset of rows. Values written through
		// createString(key, double) are quoted strings, not numbers.
		StringBuilder subPopulationAnalysis = new StringBuilder();
		String doubleQuotes = "\"";
		String comma = ",";
		String colon = ":";
		String openingBrace = "{";
		String closingBrace = "}";
		double[][] matrix = null;
		double[] matrixPredictions = null;
		double[] feature = null;
		double[] truth = null;
		double[] predictionProbability = null;
		int[] prediction = null;
		int[] actual = null;
		int index = 0;
		String key = "";
		String label = "";
		int metricsStart = 0;
		String featureName = "";
		String prefix = "";
		ArrayList<Integer> indices = new ArrayList<Integer>();
		StringBuilder stringBuilder = new StringBuilder();
		double binMin = 0;
		double binMax = 0;
		double mae = 0;
		double mse = 0;
		double rmse = 0;
		double rSquared = 0;
		double mape = 0;
		double rmsle = 0;
		double explainedVariance = 0;
		double pearsonCoeff = 0;
		double precision = 0;
		double recall = 0;
		double accuracy = 0;
		double f1Score = 0;
		double hammingLoss = 0;
		double logLoss = 0;
		double mcCoeff = 0;
		double liftScore = 0;
		FScore fscore = new FScore();
		Map<String, ArrayList<Double>> uniqueValuesOrBins = new HashMap<String, ArrayList<Double>>();
		ArrayList<String> keyList = new ArrayList<String>();
		boolean categorical = true;

		for (int eachDataType = 0; eachDataType < dataTypes.length; eachDataType++) {
			featureName = featureNames.get(eachDataType);

			if (labelEncodingMap.containsKey(featureName)) {
				keyList = new ArrayList<String>(labelEncodingMap.get(featureName).keySet());
			} else {
				keyList.clear();
			}

			stringBuilder = new StringBuilder();
			categorical = dataTypes[eachDataType];
			feature = MatrixUtils.getColumn(data, eachDataType);

			if (categorical) {
				uniqueValuesOrBins = getUniqueValuesWithIndices(feature);
			} else {
				uniqueValuesOrBins = binning(feature);
			}

			index = 0;

			// index numbers the "bin" labels in HashMap order. It only counts real bins or values,
			// because the two metric keys are skipped.
			for (Map.Entry<String, ArrayList<Double>> entry : uniqueValuesOrBins.entrySet()) {
				key = entry.getKey();

				// binning() stores "binWidth" and "minimum" in the same map as the bin keys, so
				// they are skipped here and never reported as bins of their own.
				if (!(key.equals("binWidth") || key.equals("minimum"))) {
					indices = entry.getValue().stream().map(Double::intValue)
							.collect(Collectors.toCollection(ArrayList::new));

					if (!categorical) {
						// Bin bounds are rebuilt from the bin key with binWidth and minimum: with
						// minimum 2.0 and binWidth 1.5, key "3" gives the range [6.5, 8.0].
						binMin = (Integer.parseInt(key) * Double
								.parseDouble(String.valueOf(uniqueValuesOrBins.get("binWidth").get(0)))
								+ Double.parseDouble(String.valueOf(uniqueValuesOrBins.get("minimum").get(0))));
						binMax = (((Integer.parseInt(key) + 1)
								* Double.parseDouble(String.valueOf(uniqueValuesOrBins.get("binWidth").get(0))))
								+ Double.parseDouble(String.valueOf(uniqueValuesOrBins.get("minimum").get(0))));
					}

					matrix = MatrixUtils.getSubmatrix(data, indices);
					prefix = (index == 0) ? openingBrace : comma;

					if (!categorical) {
						stringBuilder.append((prefix + doubleQuotes + "bin" + index + doubleQuotes + colon)).append(
								openingBrace + doubleQuotes + "range" + doubleQuotes + colon + "[" + binMin + comma
										+ binMax + "]" + comma);
					} else {
						// A categorical group is named by the label whose code is the group's value,
						// or by the value itself when the feature has no label encoding.
						label = key;

						for (String eachLabel : keyList) {
							if (String.valueOf(labelEncodingMap.get(featureName).get(eachLabel)).equals(key)) {
								label = eachLabel;
							}
						}

						stringBuilder.append((prefix + doubleQuotes + label + doubleQuotes + colon + openingBrace));
					}

					// Every metric is written with a leading comma; the first one's is dropped below,
					// after the opening brace or after the comma that ends the range.
					metricsStart = stringBuilder.length();

					if (regression) {
						matrixPredictions = explainableModel.regressionPrediction(matrix);
						truth = indices.stream().mapToDouble(eachTarget -> target[eachTarget]).toArray();
						mae = PerformanceMetrics.mae(truth, matrixPredictions);
						mse = PerformanceMetrics.mse(truth, matrixPredictions);
						rmse = PerformanceMetrics.rmse(truth, matrixPredictions);
						rSquared = PerformanceMetrics.rSquared(truth, matrixPredictions);
						mape = PerformanceMetrics.mape(truth, matrixPredictions);
						rmsle = PerformanceMetrics.rmsle(truth, matrixPredictions);
						explainedVariance = PerformanceMetrics.explainedVariance(truth, matrixPredictions);
						// Pearson correlation needs at least two points, so a group of one row
						// reports NaN.
						pearsonCoeff = truth.length != 1
								? CorrelationAnalysis.pearsonCorrelationCoefficient(truth, matrixPredictions)
								: Double.NaN;
						stringBuilder.append(createString("pearsonCoeff", pearsonCoeff))
								.append(createString("actual", truth)).append(createString("predicted", matrixPredictions))
								.append(createString("mae", mae)).append(createString("mse", mse))
								.append(createString("rmse", rmse)).append(createString("rSquared", rSquared))
								.append(createString("mape", mape)).append(createString("rmsle", rmsle))
								.append((createString("explainedVariance", explainedVariance) + closingBrace));
					} else {
						prediction = explainableModel.classificationPrediction(matrix);
						predictionProbability = explainableModel.getPredictionProbability(matrix);
						actual = indices.stream().mapToInt(eachTarget -> labels[eachTarget]).toArray();
						accuracy = Accuracy.of(actual, prediction);
						hammingLoss = PerformanceMetrics.hammingLoss(actual, prediction);
						liftScore = PerformanceMetrics.liftScore(actual, prediction);

						// If any metric in this block throws, precision and recall fall back to
						// micro-averaged values. In that case mcCoeff, logLoss and f1Score are not
						// appended for this group, and they can be partly assigned left over from
						// an earlier group.
						try {
							precision = Precision.of(actual, prediction);
							recall = Recall.of(actual, prediction);
							f1Score = fscore.score(actual, prediction);
							logLoss = LogLoss.of(actual, predictionProbability);
							// Matthews correlation is likewise reported as NaN for a single-row
							// group.
							mcCoeff = actual.length != 1 ? MatthewsCorrelation.of(actual, prediction) : Double.NaN;
							stringBuilder.append(createString("mcCoeff", mcCoeff)).append(createString("logLoss", logLoss))
									.append(createString("f1Score", f1Score));
						} catch (Exception e) {
							double[] precisionAndRecall = PerformanceMetrics.microAveragePrecisionAndRecall(actual, prediction);
							precision = precisionAndRecall[0];
							recall = precisionAndRecall[1];
						}

						stringBuilder.append(createString("actual", actual)).append(createString("predicted", prediction))
								.append(createString("predictionProbability", predictionProbability))
								.append(createString("precision", precision)).append(createString("recall", recall))
								.append(createString("accuracy", accuracy)).append(createString("hammingLoss", hammingLoss))
								.append((createString("liftScore", liftScore) + closingBrace));
					}

					stringBuilder.deleteCharAt(metricsStart);

					index++;
				}
			}

			// The last feature closes both its own object and the outer object. Every other
			// feature closes its own object and adds a comma.
			String suffix = eachDataType == (dataTypes.length - 1) ? (closingBrace + closingBrace) : (closingBrace + comma);
			// The first feature also opens the outer JSON object.
			prefix = eachDataType == 0 ? (openingBrace + doubleQuotes) : (doubleQuotes);
			subPopulationAnalysis.append((prefix + featureName + doubleQuotes + colon + stringBuilder.append(suffix)));
		}

		return subPopulationAnalysis.toString();
	}

	/**
	 * This function generates a map of sorted features (in descending order) for
	 * the user based on the SHAP values.
	 * 
	 * @param shapValues
	 * @param features
	 * @return
	 * @throws InputDataException
	 */
	public Map<String, Double> getAbsoluteShapValues(double[][] shapValues, ArrayList<String> features)
			throws InputDataException {
		Map<String, Double> sortedShapValues = new HashMap<String, Double>();
		double averageShap = 0;
		int nOfSamples = shapValues.length;
		int nOfFeatures = shapValues[0].length;
		double[] shapValueOfFeature = new double[nOfSamples];

		// The importance is the mean absolute SHAP per feature: {1, -3} gives 2.0.
		for (int eachFeature = 0; eachFeature < nOfFeatures; eachFeature++) {
			averageShap = 0;

			for (int eachSample = 0; eachSample < nOfSamples; eachSample++) {
				shapValueOfFeature[eachSample] = shapValues[eachSample][eachFeature];
			}

			averageShap = MathUtils.absoluteSum(shapValueOfFeature) / nOfSamples;
			sortedShapValues.put(features.get(eachFeature), averageShap);
		}

		// Sorting the data in descending order
		sortedShapValues = sortedShapValues.entrySet().stream()
				.sorted(Map.Entry.<String, Double>comparingByValue().reversed()).collect(LinkedHashMap::new,
						(sortedMap, entry) -> sortedMap.put(entry.getKey(), entry.getValue()), HashMap::putAll);

		return sortedShapValues;
	}

	/**
	 * This function generates a map of sorted features (in descending order) for
	 * the user based on the given feature importance. The keys of the map will be
	 * the names of the features with respect to the index from the
	 * ArrayList<String> features.
	 * 
	 * @param featureImportance
	 * @param features
	 * @return
	 */
	public Map<String, Double> getAbsoluteShapValuesTreeAlgos(double[] featureImportance, ArrayList<String> features) {
		Map<String, Double> sortedFeatureImportance = new HashMap<String, Double>();

		for (int eachFeature = 0; eachFeature < featureImportance.length; eachFeature++) {
			sortedFeatureImportance.put(features.get(eachFeature), featureImportance[eachFeature]);
		}

		// Sorting the data in Descending order
		sortedFeatureImportance = sortedFeatureImportance.entrySet().stream()
				.sorted(Map.Entry.<String, Double>comparingByValue().reversed()).collect(LinkedHashMap::new,
						(sortedMap, entry) -> sortedMap.put(entry.getKey(), entry.getValue()), HashMap::putAll);

		return sortedFeatureImportance;
	}

	/**
	 * This function generates the Shapley Values directly in the ranked order of
	 * the features for the user. Please note: The order of the features will only
	 * be changed in the order of the name of the features of double[][] returned
	 * from the shapImportance function. The values of shapImportance will be
	 * same(not changed) and only the order of features will be changed.
	 * 
	 * @param sortedShapValues
	 * @param shapValues
	 * @param features
	 * @return
	 * @throws InputDataException
	 */
	public Map<String, double[]> rankFeaturesUsingShapValues(Map<String, Double> sortedShapValues, double[][] shapValues,
			ArrayList<String> features) throws InputDataException {
		Map<String, double[]> rankedFeaturesWithShapValues = new LinkedHashMap<String, double[]>();
		int featureIndex = 0;
		String key = "";

		for (Map.Entry<String, Double> rankedFeatures : sortedShapValues.entrySet()) {
			key = rankedFeatures.getKey();
			// If a ranked key is not in features, indexOf returns -1 and getColumn receives -1.
			featureIndex = features.indexOf(key);
			rankedFeaturesWithShapValues.put(key, MatrixUtils.getColumn(shapValues, featureIndex));
		}

		return rankedFeaturesWithShapValues;
	}

	private String pdpValues(ExplainableModel explainableModel, double[][] inputData, Map<String, Double> labelEncodingMap,
			int featureIndex, double[] target) throws ZMLException {
		// The data is copied so that the parallel tasks below only read from a private matrix.
		double[][] data = MatrixUtils.copy(inputData);
		StringBuilder stringBuild = new StringBuilder();
		stringBuild.append("{");

		// The check uses > rather than >=, so featureIndex equal to the column count passes here
		// and fails later when the array is indexed.
		if (featureIndex > data[0].length) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
					"The Index should be from 0 to the size of data");
		}

		// An empty map means the feature has no label encoding, and its raw distinct values are
		// used instead of the encoded codes.
		boolean noEncoding = labelEncodingMap.isEmpty();
		double[] featureArray = new double[data.length];
		double[] uniqueValuesSet = null;

		if (noEncoding) {
			for (int eachData = 0; eachData < data.length; eachData++) {
				featureArray[eachData] = data[eachData][featureIndex];
			}

			uniqueValuesSet = Arrays.stream(featureArray).distinct().toArray();
		} else {
			uniqueValuesSet = new double[labelEncodingMap.size()];
			int eachValue = 0;

			for (Map.Entry<String, Double> entrySet : labelEncodingMap.entrySet()) {
				uniqueValuesSet[eachValue] = entrySet.getValue();
				eachValue++;
			}
		}

		double[] uniqueValuesOfFeature = uniqueValuesSet;
		double[] pdpValuesOfFeature = new double[uniqueValuesOfFeature.length];

		// Each parallel task writes only its own slot of pdpValuesOfFeature. A ZMLException is
		// swallowed, and that slot keeps its default of 0.0.
		IntStream.range(0, uniqueValuesOfFeature.length).parallel().forEach(uniqueValue -> {
			double[][] permutedData = permuteDataForPDP(data, featureIndex, uniqueValuesOfFeature[uniqueValue]);
			double[] predictions;

			try {
				predictions = (target != null) ? explainableModel.regressionPrediction(permutedData)
						: explainableModel.getPredictionProbability(permutedData);

				pdpValuesOfFeature[uniqueValue] = new BasicStatistics(predictions).getMean();
			} catch (ZMLException e) {
			}
		});

		String suffix = "";
		String unique = "";

		for (int eachValue = 0; eachValue < pdpValuesOfFeature.length; eachValue++) {
			double value = uniqueValuesOfFeature[eachValue];
			// An encoded value is mapped back to its label by a linear search. If two labels share
			// a code, the first match wins. If no label matches, the result is the string "null".
			unique = noEncoding ? String.valueOf(value) : labelEncodingMap.entrySet().stream()
					.filter(entry -> entry.getValue().equals(value)).map(Map.Entry::getKey).findFirst().orElse(null);
			suffix = eachValue == (pdpValuesOfFeature.length - 1) ? "" : ",";
			stringBuild.append("\"" + unique + "\" : " + pdpValuesOfFeature[eachValue] + suffix);
		}

		stringBuild.append("}");

		return stringBuild.toString();

	}

	private void iceValues(ExplainableModel explainableModel, double[][] data, int instanceIndex, double target,
			ArrayList<String> featureNames, Map<String, Double> featureWiseICEValues, boolean regression)
			throws ZMLException {
		ArrayList<String> exceptions = new ArrayList<String>();

		// Features are processed in parallel. exceptions is a plain ArrayList, so concurrent add
		// calls on a failure path are not synchronized. The result map itself is guarded by the
		// synchronized block below.
		IntStream.range(0, data[0].length).parallel().forEach(eachFeature -> {
			double[] predictions = null;
			double[] uniqueValuesOfFeature = null;
			double iceValue = 0;
			// Each feature works on its own copy of the instance
			double[] permuteArray = new double[data[instanceIndex].length];

			System.arraycopy(data[instanceIndex], 0, permuteArray, 0, data[instanceIndex].length);

			try {
				uniqueValuesOfFeature = Arrays.stream(MatrixUtils.getColumn(data, eachFeature)).distinct().toArray();
				double[][] permutedData = permuteDataForICE(permuteArray, uniqueValuesOfFeature, eachFeature, data[0].length);

				if (regression) {
					predictions = explainableModel.regressionPrediction(permutedData);
					iceValue = new BasicStatistics(predictions).getMean();
					// The regression ICE value is the instance's own prediction minus the mean
					// prediction over all distinct values of the feature.
					iceValue = target - iceValue;
				} else {
					predictions = explainableModel.getPredictionProbability(permutedData);
					iceValue = pdpAndICEValuesClassification(target, predictions);
				}

				synchronized (featureWiseICEValues) {
					featureWiseICEValues.put(featureNames.get(eachFeature), iceValue);
				}
			} catch (Exception e) {
				exceptions.add(e.getMessage());
			}
		});

		if (!exceptions.isEmpty()) {
			throw new ZMLException(500, exceptions.toString());
		}

	}

	private double pdpAndICEValuesClassification(double actual, double[] predictions) throws InputDataException {
		double mean = new BasicStatistics(predictions).getMean();

		// Log ratio of the instance's probability to the mean probability. A mean of 0 gives
		// Infinity or NaN, and a ratio below 1 gives a negative value.
		return Math.log(actual / mean);
	}

	/**
	 * The sum is divided by predicted.length + 1, not by predicted.length. With actual 5 and
	 * predictions {3, 4}, the result is (2 + 1) / 3 = 1.0.
	 */
	private double shapValues(double actual, double[] predicted) {
		int length = predicted.length + 1;
		double additiveValues = 0;

		for (int eachValues = 0; eachValues < predicted.length; eachValues++) {
			additiveValues += (actual - predicted[eachValues]);
		}

		return (additiveValues / (length));
	}

	/**
	 * Linear SHAP: the contribution of a feature is its deviation from the column mean times its
	 * coefficient. For x=4, mean=2 and coef=0.5, that gives 1.0. The coefficient array is indexed
	 * by feature position, so any intercept it holds must come after the features.
	 */
	private double[] shapValue(double[] data, double[] mean, double[] coefficient, int[] featureIndex) {
		double[] shapValue = new double[featureIndex.length];
		int column = 0;

		for (int eachValue = 0; eachValue < featureIndex.length; eachValue++) {
			column = featureIndex[eachValue];
			shapValue[eachValue] = (data[column] - mean[column]) * coefficient[column];
		}

		return shapValue;
	}

	/**
	 * Builds n-1 copies of the explained instance, one for every other row. In each copy, only
	 * featureIndex takes that other row's value. With a single row, the result has zero rows.
	 */
	private double[][] permuteDataForShap(double[][] data, double[] permuteInstance, int instanceIndex, int featureIndex)
			throws InputDataException {
		double[][] permutedData = new double[data.length - 1][data[0].length];
		int dataIndex = 0;

		for (int eachData = 0; eachData < data.length; eachData++) {
			if (instanceIndex != eachData) {
				System.arraycopy(permuteInstance, 0, permutedData[dataIndex], 0, permuteInstance.length);
				permutedData[dataIndex][featureIndex] = data[eachData][featureIndex];
				dataIndex++;
			}
		}

		return permutedData;
	}

	private double[][] permuteDataForPDP(double[][] data, int featureIndex, double uniqueValue) {
		double[][] permutedData = new double[data.length][data[0].length];

		IntStream.range(0, data.length).parallel().forEach(eachData -> {
			for (int eachFeature = 0; eachFeature < data[0].length; eachFeature++) {
				if (eachFeature == featureIndex) {
					permutedData[eachData][eachFeature] = uniqueValue;
				} else {
					permutedData[eachData][eachFeature] = data[eachData][eachFeature];
				}
			}
		});

		return permutedData;
	}

	private double[][] permuteDataForICE(double[] data, double[] uniqueValuesOfFeature, int featureIndex, int nOfFeatures)
			throws ZMLException {
		double[][] permutedData = new double[uniqueValuesOfFeature.length][nOfFeatures];
		ArrayList<String> exceptions = new ArrayList<String>();

		IntStream.range(0, uniqueValuesOfFeature.length).parallel().forEach(eachData -> {
			// Each row gets its own copy so parallel iterations do not overwrite each other
			double[] row = data.clone();
			row[featureIndex] = uniqueValuesOfFeature[eachData];

			try {
				MatrixUtils.setRow(permutedData, row, eachData);
			} catch (InputDataException e) {
				exceptions.add(e.getMessage());
			}
		});

		if (!exceptions.isEmpty()) {
			throw new ZMLException(500, exceptions.toString());
		}

		return permutedData;
	}

	private double[] getMeanOfData(double[][] data) throws InputDataException {
		double[] mean = new double[data[0].length];

		for (int eachFeature = 0; eachFeature < data[0].length; eachFeature++) {
			mean[eachFeature] = new BasicStatistics(MatrixUtils.getColumn(data, eachFeature)).getMean();
		}

		return mean;
	}

	private Map<String, Double> sortMapByValuesDescending(Map<String, Double> map) {
		List<Map.Entry<String, Double>> list = new ArrayList<>(map.entrySet());
		// The list is sorted ascending by absolute value and then copied in reverse, so the map
		// runs from largest to smallest magnitude. The original signs are kept.
		list.sort((entry1, entry2) -> Double.compare(Math.abs(entry1.getValue()), Math.abs(entry2.getValue())));
		Map<String, Double> sortedMap = new LinkedHashMap<>();

		for (int eachValue = list.size() - 1; eachValue >= 0; eachValue--) {
			Map.Entry<String, Double> entry = list.get(eachValue);
			sortedMap.put(entry.getKey(), entry.getValue());
		}

		return sortedMap;
	}

	private Map<String, ArrayList<Double>> binning(double[] data) {
		// The bin count is the square root of the row count, rounded: 10 rows give 3 bins and 20
		// rows give 4.
		int numBins = (int) Math.round(Math.sqrt(data.length));
		double min = Double.MAX_VALUE;
		double max = -Double.MAX_VALUE;

		for (double value : data) {
			if (value < min) {
				min = value;
			}

			if (value > max) {
				max = value;
			}
		}

		double binWidth = (max - min) / numBins;
		double value;
		int bin;
		String binIndex = "";
		Map<String, ArrayList<Double>> bins = new HashMap<String, ArrayList<Double>>();

		for (int eachValue = 0; eachValue < data.length; eachValue++) {
			value = data[eachValue];
			// Bins are left-closed: with min 0, max 10 and 3 bins (width 3.33), 4.0 falls in bin
			// 1. The maximum value itself lands in bin numBins, an extra bin holding only the top
			// values. When every value is equal, binWidth is 0, so every row's quotient is 0/0 =
			// NaN, which casts to bin 0.
			bin = (int) ((value - min) / binWidth);
			binIndex = String.valueOf(bin);
			bins.computeIfAbsent(binIndex, k -> new ArrayList<Double>()).add(Double.valueOf(eachValue));
		}

		ArrayList<Double> metrics = new ArrayList<Double>();
		metrics.add(Double.valueOf(binWidth));
		bins.put("binWidth", metrics);
		metrics = new ArrayList<Double>();
		metrics.add(Double.valueOf(min));
		bins.put("minimum", metrics);
		
		return bins;
	}

	private Map<String, ArrayList<Double>> getUniqueValuesWithIndices(double[] data) {
		Map<String, ArrayList<Double>> uniqueValuesMap = new HashMap<String, ArrayList<Double>>();
		double value = 0;

		for (int eachValue = 0; eachValue < data.length; eachValue++) {
			value = data[eachValue];

			// Values are grouped by their String form, so 1.0 and 1 share a key, while -0.0 and
			// 0.0 get separate keys.
			if (!uniqueValuesMap.containsKey(String.valueOf(value))) {
				uniqueValuesMap.put(String.valueOf(value), new ArrayList<Double>());
			}

			uniqueValuesMap.get(String.valueOf(value)).add(Double.valueOf(eachValue));
		}

		return uniqueValuesMap;
	}

	private String createString(String key, double value) {
		String comma = ",";
		String doubleQuotes = "\"";
		String colon = ":";

		// The value is wrapped in quotes, so consumers receive numbers, NaN and Infinity as
		// strings.
		return (comma + doubleQuotes + key + doubleQuotes + colon + doubleQuotes + String.valueOf(value) + doubleQuotes);
	}
	
	private String createString(String key, double[] value) {
		String comma = ",";
		String doubleQuotes = "\"";
		String colon = ":";

		// Arrays.toString produces "[a, b]" without quotes. NaN and Infinity inside arrays are
		// written bare.
		return (comma + doubleQuotes + key + doubleQuotes + colon + Arrays.toString(value));
	}
	
	private String createString(String key, int[] value) {
		String comma = ",";
		String doubleQuotes = "\"";
		String colon = ":";

		return (comma + doubleQuotes + key + doubleQuotes + colon + Arrays.toString(value));
	}
}
