package zml.lib.clustering.optKmeansPP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.math3.exception.ConvergenceException;
import org.apache.commons.math3.exception.DimensionMismatchException;
import org.apache.commons.math3.exception.MathIllegalArgumentException;
import org.apache.commons.math3.linear.MatrixUtils;
import org.apache.commons.math3.linear.RealMatrix;
import org.apache.commons.math3.linear.SingularValueDecomposition;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.ml.distance.EuclideanDistance;

import zml.lib.clustering.kmeans.CentroidCluster;
import zml.lib.clustering.kmeans.ClusterableData;
import zml.lib.clustering.kmeans.KMeansPlusPlusClusterer;
import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.scaler.minmax.MinMaxScaler;
import zml.lib.statistics.BasicStatistics;

/**
 * K-means++ clustering with three ways to choose the cluster count: a standard-deviation driven
 * scan, the Calinski Harabasz index, or a count given by the caller.
 */
public class OptKMeansPPAlgorithm {

	/*
	 * During optKMeans if any point's distance from centroid is not less by 1.5sd
	 * in case of inital batch and not less than 2sd for rest population
	 * then create a new cluster
	 */
	private static final double SD_TOLERANCE = 2;
	private static final double SD_TOLERANCE_INITIAL = 1.5;

	/*
	 * we consider mid 50% of values for intialization value of clusters
	 */
	private static final int INTER_QUARTILE_RANGE = 4;


	/*
	 * The first 20% of data is considered as initial batch
	 */
	private static final int INITIAL_BATCH_SIZE = 20;
	private static final int kMax = 25;

	/*
	 * Tuning parameter:- Some data set has 0 sd, in such cases during optimal KMeansPP algorithm a sd threshold is assumed during realtime run time. 
	 * the threshold is hard coded in below mentioned array to minimize the run time.
	 */
	private static final double[] ZERO_SD_ERROR_THRESHOLD = new double[]{2.2, 2,1.5,1.0,0.5,0.4,0.3,0.2,0.1};

