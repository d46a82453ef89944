package zml.lib.clustering.kprototypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.random.JDKRandomGenerator;
import org.apache.commons.math3.random.RandomGenerator;
import org.apache.commons.math3.util.FastMath;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.scaler.minmax.MinMaxScaler;
import zml.lib.statistics.BasicStatistics;
import zml.lib.utils.common.DecimalFormatUtils;

/**
 * KPrototypes Clustering Algorithm for Clustering the Mixed Data Points.
 *
 */
public class KPrototypes {

	/*- tolerance limit during cluster assignment */
	private static final double SD_TOLERANCE = 2;
	private static final double SD_TOLERANCE_INITIAL = 1.5;
	private static final double ZERO_SD_ERROR = 0.3;
	private static final int INITIAL_BATCH_SIZE = 20;

	/*- maximum attempts to pick an unused data point as the new centroid of an empty cluster */
	private static int maxIterationsForEmptyClusters = 50;

	/*-
	 * Routine getClusters(): clusters the mixed data points based on the k-prototypes algorithm.
	 * exceptions occur during invocation of this function are listed below.
	 * 
	 * INPUT_DATA_INVALID
	 * INPUT_DATA_INSUFFICIENT
	 * 
	 * @param dataMatrix : the mixed data.
	 * 
	 * @param numericalIndices : indices of the numerical data in the data matrix.
	 * 
	 * @param categoricalIndices : indices of the categorical data in the data matrix.
	 * 
	 * @param clustersCount : user-specified count of clusters for the given data. If null, the program determines the count.
	 * 
	 * @param gamma : weightage provided by user to control influence of categorical data in clustering.
	 * 
	 * @param chIndexBasedOptimalK : (relevant only if clustersCount is null) boolean value to allow the program to determine the optimal k value by increasing k while the clustering cost decreases.
	 * 
	 * @param kMax : maximum k value tested when determining the optimal cluster count.
	 * 
	 * @return : Instance of KPrototypesResult with the information of clustering data.
	 * 
	 * @throws ZMLException
	 */
	public KPrototypesResult getClusters(String[][] dataMatrix, 
			int[] numericalIndices, 
			int[] categoricalIndices, 
			Integer clustersCount, 
			Double gamma, 
			Boolean chIndexBasedOptimalK, 
			Integer kMax
			) throws ZMLException {

		/*-----------------------Validation---------------------------*/
		/*- null data matrix. exception. */
		if (dataMatrix == null) {
			// A null matrix is rejected before anything reads its length.
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, 
					"Input data cannot be null");
		}

