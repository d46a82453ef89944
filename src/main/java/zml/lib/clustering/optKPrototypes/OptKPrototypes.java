/*
 * Clusters rows that mix numeric and categorical columns with a k-prototypes scheme. A row's
 * distance to a prototype is the Euclidean distance over the numeric columns plus a weight times
 * the share of mismatched categories, and each prototype is the column means plus the column
 * modes. The public getClusters methods parse or take the two matrices, can min-max scale the
 * numeric columns in place, and get the cluster count from the caller, from a cost search over k =
 * 2..kMax, or from an incremental density-based pass. Seeds come from a k-means++ style draw that
 * starts at the centre of the data, or from rows ranked by a density score; the protected
 * getClusters then alternates assignment and prototype updates and replaces empty clusters, and
 * PerformanceMetrics scores the result. Much working state lives in instance fields that each call
 * overwrites, so one instance must not run two calls at once.
 */
package zml.lib.clustering.optKPrototypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.random.RandomGenerator;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.scaler.minmax.MinMaxScaler;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.DecimalFormatUtils;
import zml.lib.utils.common.MatrixUtils;

public class OptKPrototypes {

	/**
	 * KMEANS_PLUS_PLUS seeds from a distance-weighted draw; DENSITY_BASED seeds from rows ranked
	 * by the score in calculateDensityAndProbability and is the only method the incremental pass
	 * accepts.
	 */
	public enum InitializationMethod { KMEANS_PLUS_PLUS, DENSITY_BASED};
	
	private static final double SD_TOLERANCE = 2; // to group the data within the tolerance
	private static final double SD_TOLERANCE_INITIAL = 1.5; // tolerance to group the initial batch of data
	private static final double ZERO_SD_ERROR = 0.3; // Tolerance to group the data which has dissimilar data point and zero std
	 
	//Hyper parameter to decide the size (in percent) of the first batch of input data.
	private static final int INITIAL_BATCH_SIZE =20;
	
	//Hyper parameter to decide the number of iteration taken in order to check the possibleEmpty cluster
	 private static final int MAX_ITERATIONS_FOR_EMPTY_CLUSTERS =50;
	
	/**
	 * One scaler per numeric column, in column order, filled only when scaling;
	 * getDensityBasedDistance and getNonNormalizedCentroids index it by column position.
	 */
	ArrayList<MinMaxScaler> minMax = null;
	
	/**
	 * Numeric half of the seeds from chooseInitialCenters; entry i here and entry i of the
	 * categorical list form one seed. Both are cleared at the start of each call and reused for
	 * the final run.
	 */
	List<double[]> kmeansPlusPlusNumericCentroids = null;
	
	/**
	 * Categorical half of each seed, always grown in step with the numeric list.
	 */
	List<String[]> kmeansPlusPlusCategoricalCentroids = null;
	
	/**
	 * Holds only the statistics of the last numeric column examined while averaging standard
	 * deviations.
	 */
	BasicStatistics basicStatistics = null;
	
	/**
	 * Numeric rows in use, scaled in place when scaling is on; every distance and centroid is
	 * computed from this matrix.
	 */
	double[][] numericDataMatrix = null;
	
	double[][] scaledNumericDataMatrix = null;
	
	
	/**
	 * Categorical rows in use, in the same row order as the numeric matrix.
	 */
	String[][] categoricalDataMatrix = null;
	
	/**
	 * Mode of each categorical column over all rows, paired with numericCenterOfData.
	 */
	String[] categoricalCenterOfData = null;
	
	/**
	 * Output slot of updatedCentroid when it is not computing the centre of the data; callers read
	 * it right after the call, before another call overwrites it.
	 */
	String[] updatedCategoricalCentroid = null;
	
	
	/**
	 * Per row, the position in the current cluster list it was last assigned to;
	 * assignPointsToCluster counts changes against it, and it is returned as the row-to-cluster
	 * mapping.
	 */
	int[] assignments = null;
	
	/**
	 * All row indices ordered by ascending probability; DENSITY_BASED seeding takes its first
	 * entries.
	 */
	int[] initialCentroids = null;
	
	/**
	 * Mean of each numeric column over all rows; it is the first k-means++ seed and the reference
	 * point for the density score and the metrics.
	 */
	double[] numericCenterOfData = null;
	
	/**
	 * Numeric output slot of updatedCentroid, paired with updatedCategoricalCentroid.
	 */
	double[] updatedNumericCentroid = null;
	
	/**
	 * Per row, the average over all rows (itself included) of the feature count minus the
	 * density-based distance, so close neighbours raise it.
	 */
	double[] density = null;
	
	/**
	 * Per row, density plus distance to the centre of the data, divided by twice the feature
	 * count.
	 */
	double[] probability = null;
	
	//Maximum numbers of clusters
	Integer kMax = 25;
	
	// Maximum number of iteration to be performed
	Integer iterations = 10;
	
	//Number of features in data
	int features = 0;
	
	//Number of data points in given dataset
	int population = 0;
	
	//Number of numeric features
	int numericFeatures = 0;
	
	//Number of categorical features
	int categoricalFeatures = 0;
	
	//Final iteration count once k prototype algorithm converges
	int finalIteration =0;
	
	//mean of all standard deviation of numerical variables
	double meanOfStandardDeviation = 0.0;
	
	/**
	 * Uses the iterations field (10) as the round cap and leaves every other option to the
	 * defaults of the full overload.
	 */
	public OptKPrototypeResult getClusters(String[][] data, int[] numericalIndices, int[] categoricalIndices) throws ZMLException {
		return getClusters(data, numericalIndices, categoricalIndices, null, null, null, null, iterations, null, null, null, null);
	}
	