	/**
	 * This is the API for KMeansPP clustering which uses cluster index numbers
	 * based on its scale.
	 * @param normalize :- applies normalization on the data for each feature
	 * before clusters predictions are made 
	 * @param clustersCount :- applies to ignore the default optimal 
	 * K value algorithm, thus forces to generate the number of clusters provided 
	 * @param chIndexBasedOptimalK :- if to be use conventional Calinski Harabasz Index
	 * @param kMax :- Num of clusters goes from 2 to kMax and the best clustering count
	 * is chosen resulting with highest Calinski Harabasz Index
	 * @param iterations :- How many iteration must happen for convergence of centroids.
	 * @param orderClustersByDistance :- indicates the cluster indices to be assigned
	 * as per their distances from the mean of the data in ascending order .i.e first cluster is closer 
	 * to the mean than next and so.
	 * @param calculatePerformanceMetrics
	 * @return {@link OptKMeansPPResult}
	 * @throws ZMLException 
	 */
	public static OptKMeansPPResult getScaleBasedCluster(double[][] dataMatrix, Boolean normalize, Integer clustersCount, 
			Boolean chIndexBasedOptimalK, Integer kMax, Integer iterations, 
			Boolean orderClustersByDistance, Boolean calculatePerformanceMetrics,
			PerformanceMetrics.PerformanceIndicator performanceIndicator) throws ZMLException {

		if(dataMatrix == null) {

			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Input data cannot be null");
		}

		if(dataMatrix.length == 0) {

			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Input data cannot be empty");
		}

		if(clustersCount!=null && clustersCount < 1) {

			throw new ZMLException(2602, "ClustersCount must be positive and should atleast be 2");
		}

		if(kMax!=null && kMax < 2) {

			throw new ZMLException(2603, "kMax must be positive and should atleast be greater than or equal to 2");
		}

		if(chIndexBasedOptimalK == null) {

			chIndexBasedOptimalK = false;
		}

		if(calculatePerformanceMetrics == null) {

			calculatePerformanceMetrics = true;
		}

		if(iterations ==null) {

			iterations = Integer.MAX_VALUE;
		}

		if(normalize == null) {

			normalize = true;
		}

		if(orderClustersByDistance == null) {

			orderClustersByDistance = false;
		}

		if(performanceIndicator == null) {

			performanceIndicator = PerformanceMetrics.PerformanceIndicator.ALL;
		}

		int population = dataMatrix.length;
		// Every row is taken to have as many features as the first row.
		int features = dataMatrix[0].length;

		if(kMax == null) {

			// With no kMax given it is capped below the population, so with 10 rows kMax becomes 9,
			// not 25.
			if(population <= OptKMeansPPAlgorithm.kMax) {

				kMax = population - 1;

			}else {

				kMax = OptKMeansPPAlgorithm.kMax;
			}

		}else {
			if(kMax > population) {
				throw new ZMLException(2699, "Kmax should be less than population");
			}
		}

		int currentSample = 0;
		double[][]	unscaledDataMatrix = new double[population][features];
		double[][] dataMatrixPerFeature = new double[features][population];
		DistanceMeasure distanceMeasure = new EuclideanDistance();
		// Keyed by norm, so rows with equal L2 norm overwrite each other and only the last index
		// with that norm is kept.
		HashMap<Double, Integer> l2Norm = new HashMap<Double, Integer>();

		//Keep the unscaled rows and map the L2 norm of each row to its index
		for (int eachPopulation = 0; eachPopulation < population; eachPopulation++) {

			// This copies the row reference only; the later transpose builds new arrays, so the
			// unscaled rows are left unchanged by scaling.
			unscaledDataMatrix[eachPopulation] = dataMatrix[eachPopulation];
			l2Norm.put(MatrixUtils.createRealVector(dataMatrix[eachPopulation]).getNorm(),eachPopulation);
		}

		if(normalize) {

			dataMatrixPerFeature = zml.lib.utils.common.MatrixUtils.transpose(dataMatrix);



			for(int eachFeature = 0; eachFeature < features; eachFeature++) {

				MinMaxScaler scaler = new MinMaxScaler(dataMatrixPerFeature[eachFeature]);
				dataMatrixPerFeature[eachFeature] = scaler.transform(dataMatrixPerFeature[eachFeature]);
			}
			// The scaled features are transposed back to rows; from here on dataMatrix holds
			// scaled values and unscaledDataMatrix holds the input.
			dataMatrix = MatrixUtils.createRealMatrix(dataMatrixPerFeature).transpose().getData();
		}

		if(clustersCount == null && !chIndexBasedOptimalK) {
			//Clustering using the sd based optimal K algorithm :- default behaviour of the algorithm

			ArrayList<Cluster> clusters = null;
			double[] initialCentroid = getInitialCentroid(dataMatrix, l2Norm);
			int clusterThreshold = 0;
			int thresholdCount = 0;

			// The scan is repeated with the next zero-sd threshold while it yields a single
			// cluster, and it stops once two or more clusters appear or the thresholds run out.
			while(clusterThreshold<=1) {
				clusters = new ArrayList<Cluster>();
				Cluster initialCluster = new Cluster(initialCentroid);
				initialCluster.setIndex(new HashSet<Integer>());
				clusters.add(updateStatistics(initialCluster, distanceMeasure, initialCentroid, dataMatrix));
				double tolerance = 0;
				double newMean = 0;
				double sd = 0;

				for(int eachPoint = 0; eachPoint < population; eachPoint++) {
					tolerance = 0;
					// Integer division: with 37 rows the first 7 points use the tighter 1.5 sd
					// tolerance and the rest use 2 sd.
					int initialBatch = (population*INITIAL_BATCH_SIZE)/100;
					if(eachPoint < initialBatch) {
						tolerance = SD_TOLERANCE_INITIAL;
					}else {
						tolerance = SD_TOLERANCE;
					}
					newMean = 0;
					ArrayList<Integer> possibleCluster = new ArrayList<Integer>();
					ArrayList<Double> distances = new ArrayList<Double>();
					int clusterCount = 0;
					for(Cluster eachCluster:clusters) {
						newMean = 0;
						// Treats the point as one more sample of the cluster, so newMean is the
						// running mean distance as if the point were added.
						currentSample = eachCluster.getIndex()==null?1:eachCluster.getIndex().size()+1;
						newMean = ((currentSample-1)*eachCluster.getBstatistics().getMean() +
								distanceMeasure.compute(dataMatrix[eachPoint], eachCluster.getCentroid()))
								/currentSample;
						// A zero sd would accept only points at exactly the mean distance, so a
						// fraction of the mean is used in its place; for example a mean of 0.4
						// with threshold 0.5 gives an sd of 0.2.
						sd = eachCluster.getBstatistics().getStandardDeviation() == 0?
								ZERO_SD_ERROR_THRESHOLD[thresholdCount]*eachCluster.getBstatistics().getMean():
									eachCluster.getBstatistics().getStandardDeviation();
						if(newMean < (tolerance * sd) + eachCluster.getBstatistics().getMean() ||
								newMean < eachCluster.getBstatistics().getMean() - (tolerance * sd)) {
							//add the possible clusters the point can belong to
							possibleCluster.add(clusterCount);
							// Stores how far the mean distance would grow, which is used to choose
							// between candidate clusters.
							distances.add(newMean-eachCluster.getBstatistics().getMean());
						}
						clusterCount++;
					}
					HashSet<Integer> newIndex = null;
					Cluster targetCluster = null;
					BasicStatistics statistics = null;
					if(!possibleCluster.isEmpty()) {
						if(possibleCluster.size() == 1) {
							//when the point can be a part of one cluster
							targetCluster = clusters.get(possibleCluster.get(0));
						}
						if(possibleCluster.size() > 1) {
							//the point can be a part of more than one cluster, then assign nearest one
							targetCluster = clusters.get(possibleCluster.get(distances.indexOf(Collections.min(distances))));
						}
						// The point's distance is added to the statistics before the centroid is
						// recomputed over all members including the new point.
						newIndex = targetCluster.getIndex();
						newIndex.add(eachPoint);
						currentSample = newIndex.size();
						statistics = targetCluster.getBstatistics();
						statistics.updateStatistics(distanceMeasure.compute(dataMatrix[eachPoint], targetCluster.getCentroid()));
						targetCluster.setIndex(newIndex);
						targetCluster.setBstatistics(statistics);
						targetCluster.setCentroid(getUpdatedCentroid(newIndex, dataMatrix));
					}else {
						// new cluster is created for the point
						targetCluster = new Cluster(dataMatrix[eachPoint]);
						HashSet<Integer> indices = new HashSet<Integer>();
						indices.add(eachPoint);
						targetCluster.setIndex(indices);
						clusters.add(updateStatistics(targetCluster, distanceMeasure, dataMatrix[eachPoint], dataMatrix));
					}
				}
				clusterThreshold = clusters.size();

				thresholdCount++;
				//if used sd error threshold for optimal k clustering reaches
				//2nd last element then use the last element as threshold and break out of the loop
				//with the last threhold cluster split is accepted 
				if(thresholdCount > ZERO_SD_ERROR_THRESHOLD.length-1) {
					break;
				}
			}
			clustersCount = clusters.size();

		}else if(clustersCount == null && chIndexBasedOptimalK) {
			//clustersCount not specifed
			//chIndexBasedOptimalK is true
			//hence optimal K algorithm used Calinski Harabasz Index
			if(kMax>=population) {
				throw new ZMLException(2618, "kMax must be less than given population !");
			}

			/*
			 * Calulating the best cluster when cqlustersCount is not provided:-
			 * This is done in below steps using Calinski Harabasz Index:
			 * 1) Entire matrix is initialized to KmeansPP cluster using range of number of clusters possible
			 * 2) calulate Calinski Harabasz Index for all possible cluster and choose the maximum index cluster
			 * 3) based on highest cluster index we can initialize the clusters
			 */

			double[] chValues = new double[kMax];

			double[] globalCentroid = null;
			List<ClusterableData> clusterableList = new ArrayList<>();

			globalCentroid = normalize?PerformanceMetrics.meanOfDataset(dataMatrix):PerformanceMetrics.meanOfDataset(unscaledDataMatrix);

			for(int eachData =0; eachData < population; eachData++) {

				if(normalize) {

					clusterableList.add(new ClusterableData(dataMatrix[eachData]));

				}else {	

					clusterableList.add(new ClusterableData(unscaledDataMatrix[eachData]));
				}
			}

			ClusterableData initialCentroid = new ClusterableData(globalCentroid);

			int infiniteIndex = 0;
			KMeansPlusPlusClusterer<ClusterableData> clusterer = null;
			List<CentroidCluster<ClusterableData>> centroidClusters = null;
			HashSet<Integer> index = null;

			// Scans k from 2 to kMax-1; chValues[0] and chValues[1] stay 0, so they do not beat
			// any positive index.
			for(int eachIterations = 2; eachIterations < kMax; eachIterations++) {

				clusterer = new KMeansPlusPlusClusterer<>(eachIterations, iterations);
				centroidClusters = null;

				try {

					centroidClusters = clusterer.cluster(clusterableList, initialCentroid);
					
				}catch (ConvergenceException c) {

					throw new ZMLException(2619, "Convergence problem !", c);
				}catch(MathIllegalArgumentException mia) {

					throw new ZMLException(2620, "Math insolvency !", mia);
				}

				ArrayList<Cluster> clusters = new ArrayList<Cluster>();

				for(CentroidCluster<ClusterableData> eachCluster:centroidClusters) {

					Cluster cluster = new Cluster(eachCluster.getCenter().getPoint());
					index = new HashSet<Integer>();

					for(Integer eachIndex:eachCluster.getIndex()) {

						index.add(eachIndex);
					}

					cluster.setIndex(index);
					clusters.add(cluster);
				}

				double chIndex = PerformanceMetrics.getCHIndex(clusters, globalCentroid, normalize?dataMatrix:unscaledDataMatrix);

				// An infinite index ends the scan; k values from that one onward are not stored,
				// so their slots keep 0.
				if(Double.isInfinite(chIndex)) {

					infiniteIndex = eachIterations;
					break;

				}else {

					chValues[eachIterations] = chIndex;
					infiniteIndex = eachIterations;
				}
			}

			// Sorts the k values up to the last one tried by their index in ascending order, so
			// the last element is the k with the highest index.
			int[] sortedIndices = IntStream.range(0, infiniteIndex+1)
					.boxed()
					.sorted((i, j) -> Double.compare(chValues[i], chValues[j]))
					.mapToInt(ele -> ele)
					.toArray();

			// With kMax 2 no k is tried, and 2 is the only count left.
			clustersCount = Math.max(2, sortedIndices[sortedIndices.length-1]);
		}

		// Covers all three paths, including a count chosen by the scan or given by the caller.
		if(clustersCount >=  population) {

			throw new ZMLException(2621, "clustersCount must be less than given population !", null);
		}

		List<ClusterableData> clusterableList = new ArrayList<>();
		// The mean of whichever matrix is clustered seeds the clusterer, and it is also the
		// reference point for ordering and outliers.
		double[] initialC = normalize?PerformanceMetrics.meanOfDataset(dataMatrix):PerformanceMetrics.meanOfDataset(unscaledDataMatrix);
		ClusterableData initialCentroid;

		for(int eachData =0; eachData < population; eachData++) {

			if(normalize) {

				clusterableList.add(new ClusterableData(dataMatrix[eachData]));

			}else {

				clusterableList.add(new ClusterableData(unscaledDataMatrix[eachData]));
			}
		}

		KMeansPlusPlusClusterer<ClusterableData> clusterer = new KMeansPlusPlusClusterer<>(clustersCount, iterations);
		List<CentroidCluster<ClusterableData>> centroidClusters = null;

		initialCentroid = new ClusterableData(initialC);

		try {

			centroidClusters = clusterer.cluster(clusterableList, initialCentroid);

		}catch (ConvergenceException c) {

			throw new ZMLException(2622, "Convergence problem !", c);
		}catch(MathIllegalArgumentException mia) {

			throw new ZMLException(2623, "Math insolvency !", mia);
		}

		ArrayList<Cluster> clusters = new ArrayList<Cluster>(centroidClusters.size());
		ArrayList<double[]> keySet = null;
		int[] indexWrtCluster = null;

		if(orderClustersByDistance) {

			indexWrtCluster = new int[clusterer.getAssignments().length];

			// Keyed by array identity; keySet.indexOf below relies on the same centroid array
			// object being returned by getCenter().getPoint().
			Map<double[],Double> mapOfCentroidDistances = new HashMap<double[], Double>();

			for(CentroidCluster<ClusterableData> eachCluster:centroidClusters) {

				mapOfCentroidDistances.put(eachCluster.getCenter().getPoint(), distanceMeasure.compute(eachCluster.getCenter().getPoint(), initialC));
				// Placeholders fill the list to its final size so that clusters.set can put each
				// cluster at its distance rank.
				clusters.add(null);
			}

			Map<double[], Double> sortedMap = mapOfCentroidDistances.entrySet().stream()
					.sorted(Map.Entry.comparingByValue())
					.collect(Collectors.toMap(Map.Entry::getKey,Map.Entry::getValue,
							(e1,e2) -> e1,LinkedHashMap::new));

			keySet = new ArrayList<double[]>(sortedMap.keySet());
		}

		HashSet<Integer> index = null;

		for(CentroidCluster<ClusterableData> eachCluster:centroidClusters) {

			double[] centroid = eachCluster.getCenter().getPoint();
			Cluster cluster = new Cluster(centroid);
			int clusterIndex = orderClustersByDistance? keySet.indexOf(centroid): 0;

			index = new HashSet<Integer>();

			for(Integer eachIndex:eachCluster.getIndex()) {

				index.add(eachIndex);

				if(orderClustersByDistance) {

					// Rows are labelled with the distance rank of their cluster rather than with
					// the clusterer's own numbering.
					indexWrtCluster[eachIndex] = clusterIndex;
				}
			}

			cluster.setIndex(index);

			if(orderClustersByDistance) {

				clusters.set(clusterIndex, cluster);

			}else {
				clusters.add(cluster);
			}
		}

		/*Find outliers in the cluster if any entire populations
		 *cluster with just one sample is considered as outlier
		 */
		clusters.removeIf(element ->   element == null);
		// Reports positions in the clusters list, not row indices, of clusters that have exactly
		// one member.
		ArrayList<Integer> outliers = getOutliers(clusters, dataMatrix, initialC, distanceMeasure);

		if(calculatePerformanceMetrics) {

			PerformanceMetrics performance = new PerformanceMetrics(normalize?dataMatrix:unscaledDataMatrix, clusters, initialC, performanceIndicator);

			return new OptKMeansPPResult()
					.setNormalize(normalize)
					.setCluster(clusters)
					.setClusterIndexWrtData(orderClustersByDistance?indexWrtCluster:clusterer.getAssignments())
					.setOutliers(outliers)
					.setTotalIterations(clusterer.getTotalIterations())
					.setSilhouetteScore(performance.silhouetteCoefficient)
					.setFstatisticsPerVariable(performance.fStatistics)
					.setChIndex(performance.calinkskiHarabaszIndex)
					.setDbIndex(performance.daviesBouldinIndex)
					.setConsolidatedFstatistics(performance.consolidatedFstatistics)
					.setfCritical(performance.fCritical)
					.setpValuePerVariable(performance.pValue)
					.setConsolidatedpValue(performance.consolidatedPvalue)
					.setBetweenSumOfSquares(performance.ssBetweenAllClusters)
					.setWithinSumOfSquares(performance.ssWithinAllClusters)
					.setDfBetwennCluster(performance.dfBetweenCluster)
					.setDfWithinClusters(performance.dfWithinCluster)
					.setConsolidatedSSBetween(performance.consolidatedSSBetween)
					.setConsolidatedSSWithin(performance.consolidatedSSWithin);
		}

		return new OptKMeansPPResult()
				.setNormalize(normalize)
				.setCluster(clusters)
				.setClusterIndexWrtData(orderClustersByDistance?indexWrtCluster:clusterer.getAssignments())
				.setOutliers(outliers)
				.setTotalIterations(clusterer.getTotalIterations());
	}	

