package zml.lib.clustering.hierarchical;

import java.util.ArrayList;

import org.apache.commons.math3.ml.distance.EuclideanDistance;

import zml.lib.exception.InputDataException;
import zml.lib.measures.similarity.TextAnalytics;

/**
 * The Hierarchical Clustering algorithm helps in building clusters by
 * considering the pairwise distance and a linkage criterion among the
 * input samples. The algorithm constructs clusters one-by-one by considering
 * the distances between the individual observations. Based on the linkage
 * used, two different algorithms can be found:
 * <ul>
 * <li>SLINK algorithm uses single-linkage concept.</li>
 * <li>CLINK algorithm uses complete-linkage concept.</li>
 * </ul>
 * <p>
 * The algorithm offers the following enumeration for the following functions:
 * </p>
 * <ul>
 * <li>LinkageCriterion : The linkage criterion.</li>
 * <li>DissimilarityMeasure : Measure to compute for categorical dataset.</li>
 * </ul>
 * <p>
 * The algorithm supports:
 * </p>
 * <ul>
 * <li>Numerical Dataset</li>
 * <li>Categorical Dataset</li>
 * </ul>
 * 
 */

public class HierarchicalClustering {

	public static enum DissimilarityMeasure {
		JAROWINKLER,
		LEVENSHTEIN,
		JACCARD;
	}

	public static enum LinkageCriterion {
		SINGLE_LINK,
		COMPLETE_LINK,
		AVERAGE_LINK,
		WARD_LINK;
	}

	/**
	 * Builds a full pairwise distance matrix, O(n²) in time and memory, then runs linkage.
	 * Defaults: numeric data, Ward linkage, Jaro-Winkler.
	 */
	public HierarchicalClusteringResult
	getClusters(double[][] numericalData, String[][] categoricalData, LinkageCriterion linkageCriterion,
			DissimilarityMeasure dissimilarityMeasure, Boolean isNumeric) throws InputDataException {

		ClusterLinkage clusterLinkage = null;

		// Only the input chosen by isNumeric is checked; the other may be null.
		if (isNumeric == null)
			isNumeric = true;
		if (linkageCriterion == null)
			linkageCriterion = LinkageCriterion.WARD_LINK;

		int dataSize = 0;
		if (isNumeric) {

			if (numericalData == null)
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
						"Input Data cannot be null");

			if (numericalData.length == 0)
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
						"Input Data cannot be empty");

			dataSize = numericalData.length;
			double[][] distanceMatrix = new double[dataSize][dataSize];
			EuclideanDistance euclidean = new EuclideanDistance();
			for (int eachRow = 0; eachRow < dataSize; eachRow++) {
				for (int eachColumn = 0; eachColumn < dataSize; eachColumn++) {
					distanceMatrix[eachRow][eachColumn] =
							euclidean.compute(numericalData[eachRow], numericalData[eachColumn]);
				}
			}