		/*- empty data matrix. exception. */
		if (dataMatrix.length == 0) {
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, 
					"Input data cannot be empty");
		}
		// A null count means the count is chosen automatically; any given count must be 2 or more.
		if(clustersCount != null && clustersCount <= 1) {
			throw new ZMLException(2600,"clustersCount  must be positive and must be at least 2!");
		}

		// Gamma, when given, must lie in [0.1, 2]. Null makes the categorical weight the mean
		// standard deviation from Preprocess.
		if(gamma != null && ( gamma > 2 || gamma < .10 )) {
			throw new ZMLException(2608 ,"Gamma value can neither be greater than 2 nor lesser than 0.1! Acceptable range : (0.1 to 2.0)");
		}

		ArrayList<MixedCluster> clusters = new ArrayList<>();
		ArrayList<String> listOfCentroids = new ArrayList<>();
		RandomGenerator random = new JDKRandomGenerator();

		/*- Pre-process the data matrix. */
		Preprocess preprocess    = new Preprocess(dataMatrix, numericalIndices, categoricalIndices);
		String[][] dataMatrixPerData = preprocess.getDataMatrixPerData();
		int population = preprocess.getPopulation();
		// kMax cannot exceed the population, because the k search takes up to kMax initial
		// centroids, one per data point.
		if( kMax != null && kMax > population ) {
			throw new ZMLException(2609 ,"kMax must be less than given population !");
		}
		if(chIndexBasedOptimalK == null) {
			chIndexBasedOptimalK = false;
		}
		if(kMax == null) {
			kMax = 25;
		}
		//incremental clustering: the cluster count is determined while the points are assigned
		if(clustersCount == null && !chIndexBasedOptimalK) {
			int currentSample = 0;
			int initialBatch = 0;
			int clusterCount = 0;
			double tolerance = 0;
			double newMean = 0;
			double sd = 0;
			ArrayList<Integer> possibleCluster = new ArrayList<>();
			ArrayList<Double> distances = new ArrayList<>();
			int initialIndex = preprocess.getInitialCentroids()[0];
			MixedCluster initialCluster = new MixedCluster(dataMatrixPerData[initialIndex]);
			initialCluster.setIndices(new HashSet<Integer>());
			// The first cluster's statistics start from the distance between its seed and the
			// nearest other data point.
			clusters.add(updateStatistics(initialCluster, dataMatrixPerData[initialIndex], preprocess, gamma));

			for(int eachPoint = 0; eachPoint < population; eachPoint++) {
				tolerance = 0;
				// The first 20% of points use the tighter tolerance of 1.5 standard deviations.
				// For example, with 50 points, points 0 to 9 use 1.5 and the rest use 2.
				initialBatch = ((population * INITIAL_BATCH_SIZE) / 100);
				if(eachPoint < initialBatch) {
					tolerance = SD_TOLERANCE_INITIAL;
				}else {
					tolerance = SD_TOLERANCE;
				}
				newMean = 0;
				possibleCluster = new ArrayList<>();
				distances = new ArrayList<>();
				clusterCount = 0;
				for(MixedCluster eachCluster : clusters) {
					newMean = 0;
					// The count includes the candidate point, so newMean is the cluster's mean
					// distance as if this point were added.
					currentSample = eachCluster.getIndices() == null ? 1 : eachCluster.getIndices().size() + 1 ;

					newMean = ((((currentSample - 1) * eachCluster.getBstatistics().getMean())
							+ getPrototypeDistance(dataMatrixPerData[eachPoint], eachCluster.getCentroid(), preprocess.getMeanOfStandardDeviation(), preprocess.getNumericalIndices(), preprocess.getCategoricalIndices(), gamma) ) / currentSample);

					// A cluster with zero spread, such as one built from a single distance, uses
					// 30% of its mean as the spread, so it can still accept points.
					sd = eachCluster.getBstatistics().getStandardDeviation() == 0 ? ZERO_SD_ERROR * eachCluster.getBstatistics().getMean() : eachCluster.getBstatistics().getStandardDeviation();

					// A cluster is a candidate when adding the point keeps its mean distance below
					// mean + tolerance * sd.
					if(newMean < (tolerance * sd) + eachCluster.getBstatistics().getMean() || newMean < eachCluster.getBstatistics().getMean()-(tolerance * sd)) {

						// The candidate's position in clusters is recorded, so clusterCount must
						// advance for every cluster, matched or not.
						possibleCluster.add(clusterCount);
						distances.add(newMean - eachCluster.getBstatistics().getMean());
					}
					clusterCount++;

				}
				HashSet<Integer> newIndex = null;
				MixedCluster targetCluster = null;
				BasicStatistics basicStatistics = null;
				
				// If no cluster accepts the point, the point seeds a new cluster containing only
				// itself.
				if(possibleCluster.isEmpty()) {
					targetCluster = new MixedCluster(dataMatrixPerData[eachPoint]);
					HashSet<Integer> members = new HashSet<>();
					members.add(eachPoint);
					targetCluster.setIndices(members);
					clusters.add(updateStatistics(targetCluster , dataMatrixPerData[eachPoint], preprocess, gamma ));
				} else {

					if(possibleCluster.size() == 1)
						targetCluster =  clusters.get(possibleCluster.get(0));

					if(possibleCluster.size() > 1) {
						// With several candidates, the point goes to the one whose mean distance
						// rises least.
						targetCluster = clusters.get(possibleCluster.get(distances.indexOf(Collections.min(distances))));
					}
					newIndex = targetCluster.getIndices();
					newIndex.add(eachPoint);
					currentSample = newIndex.size();
					basicStatistics = targetCluster.getBstatistics();
					// Spread statistics use the range-scaled density distance, whereas acceptance
					// uses the prototype distance.
					basicStatistics.updateStatistics(getDensityBasedDistance(dataMatrixPerData[eachPoint], targetCluster.getCentroid(), preprocess.getMinMax(), numericalIndices, categoricalIndices));
					targetCluster.setIndices(newIndex);
					targetCluster.setBstatistics(basicStatistics);
					// The centroid is recomputed from every member after each addition, so later
					// points are compared against the updated centroid.
					targetCluster.setCentroid(getUpdatedCentroid(newIndex, dataMatrixPerData, numericalIndices, categoricalIndices));

				}
			}//for ends

			clustersCount = clusters.size();
		}

		//k is increased from 2 while the total clustering cost keeps decreasing
		if(clustersCount == null && chIndexBasedOptimalK) {

			ArrayList<Double> chValues = new ArrayList<>();
			double minValue = Double.MAX_VALUE;
			double cost = 0;
			String[] newCentroid = null;
			boolean emptyCluster= false;
			boolean contains = true;
			int index = 0;
			int changes = 0;
			int minIndex = 0;
			String centroid = null;
			// Iteration n tests k = n + 2, using the first k initial centroids from Preprocess.
			for( int eachIterations=0; eachIterations<=kMax-2; eachIterations++) {
				clusters = new ArrayList<>();
				for(int eachCluster = 0; eachCluster<eachIterations+2; eachCluster++) {
					 centroid = "";
					MixedCluster initialCluster = new MixedCluster(dataMatrixPerData[preprocess.getInitialCentroids()[eachCluster]]);
					initialCluster.setIndices(new HashSet<Integer>());
					centroid = String.join(",", dataMatrix[preprocess.getInitialCentroids()[eachCluster]]);
					listOfCentroids.add(centroid);
					clusters.add(updateStatistics(initialCluster, dataMatrixPerData[preprocess.getInitialCentroids()[eachCluster]], preprocess, gamma));
				}

				int[] assignments = new int[population];
				assignPointsToCluster(clusters, assignments, preprocess, gamma);


				// Lloyd-style refinement: recompute centroids, then reassign. It stops once no
				// point moves and no cluster was reseeded.
				for(int eachIteration = 0; eachIteration < Integer.MAX_VALUE; eachIteration++) {
					ArrayList<MixedCluster> newClusters = new ArrayList<>();
					emptyCluster= false;	
					for(MixedCluster eachCluster : clusters) {
						centroid ="";
						newCentroid = null;
						index = 0;
						// An emptied cluster is reseeded with a random data point whose raw row
						// has not yet been used as a centroid.
						if(eachCluster.getIndices().isEmpty()) { 
							contains = true;
							int count = 0;
							while(contains) {
								index = random.nextInt(population);
								centroid = String.join(",", dataMatrix[index]);
								if(!listOfCentroids.contains(centroid)) {
									contains = false;
								}
								count++;
								// After 51 draws with no unused row, the cluster gets no centroid
								// and is left out of newClusters, so k shrinks by one.
								if(count > maxIterationsForEmptyClusters) {
									break;
								}
							}
							if(!contains) {
								newCentroid = dataMatrixPerData[index];
								centroid = String.join(",", dataMatrix[index]);
								listOfCentroids.add(centroid);
								// A reseed forces another pass even when no assignment changed.
								emptyCluster=true;
							}

						}else {
							newCentroid = getUpdatedCentroid(eachCluster.getIndices(), dataMatrixPerData, numericalIndices, categoricalIndices);
						}

						if(newCentroid != null) {
							newClusters.add(new MixedCluster(newCentroid).setIndices(new HashSet<Integer>()));
						}
					}	
					changes = assignPointsToCluster(newClusters, assignments, preprocess, gamma);				
					clusters = newClusters;
					if(changes == 0 && !emptyCluster) {
						break;
					}
				}
				cost = getCost(clusters, preprocess, gamma);				
				// An infinite cost ends the search and keeps the best k found so far.
				if(Double.isInfinite(cost)) {
					break;
				}
				chValues.add(cost);
				// The search stops at the first k whose cost is not lower than the previous one.
				// minIndex holds the k with the lowest cost.
				if(cost < minValue) {
					minValue = cost;
					minIndex = eachIterations+2;
				}else {
					break;
				}
			}//for ends
			clustersCount = minIndex;
		}

		// The final clustering always restarts from the first clustersCount initial centroids,
		// whichever mode chose the count.
		clusters = new ArrayList<>();
		for(int eachCluster = 0; eachCluster<clustersCount; eachCluster++) {
			String centroid = "";
			MixedCluster initialCluster = new MixedCluster(dataMatrixPerData[preprocess.getInitialCentroids()[eachCluster]]);
			initialCluster.setIndices(new HashSet<Integer>());
			centroid = String.join(",", dataMatrix[preprocess.getInitialCentroids()[eachCluster]]);
			listOfCentroids.add(centroid);
			clusters.add(updateStatistics(initialCluster, dataMatrixPerData[preprocess.getInitialCentroids()[eachCluster]], preprocess, gamma));
		}
		
		// Assignments start at 0, so the first pass counts every point that is not nearest to
		// cluster 0 as a change.
		int[] assignments = new int[population];
		assignPointsToCluster(clusters, assignments, preprocess, gamma);
		
		
		ArrayList<MixedCluster> newClusters = new ArrayList<>();
		boolean emptyCluster= false;	
		boolean contains = true;
		String[] newCentroid = null;
		int index = 0;
		String centroid = "";
		int count = 0;
		int changes = 0;
		for(int eachIteration = 0; eachIteration < Integer.MAX_VALUE; eachIteration++) {
			newClusters = new ArrayList<>();
			emptyCluster= false;	
			centroid = "";
			for(MixedCluster eachCluster : clusters) {
				newCentroid = null;
				index = 0;
				if(eachCluster.getIndices().isEmpty()) { 
					contains = true;
					count = 0;
					while(contains) {
						index = random.nextInt(population);
						centroid = String.join(",", dataMatrix[index]);
						if(!listOfCentroids.contains(centroid)) {
							contains = false;
						}
						count++;
						if(count > maxIterationsForEmptyClusters) {
							break;
						}
					}
					if(!contains) {
						newCentroid = dataMatrixPerData[index];
						centroid = String.join(",", dataMatrix[index]);
						listOfCentroids.add(centroid);
						emptyCluster=true;
					}

				}else {
					newCentroid = getUpdatedCentroid(eachCluster.getIndices(), dataMatrixPerData, numericalIndices, categoricalIndices);
				}

				if(newCentroid != null) {
					newClusters.add(new MixedCluster(newCentroid).setIndices(new HashSet<Integer>()));
				}
			}	
			changes = assignPointsToCluster(newClusters, assignments, preprocess, gamma);				
			clusters = newClusters;
			if(changes == 0 && !emptyCluster) {
				break;
			}
		}
		// Metrics are computed on the normalized centroids, before they are converted back to
		// original units.
		PerformanceMetrics performanceIndicators = new PerformanceMetrics(clusters, preprocess);
		clusters = getNonNormalizedCentroids(clusters, preprocess.getMinMax(), numericalIndices);

		return new KPrototypesResult()
				.setCluster(clusters)
				.setClusterIndexWrtData(assignments)
				.setSilhouetteScore(performanceIndicators.getSilhouetteCoefficient())
				.setChIndex(performanceIndicators.getCalinkskiHarabaszIndex())
				.setDbIndex(performanceIndicators.getDaviesBouldinIndex())
				.setPurity(performanceIndicators.getPurity())
				.setPurityPercentagePercluster(performanceIndicators.getPurityPercentagePerCluster());

	}

	/**
	 * Method: assignPointsToCluster - Routine to assign the points to the cluster
	 * 
	 * @return number of points whose cluster assignment changed
	 */
	protected int assignPointsToCluster(ArrayList<MixedCluster> clusters, int[] assignment, Preprocess preprocess, Double gamma) {
		int alterations = 0;
		int minIndex = 0;
		int index  = 0;
		double min = 0;
		double distance = 0;
		for (int eachPoint = 0; eachPoint<preprocess.getPopulation(); eachPoint ++) {
			min = Double.MAX_VALUE;
			minIndex = 0;
			index = 0;
			for(MixedCluster eachCluster : clusters) {
				distance = 0;
				distance = getPrototypeDistance(preprocess.getDataMatrixPerData()[eachPoint], 
						eachCluster.getCentroid(), 
						preprocess.getMeanOfStandardDeviation(), 
						preprocess.getNumericalIndices(), 
						preprocess.getCategoricalIndices(), 
						gamma);

				if(distance < min) {
					min = distance;
					minIndex = index;
				}
				index++;
			}

			// Each change is counted against the previous contents of assignment, which is updated
			// in place.
			if(minIndex!=assignment[eachPoint]) {
				alterations++;
			}
			clusters.get(minIndex).getIndices().add(eachPoint);
			assignment[eachPoint] = minIndex;				
		}
		return alterations;
	}


	/**
	 * Computes the centroid of the given points: the mean for numerical attributes
	 * and the most frequent value for categorical attributes.
	 */
	protected String[] getUpdatedCentroid(HashSet<Integer> indices, String[][] dataMatrix, int numericalIndices[], int categoricalIndices[] ) {
		String[] updatedCentroid = new String[dataMatrix[0].length];
		double[] numericCentroid = new double[numericalIndices.length];
		int count = 0;
		for(Integer forEachIndex : indices) {
			count = 0;
			for(int forEachNumericalIndex : numericalIndices) {
				numericCentroid[count++] += Double.parseDouble(dataMatrix[forEachIndex][forEachNumericalIndex]);
			}
		}

		count = 0;
		for(int forEachNumericalIndex : numericalIndices) {
			updatedCentroid[forEachNumericalIndex] = String.valueOf(numericCentroid[count++] / indices.size());
		}
		ArrayList<String> values = new ArrayList<>();
		for(int eachCategoricalIndex : categoricalIndices) {
			values = new ArrayList<>();
			for(Integer eachIndex : indices) {
				values.add(dataMatrix[eachIndex][eachCategoricalIndex]);
			}
			Collections.sort(values);
			Map<String,Long> occurrences = values.stream().collect(Collectors.groupingBy(w -> w, Collectors.counting()));
			// The category with the highest count becomes the centroid value for that attribute.
			updatedCentroid[eachCategoricalIndex] = Collections.max(occurrences.entrySet(), Map.Entry.comparingByValue()).getKey();
		}
		return updatedCentroid;
	}

	/**
	 * Initializes the statistics of the cluster with the distance from the centroid to its nearest other data point.
	 */
	private MixedCluster updateStatistics(MixedCluster cluster , String[] initialCentroid,
			Preprocess preprocess, Double gamma) throws ZMLException {
		double minDistance = getDistance(initialCentroid, preprocess, gamma);
		BasicStatistics bStatistics = new BasicStatistics(new double[] {minDistance});
		cluster.setBstatistics(bStatistics);
		return cluster;
	}

	/**
	 * Smallest prototype distance from the given point to any different data point, ignoring distances of 0 and 1.
	 */
	private double getDistance(String[] data, Preprocess preprocess, Double gamma) {
		double[] distance = new double[preprocess.getPopulation()];
		double minDistance = Double.MAX_VALUE;
		for(int eachData=0; eachData<preprocess.getPopulation(); eachData++) {
			if(Arrays.equals(data, preprocess.getDataMatrixPerData()[eachData])) {
				distance[eachData] = Double.MAX_VALUE;
			}else {
				distance[eachData] = getPrototypeDistance(preprocess.getDataMatrixPerData()[eachData], 
						data, 
						preprocess.getMeanOfStandardDeviation(), 
						preprocess.getNumericalIndices(), 
						preprocess.getCategoricalIndices(), 
						gamma);
			}
			if(distance[eachData] < minDistance && distance[eachData] != 1 && distance[eachData] != 0) {
				minDistance = distance[eachData];
			}
		}
		return minDistance;
	}


	/**
	 * Routine getPrototypeDistance() - To get the distance between two mixed data points.
	 * 
	 * The distance between two mixed data points is calculated as the sum of the euclidean distance 
	 * between the numeric values of the two data points and the weighted fraction of mismatches in the categorical values.
	 * The mismatch measure takes zero if two values are the same and one if the values differ. 
	 * 
	 * @param dataPoint : mixed data point i.
	 * 
	 * @param centroid : mixed data point j.
	 * 
	 * @param meanOfStandardDeviation : weight of the categorical distance when gamma is null.
	 * 
	 * @param numericalIndices : numerical data indices
	 * 
	 * @param categoricalIndices : categorical data indices
	 * 
	 * @param gamma : weightage given by user to control the influence of categorical data.
	 * 
	 * @return : distance between the mixed data points.
	 */
	public double getPrototypeDistance(String[] dataPoint, String[] centroid, double meanOfStandardDeviation, 
			int[] numericalIndices, int[] categoricalIndices, Double gamma) {

		double numericalDistance = 0;
		double categoricalDistance = 0;

		/*- Distance between the numerical values of the mixed data points are calulated here. */
		numericalDistance = getNumericalDistance(dataPoint, centroid, numericalIndices);

		/*- Distance between the categorical data points are calulated by as shown below. */
		for(int eachCategorical : categoricalIndices) {
			if(!dataPoint[eachCategorical].equals(centroid[eachCategorical])) {
				categoricalDistance += 1;
			}
		}

		// The mismatch count is divided by the number of categorical attributes, so this term lies
		// between 0 and 1 before weighting.
		categoricalDistance =  categoricalDistance / categoricalIndices.length;
		/*- if the user does not give any weightage for the categorical data, then the mean of standard deviation is multiplied with the distance. */
		if(gamma == null) {
			return (numericalDistance + (meanOfStandardDeviation * categoricalDistance));
		}else {
			return (numericalDistance + (gamma * categoricalDistance)); 
		}
	}


	/**
	 * Routine getNumericalDistance() - To get the distance between two mixed data points.
	 * The distance is calculated only for the numerical attributes.
	 * 
	 * @param dataPoint : mixed data point i.
	 * 
	 * @param centroid : mixed data point j.
	 * 
	 * @param numericalIndices : numerical data indices
	 * 
	 * @return : numerical distance between the data points.
	 */
	protected double getNumericalDistance(String[] dataPoint, String[] centroid, int[] numericalIndices) {

		double numericalDistance = 0;
		double dp = 0;
		for(int eachNumerical : numericalIndices) {
			dp  = Double.parseDouble(dataPoint[eachNumerical]) - Double.parseDouble(centroid[eachNumerical]);
			numericalDistance += (dp * dp) ;
		}
		numericalDistance = FastMath.sqrt(numericalDistance);
		return  numericalDistance;
	}

	/**
	 * Method: getNonNormalizedCentroids - To get original centroids by de-normalizing the centroid values
	 * 
	 * @param clusters :clusters formed during clustering process i.e. the clusters with normalized centroid values.
	 * 
	 * @param minMax : min-max scalers of the numerical attributes, used to get original centroids from the normalised values.
	 * 
	 * @return : clusters with original centroids i.e. non-normalized
	 */
	protected ArrayList<MixedCluster> getNonNormalizedCentroids(ArrayList<MixedCluster> clusters, ArrayList<MinMaxScaler> minMax, int[] numericalIndices) {
		int count = 0;
		double range = 0;
		String[] centroid = null;
		for(MixedCluster eachCluster : clusters) {
			centroid = eachCluster.getCentroid();
			count = 0;
			for(int numericIndex : numericalIndices) {
				range = minMax.get(count).getMax() - minMax.get(count).getMin();
				// With zero range the scaled formula below yields min, which overwrites this
				// assignment.
				if(range == 0) {
					centroid[numericIndex] = String.valueOf(minMax.get(count).getMax());
				}
				// count advances only here, so minMax must list the scalers in the same order as
				// numericalIndices.
				centroid[numericIndex] = String.valueOf(DecimalFormatUtils.twoDecimalFormat((Double.parseDouble(centroid[numericIndex]) * range) + minMax.get(count++).getMin()));
			}
			eachCluster.setCentroid(centroid);
		}
		return clusters;
	}


	/**
	 *  Routine getDensityBasedDistance(): to calculate the distance between the given mixed data points based on a density function.
	 *  
	 *  Numerical differences are taken by their size, divided by the range of the attribute and
	 *  summed, equal values adding nothing even when the range is zero, and each categorical
	 *  mismatch adds one.
	 *  
	 * @param dataPointI : mixed data point i.
	 * 
	 * @param dataPointJ : mixed data point j.
	 * 
	 * @param minMaxNumerical : min-max scalers of the numerical attributes
	 * 
	 * @param numericalIndices : numerical data indices
	 * 
	 * @param categoricalIndices : categorical data indices
	 * 
	 * @return : Distance between the data points.
	 */
	protected double getDensityBasedDistance(String[] dataPointI, String[] dataPointJ, 
			ArrayList<MinMaxScaler> minMaxNumerical, int[] numericalIndices, int[] categoricalIndices) {
		double numericalDistance = 0;
		double categoricalDistance = 0;
		double dp = 0;
		int count = 0;

		for(int eachNumerical : numericalIndices) {
			dp = Math.abs(Double.parseDouble(dataPointI[eachNumerical]) - Double.parseDouble(dataPointJ[eachNumerical]));			
			numericalDistance += (dp == 0 ? 0 : dp / (minMaxNumerical.get(count).getMax() - minMaxNumerical.get(count).getMin()));
			count++;
		}

		for(int eachCategorical : categoricalIndices) {
			if(!dataPointI[eachCategorical].equals(dataPointJ[eachCategorical])) {
				categoricalDistance += 1;
			}
		}

		return numericalDistance + categoricalDistance;
	}

	/**
	 * Routine getCost(): get the total prototype distance of all points to their cluster centroids.
	 * 
	 * @param clusters : resultant clusters.
	 * 
	 * @param preprocess: preprocessed data
	 * 
	 * @return : clustering cost.
	 */
	protected double getCost(ArrayList<MixedCluster> clusters, Preprocess preprocess, Double gamma) {
		double cost = 0;
		HashSet<Integer> indices;
		for(MixedCluster eachCluster : clusters) {
			indices = eachCluster.getIndices();	
			for(Integer eachIndex : indices) {
				cost += getPrototypeDistance(preprocess.getDataMatrixPerData()[eachIndex], 
						eachCluster.getCentroid(), 
						preprocess.getMeanOfStandardDeviation(), 
						preprocess.getNumericalIndices(), 
						preprocess.getCategoricalIndices(), 
						gamma);
			}
		}
		return cost;
	}
}