	/*
	 * Clusters the L2 normalized data, so that samples are grouped by the direction
	 * (behaviour) of their feature vectors rather than by their scale
	 */
	public static OptKMeansPPResult getBehaviourBasedCluster(double[][] data, Integer clustersCount,PerformanceMetrics.PerformanceIndicator performanceIndicator) throws ZMLException {


		int population = data.length;
		int features = data[0].length;
		double[][] datamatrix = data;
		double[][] l2NormalizedDataMatrix = new double[population][features];
		double[] l2NormOfEachData = new double[population];
		//scaling by L2 normalization

		for(int eachPopulation = 0; eachPopulation < population; eachPopulation++) {

			double[] eachData = data[eachPopulation];
			l2NormOfEachData[eachPopulation] = 	MatrixUtils.createRealVector(eachData).getNorm();

			for(int eachFeature = 0; eachFeature < features; eachFeature++) {

				// A zero row stays all zeros instead of being divided by zero.
				l2NormalizedDataMatrix[eachPopulation][eachFeature] = l2NormOfEachData[eachPopulation]==0? 0 : datamatrix[eachPopulation][eachFeature]/l2NormOfEachData[eachPopulation];
			}
		}


		List<ClusterableData> clusterableList = new ArrayList<>();

		for(int eachData =0; eachData < population; eachData++) {

			clusterableList.add(new ClusterableData(l2NormalizedDataMatrix[eachData]));
		}


		// The rank comes from the raw data, not from the L2-normalized rows that are clustered.
		RealMatrix matrix = MatrixUtils.createRealMatrix(datamatrix);
		SingularValueDecomposition svd = new SingularValueDecomposition(matrix);
		//The rank is used as the cluster count when none is given
		int clusterCount = clustersCount==null?svd.getRank():clustersCount;

		KMeansPlusPlusClusterer<ClusterableData> clusterer = new KMeansPlusPlusClusterer<>(clusterCount);

		List<CentroidCluster<ClusterableData>> centroidClusters=null; 

		double[] initialC = PerformanceMetrics.meanOfDataset(l2NormalizedDataMatrix);
		ClusterableData initialCentroid = new ClusterableData(initialC);


		try {
			centroidClusters = clusterer.cluster(clusterableList, initialCentroid);
		}catch (ConvergenceException c) {
			throw new ZMLException(2620, "Convergence problem !", c);
		}catch(MathIllegalArgumentException mia) {
			throw new ZMLException(2621, "Math insolvency !", mia);
		}


		HashSet<Integer> index = null;
		ArrayList<Cluster> clusters = new ArrayList<Cluster>();
		Cluster cluster = null;

		for(CentroidCluster<ClusterableData> eachCluster:centroidClusters) {

			cluster = new Cluster(eachCluster.getCenter().getPoint());
			index = new HashSet<Integer>();

			for(Integer eachIndex:eachCluster.getIndex()) {

				index.add(eachIndex);
			}

			cluster.setIndex(index);
			clusters.add(cluster);
		}


		PerformanceMetrics performance = new PerformanceMetrics(l2NormalizedDataMatrix, clusters, initialC,performanceIndicator); 

		return new OptKMeansPPResult()
				.setCluster(clusters)
				.setClusterIndexWrtData(clusterer.getAssignments())
				.setSilhouetteScore(performance.silhouetteCoefficient)
				.setFstatisticsPerVariable(performance.fStatistics)
				.setChIndex(performance.calinkskiHarabaszIndex)
				.setDbIndex(performance.daviesBouldinIndex)
				.setConsolidatedFstatistics(performance.consolidatedFstatistics)
				.setfCritical(performance.fCritical);
	}