			clusterLinkage = new ClusterLinkage(distanceMatrix, linkageCriterion);

		} else {
			if (dissimilarityMeasure == null)
				dissimilarityMeasure = DissimilarityMeasure.JAROWINKLER;

			if (categoricalData == null)
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,
						"Input Data cannot be null");

			if (categoricalData.length == 0)
				throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,
						"Input Data cannot be empty");

			dataSize = categoricalData.length;
			double[][] distanceMatrix = new double[dataSize][dataSize];
			TextAnalytics textAnalytics = new TextAnalytics();
			// Every pair is compared in both orders and against itself; dissimilarity helpers
			// assume both rows have the same length.
			for (int row = 0; row < dataSize; row++) {
				for (int column = 0; column < dataSize; column++) {

					switch (dissimilarityMeasure) {

						case JACCARD:
							distanceMatrix[row][column] =
									getJaccardDissimilarity(categoricalData[row], categoricalData[column], textAnalytics);
							break;

						case JAROWINKLER:
							distanceMatrix[row][column] =
									getJaroWinklerDissimilarity(categoricalData[row], categoricalData[column], textAnalytics);
							break;

						case LEVENSHTEIN:
							distanceMatrix[row][column] =
									getLevenshteinDissimilarity(categoricalData[row], categoricalData[column], textAnalytics);
							break;

					}

				}
			}

			clusterLinkage = new ClusterLinkage(distanceMatrix, linkageCriterion);
		}

		// With a single sample no merge happens, optimalCluster stays null and these calls fail.
		ArrayList<ArrayList<Integer>> optimalClusterIndices =
				clusterLinkage.getOptimalCluster().getClusterIndices();

		return new HierarchicalClusteringResult().setClusterData(clusterLinkage.getClusterData())
				.setOptimalClusterIndices(optimalClusterIndices)
				.setClusterResults(clusterResults(dataSize, optimalClusterIndices))
				.setOptimalClusteredDistance(clusterLinkage.getOptimalCluster().getClusteredDistance())
				.setDunnIndex(clusterLinkage.getOptimalCluster().getDunnIndex());

	}

	/**
	 * Returns the sum of the Levenshtein distances between each pair of elements,
	 * used as a dissimilarity value in the distance matrix.
	 * 
	 * @param firstRecord - contains one of the elements for which the dissimilarity value
	 *                is calculated.
	 * @param secondRecord - contains another one of the elements for which the
	 *                dissimilarity value is calculated.
	 */
	private double getLevenshteinDissimilarity(String[] firstRecord, String[] secondRecord, TextAnalytics textAnalytics)
			throws InputDataException {
		double score = 0.0;
		for (int eachField = 0; eachField < firstRecord.length; eachField++)
			score += textAnalytics.textSimilarityScore(firstRecord[eachField], secondRecord[eachField],
					TextAnalytics.Measure.LEVENSHTEIN_DISTANCE);
		return score;
	}

	/**
	 * Returns the sum of the Jaro winkler distances between each pair of elements,
	 * used as a dissimilarity value in the distance matrix.
	 * 
	 * @param firstRecord - contains one of the elements for which the dissimilarity value
	 *                is calculated.
	 * @param secondRecord - contains another one of the elements for which the
	 *                dissimilarity value is calculated.
	 */
	private double getJaroWinklerDissimilarity(String[] firstRecord, String[] secondRecord, TextAnalytics textAnalytics)
			throws InputDataException {
		double score = 0.0;
		for (int eachField = 0; eachField < firstRecord.length; eachField++)
			score += textAnalytics.textSimilarityScore(firstRecord[eachField], secondRecord[eachField],
					TextAnalytics.Measure.JARO_WINKLER_DISTANCE);
		return score;
	}

	/**
	 * Returns the sum of the Jaccard dissimilarities between each pair of elements,
	 * used as a dissimilarity value in the distance matrix.
	 * 
	 * @param firstRecord - contains one of the elements for which the dissimilarity value
	 *                is calculated.
	 * @param secondRecord - contains another one of the elements for which the
	 *                dissimilarity value is calculated.
	 */
	private double getJaccardDissimilarity(String[] firstRecord, String[] secondRecord, TextAnalytics textAnalytics)
			throws InputDataException {
		double score = 0.0;
		// Jaccard returns a similarity, so it is turned into a dissimilarity by subtracting from 1
		// per field.
		for (int eachField = 0; eachField < firstRecord.length; eachField++)
			score += (1 - (textAnalytics.textSimilarityScore(firstRecord[eachField], secondRecord[eachField],
					TextAnalytics.Measure.JACCARD_SIMILARITY)));
		return score;
	}

	/**
	 * Labels start at 1 in list order; samples are numbered from 1, hence index - 1.
	 */
	private int[] clusterResults(int dataSize, ArrayList<ArrayList<Integer>> optimalClusterIndices) {
		int[] clusterResults = new int[dataSize];
		int clusterLabel = 1;
		int index = 0;
		for (int eachList = 0; eachList < optimalClusterIndices.size(); eachList++) {
			ArrayList<Integer> listOfCluster = optimalClusterIndices.get(eachList);
			for (int eachElement = 0; eachElement < listOfCluster.size(); eachElement++) {
				index = listOfCluster.get(eachElement);
				clusterResults[index - 1] = clusterLabel;
			}
			clusterLabel = clusterLabel + 1;
		}
		return clusterResults;
	}

}