	/**
	 * Splits each text row into a numeric and a categorical row by the given column positions and
	 * passes them on; numeric cells go through Double.parseDouble, so a non-numeric cell raises
	 * NumberFormatException, and a row shorter than a listed position raises
	 * ArrayIndexOutOfBoundsException.
	 */
	public OptKPrototypeResult getClusters(String[][] data, int[] numericalIndices, int[] categoricalIndices, Integer clusterCount, Double gamma, 
			Boolean chIndexBasedOptimalK, Integer kMax, Integer iterations, Boolean calculateSilhouetteCoefficient,
			Boolean normalize, PerformanceMetrics.PerformanceIndicator performanceIndicator, InitializationMethod initializationMethod) throws ZMLException {
		
		
		if(data == null) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Input data cannot be null");
		}
		if(data.length == 0) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "Input data cannot be empty");
		}
		
		//Total number of data point present in the given data
		int initialPopulation = data.length;
		
		//Number of numerical features present in the given data
		int numericIndexLength = numericalIndices.length;
		
		//Number of categorical features present in the given data
		int categoricalIndexLength = categoricalIndices.length;
		
		double[][] initialNumericDataMatrix = new double[initialPopulation][numericIndexLength];
		String[][] initialCategoricalDataMatrix = new String[initialPopulation][categoricalIndexLength];
		
		String[] categoricalValues = null;
		double[] numericValues = null;
		
		// Each row gets fresh arrays, so the in-place scaling done later writes only into these
		// parsed copies.
		for(int eachData=0;eachData<initialPopulation;eachData++) {
			String[] eachRowData = data[eachData];
			numericValues = new double[numericIndexLength];
			categoricalValues = new String[categoricalIndexLength];
			
			for(int eachValue=0;eachValue<numericIndexLength;eachValue++) {
				numericValues[eachValue] = Double.parseDouble(eachRowData[numericalIndices[eachValue]]);
			}
			for(int i=0;i<categoricalIndexLength;i++) {
				categoricalValues[i] = eachRowData[categoricalIndices[i]];
			}
			initialNumericDataMatrix[eachData] = numericValues;
			initialCategoricalDataMatrix[eachData] = categoricalValues;
		}
		return getClusters(initialNumericDataMatrix, initialCategoricalDataMatrix, clusterCount, gamma, chIndexBasedOptimalK, kMax, iterations, calculateSilhouetteCoefficient, normalize, performanceIndicator
				, initializationMethod);
	}
	
	/**
	 * Runs with the defaults: no scaling, k chosen by the cost search, k-means++ seeds.
	 */
	public OptKPrototypeResult getClusters(double[][] numericDataMatrix, 
			String[][] categoricalDataMatrix) throws ZMLException {
		return getClusters(numericDataMatrix, categoricalDataMatrix, null, null, null, null, iterations, null, null, null, null);

	}
	
	/**
	 * to generate cluster for given input data matrix's.
	 * @param numericDataMatrix -for numeric features
	 * @param categoricalDataMatrix -for categorical features
	 * @param clusterCount Number of cluster required
	 * @param gamma Trade-off parameter to balance between numerical and categorical feature
	 * @param chIndexBasedOptimalK Boolean value to select optimal K based on CHIndex
	 * @param kMax Maximum number of cluster to consider to calculate CHIndex
	 * @param iterations Maximum number of iteration
	 * @param calculateSilhouetteCoefficient Boolean value to get silhouetteCoefficient
	 * @param normalize Boolean value to normalize numeric values
	 * @param performanceIndicator Predefined indicator to get partition index
	 * @param initializationMethod Initialization method 
	 * @return Result object with centroids, membership matrix and performance indicators.
	 * @throws ZMLException
	 */
	public OptKPrototypeResult getClusters(double[][] numericDataMatrix, 
			String[][] categoricalDataMatrix, Integer clusterCount, Double gamma, Boolean chIndexBasedOptimalK,
			Integer kMax, Integer iterations, Boolean calculateSilhouetteCoefficient, Boolean normalize,
			PerformanceMetrics.PerformanceIndicator performanceIndicator, InitializationMethod initializationMethod) throws ZMLException {
		
		// Unset options default to choosing k by cost, computing the silhouette score and not
		// scaling.
		if (chIndexBasedOptimalK == null) {
			chIndexBasedOptimalK = true;
		}
		if (calculateSilhouetteCoefficient == null) {
			calculateSilhouetteCoefficient = true;
		}
		if (normalize == null) {
			normalize = false;
		}
		// When given, gamma weights categorical mismatches in every distance and must lie in [0.1,
		// 2.0]; when null, the mean standard deviation computed below takes its place.
		if (gamma != null && gamma > 2.0) {
			throw new ZMLException(2316, "Gamma value can't be greater than 2! Acceptable range : (0.1 to 2.0)");
		}
		if (gamma != null && gamma < 0.1) {
			throw new ZMLException(2317, "Gamma value can't be lesser than 0.1! Acceptable range : (0.1 to 2.0)");
		}
		if(numericDataMatrix.length != categoricalDataMatrix.length) {
			throw new ZMLException(2610,
					"Numeric dataMatrix and categorical dataMatrix should be of same length ! ", null);
		}	
		if (performanceIndicator == null) {
			performanceIndicator = PerformanceMetrics.PerformanceIndicator.CHINDEX_DBINDEX_PURITY;
		}
		if (initializationMethod == null) {
			initializationMethod = InitializationMethod.KMEANS_PLUS_PLUS;
		}
		// With no cap given, the instance default of 10 rounds applies.
		if (iterations == null) {
			iterations = this.iterations;
		}
		// State from an earlier call on this instance must not carry over.
		this.meanOfStandardDeviation = 0.0;
		this.kmeansPlusPlusNumericCentroids = null;
		this.kmeansPlusPlusCategoricalCentroids = null;
		ArrayList<MixedCluster> clusters = new ArrayList<>();
		// These two lists gather every seed and replacement used in this call and are never
		// cleared, so empty-cluster replacement in the inner getClusters skips any row ever used
		// as a seed.
		ArrayList<String[]> listOfCategoricalCentroids = new ArrayList<String[]>();
		ArrayList<double[]> listOfNumericalCentroids = new ArrayList<double[]>();
		
		// Row 0 is read for the column counts, so this overload needs at least one row.
		this.numericFeatures = numericDataMatrix[0].length;
		this.categoricalFeatures = categoricalDataMatrix[0].length;
		this.features = numericFeatures + categoricalFeatures;
		this.population = numericDataMatrix.length;
		
		// A requested count above the row count is refused; a count equal to it is allowed.
		if (clusterCount != null && clusterCount > population) {
			throw new ZMLException(2611, "Cluster count should be less than number of data points !");
		}
		
		// Default kMax is the smaller of the row count and 25; e.g. 12 rows give 12 and 400 rows
		// give 25.
		if (kMax == null) {
			if (population < this.kMax) {
				kMax = population;
			}else {
				kMax = this.kMax;
			}
		}
		
		// Records whether k came from the caller; only then do too few seeds or clusters raise an
		// error instead of settling for fewer.
		boolean isUserDefinedClusterCount = true;
		
		if (clusterCount == null) {
			isUserDefinedClusterCount = false; 
		}
		
		// Only a caller-given kMax can trip this, since the default never exceeds the row count.
		if (clusterCount == null && chIndexBasedOptimalK && kMax>population) {
			throw new ZMLException(2312, 
					"kMax must be less than given population !");
		}
		// getDensityBasedDistance divides by the ranges held in minMax, which is filled only when
		// scaling, so density seeding turns scaling on.
		if (initializationMethod.equals(InitializationMethod.DENSITY_BASED)) normalize = true;
		
		double[][] transposedNumericMatrix = MatrixUtils.transpose(numericDataMatrix);
		
		/*Calculating mean of all the standard deviations of all the numeric variables*/
		if (this.numericFeatures != 0) {
			int count = 0;
			double[] series = null;
			for (int eachNumericIndex = 0; eachNumericIndex < numericFeatures; eachNumericIndex++) {
				series = transposedNumericMatrix[eachNumericIndex];
				// Taken on the scale the distances use, so on the scaled values when normalizing.
				this.basicStatistics = new BasicStatistics(normalize ? new MinMaxScaler(series).transform(series) : series);
				if (this.basicStatistics.getVariance() != 0) {
					meanOfStandardDeviation += this.basicStatistics.getStandardDeviation();
					count++;
				}
			}
			// Columns with zero variance are left out of both sum and count; e.g. deviations 0.2
			// and 0.4 plus one constant column give (0.2 + 0.4) / 2 = 0.3. If every numeric column
			// is constant, count stays 0 and the result is NaN.
			meanOfStandardDeviation = meanOfStandardDeviation / count;
		}
		
		this.numericDataMatrix = numericDataMatrix;
		this.categoricalDataMatrix = categoricalDataMatrix;
		
		// Scaled values are written back into the row arrays the matrix holds, so whoever passed
		// the matrix sees it scaled after the call; the scalers are kept for the reverse step at
		// the end.
		if (normalize) {
			MinMaxScaler minMaxScaler = null;
			this.minMax = new ArrayList<>();
			double[][] transposedMatrix = MatrixUtils.transpose(this.numericDataMatrix);
			double[] series = null;
			double[] scaledSeries = null;
			for (int eachIndex = 0; eachIndex < numericFeatures; eachIndex++) {
				series = transposedMatrix[eachIndex];
				minMaxScaler = new MinMaxScaler(series);
				scaledSeries = minMaxScaler.transform(series);
				for (int eachData = 0; eachData < population; eachData++) {
					this.numericDataMatrix[eachData][eachIndex] =scaledSeries[eachData];
				}
				this.minMax.add(minMaxScaler);
			}
		}
		
		// Calculate center of the data
		HashSet<Integer> indices = new HashSet<Integer>();
		// The full index set yields the centre of the data, stored in numericCenterOfData and
		// categoricalCenterOfData; the density score and the k-means++ seeding both need it first.
		for (int eachData = 0; eachData < population; eachData++) {
			indices.add(eachData);
		}
		updatedCentroid(indices, true);
		
		// Scores every row, then orders row indices by ascending probability; the stable sort
		// keeps rows with equal scores in row order.
		if(initializationMethod.equals(InitializationMethod.DENSITY_BASED)) {
			this.density = new double[this.population];
			this.probability = new double[this.population];
			for (Integer eachIndex : indices) {
				calculateDensityAndProbability(eachIndex);
			}
			initialCentroids = IntStream.range(0, probability.length)
		            .boxed()
		            .sorted((i, j) -> Double.compare(probability[i],probability[j]))
		            .mapToInt(ele->ele).toArray();
		}
		
		
	
		// Incremental pass: a row joins a cluster when adding it keeps that cluster's mean
		// distance inside a tolerance band, and otherwise founds a new cluster. Only the number of
		// clusters formed is kept, as the final run reseeds from initialCentroids.
		if (clusterCount == null && !chIndexBasedOptimalK) {
			if(!initializationMethod.equals(InitializationMethod.DENSITY_BASED)) {
				throw new ZMLException(2313,
						"DENSITY_BASED initialization method has to be selected !");
			}
			
			// The lowest-probability row founds the first cluster with an empty member set, so the
			// loop below visits it again like any other row.
			int initialIndex = this.initialCentroids[0];
			MixedCluster initialCluster = new MixedCluster(this.numericDataMatrix[initialIndex], this.categoricalDataMatrix[initialIndex]);
			
			initialCluster.setIndices(new HashSet<Integer>());
			// The cluster's distance statistics start from one value: the distance from the
			// founding row to its nearest differing row.
			clusters.add(updateStatistics(initialCluster, this.numericDataMatrix[initialIndex], this.categoricalDataMatrix[initialIndex], gamma));
			
			int currentSample = 0;
			for (int eachPoint = 0; eachPoint < this.population; eachPoint++) {
				double tolerance = 0;
				// The first 20 percent of rows, in row order, use the tighter band; e.g. 47 rows
				// give (47 * 20) / 100 = 9, so rows 0 to 8 use 1.5 and the rest use 2.
				int initialBatch = (this.population * INITIAL_BATCH_SIZE) / 100 ;
				if(eachPoint < initialBatch) {
					tolerance = SD_TOLERANCE_INITIAL;
				}else {
					tolerance = SD_TOLERANCE;
				}
				double newMean = 0.0;
				ArrayList<Integer> possibleCluster = new ArrayList<Integer>();
				ArrayList<Double> distances = new ArrayList<Double>();
				int clusterCounter = 0;
				
				for (MixedCluster eachCluster : clusters) {
					newMean = 0.0;
					// currentSample counts the members plus the candidate row, and newMean folds
					// this row's prototype distance into the running mean; e.g. 3 members with
					// mean 0.4 and a new distance of 0.8 give (3 * 0.4 + 0.8) / 4 = 0.5.
					currentSample = (eachCluster.getIndices() == null) ? 1 : eachCluster.getIndices().size() + 1;
					newMean = ((currentSample - 1) * eachCluster.getBstatistics().getMean()
							+ getPrototypeDistance(this.numericDataMatrix[eachPoint],
									this.categoricalDataMatrix[eachPoint], eachCluster.getNumericCentroid(),
									eachCluster.getCategoricalCentroid(), meanOfStandardDeviation, gamma))
							/ currentSample;
					
					// A cluster whose distances have zero spread gets 0.3 times its mean as sd
					// instead; e.g. mean 0.5 gives sd 0.15, so tolerance 2 puts the upper bound at
					// 0.5 + 0.3 = 0.8.
					double sd = (eachCluster.getBstatistics().getStandardDeviation() == 0) ? 
							ZERO_SD_ERROR * eachCluster.getBstatistics().getMean() : eachCluster.getBstatistics().getStandardDeviation();
					
					// The row becomes a candidate for this cluster when newMean falls under either
					// bound; the recorded rise is newMean minus the current mean.
					if (newMean < (tolerance * sd) + eachCluster.getBstatistics().getMean()
							|| newMean < eachCluster.getBstatistics().getMean() - (tolerance * sd)) {
						possibleCluster.add(clusterCounter);
						distances.add(newMean - eachCluster.getBstatistics().getMean());
					}
					clusterCounter++;
				}
				
				HashSet<Integer> newIndex = null;
				MixedCluster targetCluster = null;
				BasicStatistics statistics = null;
				if (!possibleCluster.isEmpty()) {
					if (possibleCluster.size() == 1) {
						targetCluster = clusters.get(possibleCluster.get(0));
					}
					if (possibleCluster.size() > 1) {
						// The winner is the candidate whose mean distance rises least.
						targetCluster = clusters.get(possibleCluster.get(distances.indexOf(Collections.min(distances))));
					}
					// The row joins the chosen cluster, whose statistics are fed the density-based
					// distance from the row to the current centroid, a different measure from the
					// prototype distance behind newMean; the centroid is then recomputed from all
					// members.
					newIndex = targetCluster.getIndices();
					newIndex.add(eachPoint);
					currentSample = newIndex.size();
					statistics = targetCluster.getBstatistics();
					statistics.updateStatistics(getDensityBasedDistance(this.numericDataMatrix[eachPoint],
							targetCluster.getNumericCentroid(), this.categoricalDataMatrix[eachPoint],
							targetCluster.getCategoricalCentroid(), minMax));
					targetCluster.setIndices(newIndex);
					targetCluster.setBstatistics(statistics);
					updatedCentroid(newIndex, false); 
					targetCluster.setNumericCentroid(this.updatedNumericCentroid);
					targetCluster.setCategoricalCentroid(this.updatedCategoricalCentroid);
				}else {
					
					// No cluster accepted the row, so it founds a new one with itself as the only
					// member and as the centroid.
					targetCluster = new MixedCluster(this.numericDataMatrix[eachPoint], this.categoricalDataMatrix[eachPoint]);
					HashSet<Integer> members = new HashSet<Integer>();
					members.add(eachPoint);
					targetCluster.setIndices(members);
					
					clusters.add(updateStatistics(targetCluster,  this.numericDataMatrix[eachPoint], this.categoricalDataMatrix[eachPoint], gamma));
				}
			}
			// Only the count survives; e.g. 40 rows ending in 4 clusters make the final run seed 4
			// clusters from the 4 lowest-probability rows.
			clusterCount = clusters.size();
		}
		
		// Cost search: for k = 2, 3, ... clusters are grown from the first k seeds and their total
		// distance cost is compared with the best so far.
		if(clusterCount == null && chIndexBasedOptimalK) {
			ArrayList<Double> chValues = new ArrayList<>();
			double minValue = Double.MAX_VALUE;
			int minIndex = 0;
			
			if(initializationMethod.equals(InitializationMethod.KMEANS_PLUS_PLUS)) {
				this.chooseInitialCenters(this.numericCenterOfData, this.categoricalCenterOfData, kMax, gamma);
				// Seeding can return fewer than kMax centres, and no k beyond them can be tried.
				kMax = Math.min(kMax, this.kmeansPlusPlusCategoricalCentroids.size());
			}
			// The search stops at the first k whose cost is infinite or not lower than the best,
			// so the chosen k is the last one that still lowered the cost; e.g. costs 9.1, 7.4,
			// 7.9 for k = 2, 3, 4 choose 3. If kMax is below 2 no k is tried and clusterCount
			// stays 0.
			for(int eachIterations=0;eachIterations<=kMax-2;eachIterations++){
				clusters = new ArrayList<>();
				for(int eachCluster=0;eachCluster<eachIterations+2;eachCluster++) {
					MixedCluster initialCluster = null;
					
					if(initializationMethod.equals(InitializationMethod.KMEANS_PLUS_PLUS)) {
						 initialCluster = new MixedCluster(this.kmeansPlusPlusNumericCentroids.get(eachCluster),
								this.kmeansPlusPlusCategoricalCentroids.get(eachCluster));
						 listOfNumericalCentroids.add(this.kmeansPlusPlusNumericCentroids.get(eachCluster));
						 listOfCategoricalCentroids.add(this.kmeansPlusPlusCategoricalCentroids.get(eachCluster));
					
					}else {
						initialCluster = new MixedCluster(this.numericDataMatrix[this.initialCentroids[eachCluster]] 
								, this.categoricalDataMatrix[this.initialCentroids[eachCluster]]);
						listOfNumericalCentroids.add(this.numericDataMatrix[this.initialCentroids[eachCluster]]);
						listOfCategoricalCentroids.add(this.categoricalDataMatrix[this.initialCentroids[eachCluster]]);
					}
					initialCluster.setIndices(new HashSet<Integer>());
					clusters.add(initialCluster);
				}
				
				// Assignments restart at all zeros for each k, so change counts are measured
				// against this fresh array.
				this.assignments = new int[this.population];
				clusters = getClusters(clusters, this.population, gamma, iterations, this.numericDataMatrix,
							this.categoricalDataMatrix, listOfNumericalCentroids, listOfCategoricalCentroids,eachIterations+2);
				double cost = getCost(clusters,gamma);
				
				if(Double.isInfinite(cost)) {
					break;
				}
				chValues.add(cost);
				
				if(cost < minValue) {
					minValue = cost;
					minIndex = eachIterations + 2;
					continue;
				}else {
					break;
				}
			}
			clusterCount = minIndex;
		}
		
		int clusterSize = 0;
		clusters = new ArrayList<>();
		if(initializationMethod.equals(InitializationMethod.KMEANS_PLUS_PLUS)) {
			// Centres chosen during the search for k are reused for the final run; only the first
			// clusterCount of them are taken.
			if(kmeansPlusPlusNumericCentroids == null && kmeansPlusPlusCategoricalCentroids == null) {
				this.chooseInitialCenters(this.numericCenterOfData, this.categoricalCenterOfData, clusterCount, gamma);
			}
			// Seeding may stop short of clusterCount; e.g. 3 seeds for a request of 5 give 3
			// clusters, or an error when the caller asked for 5.
			clusterSize = Math.min(clusterCount, kmeansPlusPlusCategoricalCentroids.size());
			if(clusterSize != clusterCount && isUserDefinedClusterCount) {
				throw new ZMLException(2314,
						clusterSize  + " clusters can formed, but user has requested for " + clusterCount + " clusters !",
						null);
			}
		}else {
			// Density seeds are row indices, so up to population clusters can always be seeded.
			clusterSize = clusterCount;
		}
		
		for(int eachCluster=0;eachCluster<clusterSize;eachCluster++) {
			MixedCluster initialCluster = null;
			
			if(initializationMethod.equals(InitializationMethod.KMEANS_PLUS_PLUS)) {
				 initialCluster = new MixedCluster(this.kmeansPlusPlusNumericCentroids.get(eachCluster),
						this.kmeansPlusPlusCategoricalCentroids.get(eachCluster));
				 listOfNumericalCentroids.add(this.kmeansPlusPlusNumericCentroids.get(eachCluster));
				 listOfCategoricalCentroids.add(this.kmeansPlusPlusCategoricalCentroids.get(eachCluster));
			}else {
				initialCluster = new MixedCluster(this.numericDataMatrix[this.initialCentroids[eachCluster]]
						,this.categoricalDataMatrix[this.initialCentroids[eachCluster]]);
				listOfNumericalCentroids.add(this.numericDataMatrix[this.initialCentroids[eachCluster]]);
				listOfCategoricalCentroids.add(this.categoricalDataMatrix[this.initialCentroids[eachCluster]]);
			}
			
			initialCluster.setIndices(new HashSet<Integer>());
			clusters.add(initialCluster);
		}
		
		// Fresh zeros again, so the returned assignments come only from this final run.
		this.assignments = new int[this.population];
		clusters = getClusters(clusters, this.population, gamma, iterations, this.numericDataMatrix,
					this.categoricalDataMatrix, listOfNumericalCentroids, listOfCategoricalCentroids, clusterCount);
		
		// The inner loop drops an empty cluster it cannot reseed, so the result can hold fewer
		// clusters than asked for.
		if(clusters.size() != clusterCount && isUserDefinedClusterCount) {
			throw new ZMLException(2315,
					clusters.size()  + " clusters can formed, but user has requested for " + clusterCount + " clusters !",
					null);
		}
		
		// Metrics are computed before centroids are mapped back, so they use the same scaled data
		// and centroids the clustering used.
		PerformanceMetrics performanceIndicators = new PerformanceMetrics(clusters, this.numericDataMatrix, this.categoricalDataMatrix
				, this.numericCenterOfData, performanceIndicator);
		OptKPrototypeResult result =  new OptKPrototypeResult();
		
		// A second metrics object is built just for the silhouette score when another indicator
		// was chosen and the score was asked for; with the silhouette indicator the score is
		// always taken from the main object.
		if(!performanceIndicator.equals(PerformanceMetrics.PerformanceIndicator.SILHOUETTE_COEFFICIENT)) {
			if(calculateSilhouetteCoefficient) {
				result.setSilhouetteScore(new PerformanceMetrics(clusters, this.numericDataMatrix, this.categoricalDataMatrix
						, this.numericCenterOfData, PerformanceMetrics.PerformanceIndicator.SILHOUETTE_COEFFICIENT).getSilhouetteCoefficient());
			}
		}else {
		
			result.setSilhouetteScore(performanceIndicators.getSilhouetteCoefficient());
			
		}
		
		// Numeric centroids return to original units only after scoring.
		clusters = normalize.booleanValue()?getNonNormalizedCentroids(clusters, minMax):clusters;
		
		return result.setNormalize(normalize).
									setCluster(clusters).
									setClusterIndexWrtData(this.assignments).
									setTotalIterations(this.finalIteration).
									setChIndex(performanceIndicators.getCalinkskiHarabaszIndex()).
									setDbIndex(performanceIndicators.getDaviesBouldinIndex()).
									setPurity(performanceIndicators.getPurity()).
									setPurityPercentagePercluster(performanceIndicators.getPurityPercentagePerCluster());
	}
	
	/**
	 * Alternates assignment and prototype update for at most iterations rounds, starting from
	 * clusters whose member sets are empty. Each round rebuilds the list: a non-empty cluster
	 * moves to the mean and mode of its members, an empty one is replaced by an unused data row,
	 * and one with no unused row in reach is dropped. It stops early once a round changes no
	 * assignment and replaces no cluster; finalIteration records the rounds run.
	 */
	protected ArrayList<MixedCluster> getClusters(ArrayList<MixedCluster> clusters,
			int population, Double gamma, int iterations, 
			double[][] numericDataMatrix, String[][] categoricalDataMatrix,
			ArrayList<double[]> listOfNumericCentroids, ArrayList<String[]> listOfCategoricalCentroids,
			int clusterCount){
		
		// Fills the seeds' member sets before the first update.
		int changes =  assignPointsToCluster( clusters, this.assignments , gamma);
		
		ArrayList<MixedCluster> newClusters = null;
		boolean emptyCluster = false;
		String[] newCategoricalCentroid = null;
		double[] newNumericCentroid = null;
		for(int eachIteration=0;eachIteration<iterations;eachIteration++) {
			
			newClusters = new ArrayList<>();
			emptyCluster = false;
			for (MixedCluster eachCluster : clusters) {
				
				newCategoricalCentroid = null;
				newNumericCentroid = null;
				int index = 0;
				
				// Scans rows from 0 for one whose numeric row or categorical row is not among the
				// seeds used so far; rows 0 to 50 are tried at most, fewer when the population is
				// smaller.
				if(eachCluster.getIndices().isEmpty()) {
					boolean contains = true;
					
					while(contains) {
						if(!containsArray(listOfNumericCentroids, this.numericDataMatrix[index])
								|| !containsArray(listOfCategoricalCentroids, this.categoricalDataMatrix[index])) {
						  contains = false;
						  break;
						}
						index++;
						if(index > MAX_ITERATIONS_FOR_EMPTY_CLUSTERS || index >= population ) {
							break;
						}
					}
					
					// The new seed is recorded so later replacements skip it, and emptyCluster
					// forces at least one more round.
					if(!contains) {
						newNumericCentroid = numericDataMatrix[index];
						newCategoricalCentroid = categoricalDataMatrix[index];
						listOfNumericCentroids.add(newNumericCentroid);
						listOfCategoricalCentroids.add(newCategoricalCentroid);
						emptyCluster = true;
					}
				}else {
						updatedCentroid(eachCluster.getIndices(), false);
						newNumericCentroid = this.updatedNumericCentroid;
						newCategoricalCentroid = this.updatedCategoricalCentroid;
					}
						// An empty cluster with no replacement has null centroids and is left out,
						// so the list can shrink and later clusters move to lower positions.
						if (newNumericCentroid != null && newCategoricalCentroid != null) {
							newClusters.add(new MixedCluster(newNumericCentroid, newCategoricalCentroid).setIndices(new HashSet<>()));
						}

			}

			// Each new cluster starts with an empty set, so members reflect only this round's
			// assignment.
			changes = assignPointsToCluster(newClusters, this.assignments, gamma);
			clusters = newClusters;
			this.finalIteration = eachIteration + 1;
			if (changes == 0 && !emptyCluster) {
				break;
			}
		}
		return clusters;
	}
	
	/**
	 * Puts each row in the cluster with the smallest prototype distance, adds it to that cluster's
	 * member set and records the position in assignment, returning how many rows got a different
	 * position than before. Ties go to the earlier cluster, as only a strictly smaller distance
	 * replaces the best. Rows, count and weight come from the instance fields.
	 */
	protected int assignPointsToCluster(ArrayList<MixedCluster> clusters, int[] assignment, Double gamma){
		 int alterations = 0;
		 for(int eachPoint=0;eachPoint<population;eachPoint++) {
			 double min = Double.MAX_VALUE;
			 int minIndex = 0;
			 
			 int index = 0;
			 for(MixedCluster eachCluster:clusters) {
				 double distance = getPrototypeDistance(numericDataMatrix[eachPoint],
						 categoricalDataMatrix[eachPoint],
						 eachCluster.getNumericCentroid(), eachCluster.getCategoricalCentroid(), 
						 this.meanOfStandardDeviation, gamma);
				 
				 if(distance < min) {
					 min = distance;
					 minIndex = index;
				 }
				 index++;
			 }
			 if(minIndex != assignment[eachPoint]) {
				 alterations++;
			 }
			 clusters.get(minIndex).getIndices().add(eachPoint);
			 assignment[eachPoint] = minIndex;
			
		 }
		 return alterations;
	}
	
	/**
	 * Sum over clusters of each member's prototype distance to its centroid, the value the cost
	 * search minimises; rows in no member set add nothing.
	 */
	protected double getCost(ArrayList<MixedCluster> clusters, Double gamma) {
		double cost = 0;
		HashSet<Integer> indices =  null;
		 for(MixedCluster eachCluster : clusters) {
			 	indices = eachCluster.getIndices();
			 for (Integer eachIndex : indices) {
		    	 cost += getPrototypeDistance(this.numericDataMatrix[eachIndex], this.categoricalDataMatrix[eachIndex],
		    			 eachCluster.getNumericCentroid(), eachCluster.getCategoricalCentroid() ,
		    			 this.meanOfStandardDeviation, gamma);
			}
		 }
		 return cost;
	}
	
	
	/**
	 * Computes the mean of each numeric column and the most frequent value of each categorical
	 * column over the given rows, e.g. values 2 and 4 give 3 and red, blue, red give red. The flag
	 * picks the centre-of-data fields or the updated-centroid fields as output. The set must not
	 * be empty: it would give NaN means and no counts to take a mode from. On a tied mode the
	 * value the HashMap yields first wins, which need not follow row order.
	 */
	protected void updatedCentroid(HashSet<Integer> indices, boolean calculateCenterOfData) {
		double[] numericCentroid = new double[this.numericFeatures];
		String[] categoricalCentroid = new String[this.categoricalFeatures];
		
		double[] numericSum = new double[this.numericFeatures];
		/*Map to store the occurrences of each category for every categorical index.*/
		Map<Integer, Map<String, Integer>> categoricalValueCounts = new HashMap<>();
		
		for (int index : indices) {
			for(int eachIndex=0;eachIndex<this.numericFeatures;eachIndex++) {
				numericSum[eachIndex] += this.numericDataMatrix[index][eachIndex];
			}
			for(int eachCategoricalIndex=0;eachCategoricalIndex<this.categoricalFeatures;eachCategoricalIndex++) {
				String value = this.categoricalDataMatrix[index][eachCategoricalIndex];
				Map<String, Integer> valueCounts = categoricalValueCounts.computeIfAbsent(eachCategoricalIndex, k -> new HashMap<>());
				valueCounts.put(value, valueCounts.getOrDefault(value, 0) + 1);
			}
		}
		
		for(int i=0;i<numericSum.length;i++) {
			numericCentroid[i] = numericSum[i] / indices.size();
		}
		
		Map<String, Integer> valueCounts=null;
		for (int eachCategoricalIndex=0;eachCategoricalIndex<this.categoricalFeatures;eachCategoricalIndex++) {
			  valueCounts = categoricalValueCounts.get(eachCategoricalIndex);
			  String modeValue = Collections.max(valueCounts.entrySet(), Map.Entry.comparingByValue()).getKey();
			  categoricalCentroid[eachCategoricalIndex] = modeValue;
		}
		
		if(calculateCenterOfData) {
			this.numericCenterOfData = numericCentroid;
			this.categoricalCenterOfData = categoricalCentroid;
		} else {
			this.updatedNumericCentroid = numericCentroid;
			this.updatedCategoricalCentroid = categoricalCentroid;
		}
	}
	
	/**
	 * Fills density and probability for one row, comparing it with every row including itself, so
	 * scoring all rows costs population squared distance calls; numericCenterOfData must already
	 * be set. With 3 features and two rows differing in one category only, each density is ((3 -
	 * 0) + (3 - 1)) / 2 = 2.5.
	 */
	private void calculateDensityAndProbability(int eachDataPoint) {
			this.density[eachDataPoint] = 0;
			
			for (int eachOtherPoint = 0; eachOtherPoint < this.population; eachOtherPoint++) {
				this.density[eachDataPoint] += (this.features
						- getDensityBasedDistance(this.numericDataMatrix[eachDataPoint],
								this.numericDataMatrix[eachOtherPoint], this.categoricalDataMatrix[eachDataPoint],
								this.categoricalDataMatrix[eachOtherPoint], minMax));
			}
			this.density[eachDataPoint] = this.density[eachDataPoint] / this.population;

			this.probability[eachDataPoint] = this.density[eachDataPoint] + getDensityBasedDistance(this.numericDataMatrix[eachDataPoint],
					this.numericCenterOfData, this.categoricalDataMatrix[eachDataPoint],
					this.categoricalCenterOfData, minMax);
			// E.g. density 2.5 and centre distance 0.5 with 3 features give 3 / 6 = 0.5.
			this.probability[eachDataPoint] = this.probability[eachDataPoint] / (2 * this.features);
	}
	
	/**
	 * Each numeric difference counts by its size over the feature's range; equal values add nothing,
	 * even when the range is zero, as every value of a constant column is scaled to 0. Each
	 * categorical mismatch adds 1.
	 */
	private static double getDensityBasedDistance(double[] dataPointI, double[] dataPointJ,
			String[] categoricalDataPointI, String[] categoricalDataPointJ, ArrayList<MinMaxScaler> minMaxNumerical) {

		double numericalDistance = 0.0;
		double categoricalDistance = 0.0;
		
		int count = 0;
		for (int index = 0; index < dataPointI.length; index++) {
			double dp = Math.abs(dataPointI[index] - dataPointJ[index]);
			// Numeric column i uses scaler i, so the list needs one scaler per numeric column in
			// order; e.g. a gap of 0.3 over a range of 10 to 40 adds 0.3 / 30 = 0.01.
			numericalDistance += (dp == 0 ? 0 : dp / (minMaxNumerical.get(count).getMax() - minMaxNumerical.get(count).getMin()));
			count++;
		}
		for (int index = 0; index < categoricalDataPointI.length; index++) {
			if (!categoricalDataPointI[index].equals(categoricalDataPointJ[index])) {
				categoricalDistance++;
			}
		}
		return numericalDistance + categoricalDistance;
	}
	
	/**
	 * Gives a new cluster its first distance statistic, the nearest-row distance found by
	 * getDistance.
	 */
	private MixedCluster updateStatistics(MixedCluster cluster, double[] initialNumericCentroid,
			String[] initialCategoricalCentroid, Double gamma) throws ZMLException {
		double minDistance = getDistance(initialNumericCentroid, initialCategoricalCentroid ,gamma);
		BasicStatistics bStatistics = new BasicStatistics(new double[] { minDistance });
		cluster.setBstatistics(bStatistics);
		return cluster;
	}
	
	/**
	 * Maps each centroid's numeric part back with value * (max - min) + min, passed through
	 * DecimalFormatUtils.twoDecimalFormat, writing into the centroid's own array; e.g. 0.25 over a
	 * range of 10 to 30 gives 15.0. A constant column has zero range and takes its max. Needs the
	 * scalers, so it runs only when scaling was on.
	 */
	private ArrayList<MixedCluster> getNonNormalizedCentroids(ArrayList<MixedCluster> clusters, ArrayList<MinMaxScaler> minMax) {
		double[] numericCentroid = null;
		for (MixedCluster eachCluster : clusters) {
			numericCentroid = eachCluster.getNumericCentroid();

			int count = 0;
			double range;
			double normalizedValue;

			MinMaxScaler scaler = null;

			for (int numericIndex = 0; numericIndex < this.numericFeatures; numericIndex++) {
				scaler = minMax.get(count);
				range = scaler.getMax() - scaler.getMin();
				if (range == 0) {
					numericCentroid[numericIndex] = scaler.getMax();
				} else {
					normalizedValue = (numericCentroid[numericIndex] * range) + scaler.getMin();
					numericCentroid[numericIndex] = DecimalFormatUtils.twoDecimalFormat(normalizedValue);
				}
				count++;
				if (count < minMax.size()) {
					scaler = minMax.get(count);
				}
			}

			eachCluster.setNumericCentroid(numericCentroid);
		}
		return clusters;
	}

	
	/**
	 * Smallest prototype distance from the given point to any data row, skipping rows identical in
	 * both parts and any distance of exactly 0 or 1; returns Double.MAX_VALUE when no row
	 * qualifies, e.g. when every row equals the point.
	 */
	private double getDistance(double[] numericalData, String[] categoricalData,Double gamma) {
		double[] distance = new double[this.population];
		double minDistance = Double.MAX_VALUE;
		for(int eachData=0;eachData<this.population;eachData++) {
			if(Arrays.equals(categoricalData, this.categoricalDataMatrix[eachData]) && Arrays.equals(numericalData, this.numericDataMatrix[eachData])) {
				distance[eachData] = Double.MAX_VALUE;
			}
			else {
				distance[eachData] = getPrototypeDistance(numericDataMatrix[eachData], categoricalDataMatrix[eachData],
						numericalData, categoricalData, meanOfStandardDeviation, gamma);
			}
			if (distance[eachData] < minDistance && distance[eachData] != 1 && distance[eachData] != 0) {
				minDistance = distance[eachData];
			}
		}
		return minDistance;
	}
	
    /**
     * Euclidean distance over the numeric parts plus a weight times the share of categorical
     * mismatches, the weight being gamma when given and the mean standard deviation otherwise.
     * E.g. (0, 0) against (3, 4) gives 5, one mismatch in two categories gives 0.5, so gamma 1.0
     * yields 5.5 and a mean standard deviation of 0.2 yields 5.1.
     */
    public static double getPrototypeDistance(double[] numericData, String[] categoricalData ,double[] numericCentroid, String[] categoricalCentroid
    		,double meanOfStandardDeviation ,Double gamma) {
    	
    	double numericalDistance = getNumericalDistance(numericData, numericCentroid);
    	double categoricalDistance = getCategoricalDistance(categoricalData, categoricalCentroid);
    	if(gamma!= null) {
    		return numericalDistance + (gamma * (categoricalDistance));
    	}else {
    		return numericalDistance + ((meanOfStandardDeviation) * (categoricalDistance));
    	}
	}
    
    /**
     * Euclidean distance over the length of dataPoint, so centroid must be at least that long.
     */
    protected static double getNumericalDistance(double[] dataPoint, double[] centroid) {
    	 double sumOfSquares = 0;
         for (int i = 0; i < dataPoint.length; i++) {
        	 double dp = dataPoint[i] - centroid[i];
             sumOfSquares += dp*dp;
         }
         return Math.sqrt(sumOfSquares);
	}
    
    protected static double getCategoricalDistance(String[] dataPoint, String[] centroid) {
    	 int mismatchCount = 0;
         for (int index = 0; index < dataPoint.length; index++) {
             // Calls equals on the data's value, so a null category in the data raises
             // NullPointerException, while a null in the centroid just counts as a mismatch.
             if (!dataPoint[index].equals(centroid[index])) {
                 mismatchCount++;
             }
         }
         // The mismatch count is divided by the number of categorical features, so this value is
         // in [0, 1]; with no categorical features it is 0.
         return dataPoint.length == 0 ? 0 : (double) mismatchCount / dataPoint.length;
	}
    
    
    /**
     * k-means++ style seeding: the first seed is the given centre of the data, which need not be a
     * data row, and each later seed is drawn from rows not yet chosen with weight equal to the
     * squared distance to the nearest seed so far. The generator is reseeded with 1 before every
     * draw, so the same data always gives the same seeds. Fewer than initialClusterCount seeds
     * come back when candidate rows run out, as when the data holds fewer distinct rows than
     * requested.
     */
    protected void chooseInitialCenters(double[] initialNumericCentroid, String[] initialCategoricalCentroid, 
    		int initialClusterCount, Double gamma) {
    	
    	// Rows are cloned, so seeds picked from here are separate arrays and in-place changes to
    	// them do not reach the data matrices.
    	double[][] numericMatrix = Arrays.stream(this.numericDataMatrix)
                .map(row -> row.clone())
                .toArray(double[][]::new);
    	
    	String[][] categoricalMatrix = Arrays.stream(this.categoricalDataMatrix)
                .map(row -> row.clone())
                .toArray(String[][]::new);
    	
    	double[] numericFirstPoint;
    	String[] categoricalFirstPoint;
    	int numPoints = this.population;
    	
    	kmeansPlusPlusNumericCentroids = new ArrayList<>(initialClusterCount);
    	kmeansPlusPlusCategoricalCentroids = new ArrayList<>(initialClusterCount);
    	
    	numericFirstPoint = initialNumericCentroid;
		kmeansPlusPlusNumericCentroids.add(numericFirstPoint);
		
		categoricalFirstPoint = initialCategoricalCentroid;
		kmeansPlusPlusCategoricalCentroids.add(categoricalFirstPoint);
		
		double[] minDistSquared = new double[numPoints];
		
		// Starting weights: squared distance from each row to the centre of the data.
		for (int i = 0; i < numPoints; i++) {
			double d = getPrototypeDistance(numericFirstPoint, categoricalFirstPoint, numericMatrix[i], categoricalMatrix[i], this.meanOfStandardDeviation, gamma);
			minDistSquared[i] = d * d;
		}
		
		RandomGenerator random = new JDKRandomGenerator();

		// Both lists grow together, so the two size tests always agree.
		while (this.kmeansPlusPlusNumericCentroids.size() < initialClusterCount
				&& this.kmeansPlusPlusCategoricalCentroids.size() < initialClusterCount) {
			double distSqSum = 0;
			
			// A row counts as chosen only when its numeric part and its categorical part are each
			// found among the seeds; chosen rows add no weight to the draw.
			for (int i = 0; i < numPoints; i++) {
				if(!containsArray(kmeansPlusPlusNumericCentroids, numericMatrix[i]) ||
						 !containsArray(kmeansPlusPlusCategoricalCentroids, categoricalMatrix[i])) {
					distSqSum += minDistSquared[i];
				}
			}
			
			random.setSeed(1);
			// r is a fixed fraction of the total weight; walking the candidates and adding their
			// weights, the first row whose running sum reaches r is picked. E.g. weights 1, 3, 6
			// and r = 4.5 pick the third row, as 1 + 3 = 4 falls short and 4 + 6 = 10 reaches it.
			double r = random.nextDouble() * distSqSum;
			int nextPointIndex = -1;
			double sum = 0;
			for (int i = 0; i < numPoints; i++) {
				if(containsArray(kmeansPlusPlusNumericCentroids, numericMatrix[i]) && 
						containsArray(kmeansPlusPlusCategoricalCentroids, categoricalMatrix[i])) {
					continue;
				}
				sum += minDistSquared[i];
				if (sum >= r) {
					nextPointIndex = i;
					break;
				}
			}
			if (nextPointIndex == -1) {
				// Fall back to the last point that is not yet a centroid
				for (int i = numPoints - 1; i >= 0; i--) {
					if(!containsArray(kmeansPlusPlusNumericCentroids, numericMatrix[i]) ||
							 !containsArray(kmeansPlusPlusCategoricalCentroids, categoricalMatrix[i])) {
						nextPointIndex = i;
						break;
					}
				}
			}
			if (nextPointIndex >= 0) {
				double[] numericalPoint = numericMatrix[nextPointIndex];
				String[] categoricalPoint = categoricalMatrix[nextPointIndex];
				this.kmeansPlusPlusNumericCentroids.add(numericalPoint);
				this.kmeansPlusPlusCategoricalCentroids.add(categoricalPoint);
				// Weights are refreshed only when another seed is still needed; each candidate
				// keeps the smaller of its old weight and its squared distance to the new seed.
				if (this.kmeansPlusPlusNumericCentroids.size() < initialClusterCount
						&& this.kmeansPlusPlusCategoricalCentroids.size() < initialClusterCount) {
					for (int j = 0; j < numPoints; j++) {
						// Rows that the draw above still counts as candidates get their distance
						// updated; rows already chosen keep their old weight but are skipped by
						// the draw above.
						if(!containsArray(kmeansPlusPlusNumericCentroids, numericMatrix[j]) ||
								!containsArray(kmeansPlusPlusCategoricalCentroids, categoricalMatrix[j])) {
						double d = getPrototypeDistance(numericalPoint, categoricalPoint, numericMatrix[j],
								categoricalMatrix[j], this.meanOfStandardDeviation, gamma);
						double distSquared = d * d;
						if (distSquared < minDistSquared[j]) {
							minDistSquared[j] = distSquared;
						}
						}
					}
				}
			} else {
				// No candidate point left to become a centroid
				break;
			}
		}
    }
    
    /**
     * Linear search by element-wise equality, so a different array holding the same values counts
     * as present; cost grows with list size times row length.
     */
    public  static boolean containsArray(List<double[]> listOfArrays, double[] arrayToCheck) {
    	for (double[] array : listOfArrays) {
            if (Arrays.equals(array, arrayToCheck)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Same search for categorical rows; Arrays.equals compares elements with equals and treats two
     * nulls as equal.
     */
    public static boolean containsArray(List<String[]> listOfArrays, String[] arrayToCheck) {
    	for (String[] array : listOfArrays) {
            if (Arrays.equals(array, arrayToCheck)) {
                return true;
            }
        }
        return false;
    }
 }