	/**
	 * Averages the rows whose L2 norm falls in the middle of the norm order. With 8 distinct
	 * norms, midMeanRange is 2 and positions 2 to 6 are used.
	 */
	private static double[] getInitialCentroid(final double[][] datamatrix, final HashMap<Double, Integer> l2Norm) {

		int features = datamatrix[0].length;
		TreeMap<Double, Integer> map = new TreeMap<Double, Integer>(l2Norm);
		ArrayList<Integer> midIndices = new ArrayList<Integer>();
		int  midMeanRange = map.size()/INTER_QUARTILE_RANGE;
		int count  = 0;
		double[] initialCentroid =  new double[features];

		for(Double key:map.keySet()) {

			if(count >= midMeanRange && count <= map.size() - midMeanRange) {

				midIndices.add(map.get(key)); 
			}
			count++;
		}

		for(Integer eachIndex:midIndices) {

			for(int eachFeature = 0; eachFeature < features; eachFeature++) {

				initialCentroid[eachFeature] += datamatrix[eachIndex][eachFeature]; 
			}
		}

		for(int eachFeature = 0; eachFeature < features; eachFeature++) {

			initialCentroid[eachFeature] = initialCentroid[eachFeature]/midIndices.size(); 
		}

		return initialCentroid;
	}

	/**
	 * Returns the per-feature mean of the given rows; an empty set divides by zero.
	 */
	private static double[] getUpdatedCentroid(final HashSet<Integer> indices, final double[][] dataMatrix) {

		double[] sum = new double[dataMatrix[0].length];

		for(Integer forEachIndex:indices) {

			for(int eachFeature = 0; eachFeature < sum.length; eachFeature++) {

				sum[eachFeature] += dataMatrix[forEachIndex][eachFeature];
			}
		}

		for(int eachFeature = 0; eachFeature < sum.length; eachFeature++) {

			sum[eachFeature] = sum[eachFeature]/indices.size();
		}

		return sum;
	}

	/**
	 * Starts the cluster's statistics with one sample: the smallest distance from the centroid to
	 * any other row.
	 */
	private static Cluster updateStatistics(final Cluster cluster, final DistanceMeasure distanceMeasure,
			final double[] initialCentroid,final double[][] data) throws ZMLException {

		double minDistance = getDistance(data, initialCentroid, distanceMeasure);
		BasicStatistics bStatistics = new BasicStatistics(new double[]{minDistance});
		cluster.setBstatistics(bStatistics);

		return cluster;
	}

	private static double getDistance(final double[][] matrix,final double[] data,final DistanceMeasure distanceMeasure) {

		double[] distance = new double[matrix.length];
		double minDistance = Double.MAX_VALUE;

		for(int eachData = 0; eachData < matrix.length; eachData++) {

			// Rows identical to the centroid are given MAX_VALUE, so they are never chosen as the
			// nearest.
			if(Arrays.equals(data, matrix[eachData])) {

				distance[eachData] = Double.MAX_VALUE;

			}else{

				distance[eachData] = distanceMeasure.compute(matrix[eachData], data);
			}

			// Distances of exactly 0 or 1 are skipped as well; if every row is skipped, MAX_VALUE
			// is returned.
			if(distance[eachData] < minDistance && distance[eachData]!= 1.0 && distance[eachData] != 0.0) {

				minDistance = distance[eachData];
			}
		}
		return minDistance;
	}

	public static ArrayList<Integer> getOutliers(final ArrayList<Cluster> clusters, 
			final double[][] dataMatrix, final double[] midMean,final DistanceMeasure distanceMeasure) throws DimensionMismatchException, ZMLException {

		ArrayList<Integer> outliers = new ArrayList<Integer>();
		int clusterCount = 0;

		for(Cluster eachCluster:clusters) {

			if(eachCluster.getIndex().size() == 1) {

				outliers.add(clusterCount);
			}

			clusterCount++;
		}

		return outliers;
	}
}
