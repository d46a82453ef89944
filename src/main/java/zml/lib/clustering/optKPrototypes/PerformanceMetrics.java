package zml.lib.clustering.optKPrototypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.math3.distribution.FDistribution;

/**
 * Computes cluster quality scores in the constructor for the chosen indicator. Only the fields of
 * that indicator are filled; the rest keep their defaults.
 */
public class PerformanceMetrics {
	protected static double significanLevel = 0.05;
	ArrayList<MixedCluster> clusters = null;
	double[] fStatistics = null;
	double[] groupMean = null;
	double[] purityPercentagePerCluster = null;
	double[] ssWithinAllClusters = null;
	double[] ssBetweenAllClusters = null;
	double[] pValue = null;
	double calinkskiHarabaszIndex = 0.0;
	double daviesBouldinIndex = 0.0;
	double consolidatedFstatistics = 0.0;
	double consolidatedPvalue = 0.0;
	double fCritical = 0.0;
	/**
	 * -2 lies outside the valid range, so it marks a silhouette that was not computed.
	 */
	double silhouetteCoefficient = -2;
	double purity = 0.0;
	double consolidatedSSBetween = 0.0;
	double consolidatedSSWithin = 0.0;
	FDistribution dist = null;


	public enum PerformanceIndicator{
		CHINDEX,
		DBINDEX,
		SILHOUETTE_COEFFICIENT,
		CHINDEX_DBINDEX_PURITY
	}


	public PerformanceMetrics(ArrayList<MixedCluster> clusters, double[][] numericDataMatrix,
			String[][] categoricalDataMatrix,  double[] numericCenter, PerformanceIndicator performanceIndicator ) {
		
		int totalClusters = clusters.size();
		// Reads row 0, so the categorical matrix must have at least one row even for indicators
		// that ignore it.
		int categoricalFeatures = categoricalDataMatrix[0].length;
		int population = numericDataMatrix.length;
		// With one cluster this is 0, so the CH division gives infinity or NaN.
		int dfBetweenClusters = totalClusters - 1;
		int dfWithinClusters = population - totalClusters;
		String[][] categoricalMatrix = null;
		double [] withinClusterDistance = new double[clusters.size()];
		purityPercentagePerCluster = new double[clusters.size()];
		
		int clusterCount = 0;
		int otherPoint = 0;
		int eachClusterCount =0;
		double ssBetweenCH = 0.0;
		double ssWithinCH = 0.0;
		double result = 0.0;
		HashSet<Integer> memberIndex = null;

		switch (performanceIndicator) {
		case CHINDEX:
			
			
			for(MixedCluster eachCluster : clusters) {
				for(Integer eachPointIndex : eachCluster.getIndices()) {

				// Within-cluster sum: the member-to-centroid distances added up, not averaged.
				withinClusterDistance[clusterCount] += OptKPrototypes.getNumericalDistance(numericDataMatrix[eachPointIndex], eachCluster.getNumericCentroid());
			}
				// Between sum is weighted by cluster size, e.g. a distance of 2.0 over 5 members
				// adds 10.0.
				ssBetweenCH += OptKPrototypes.getNumericalDistance(eachCluster.getNumericCentroid(), numericCenter) *eachCluster.getIndices().size();
				ssWithinCH += withinClusterDistance[clusterCount++] ;
			}
			
			double num = (ssBetweenCH / dfBetweenClusters);
			double denom = (ssWithinCH / dfWithinClusters);
			calinkskiHarabaszIndex = num/denom;
			break;
		case DBINDEX:
			
			for (MixedCluster eachCluster : clusters) {
				memberIndex = eachCluster.getIndices();
				for (Integer eachPointIndex : eachCluster.getIndices()) {
					withinClusterDistance[clusterCount] += OptKPrototypes.getNumericalDistance(numericDataMatrix[eachPointIndex], eachCluster.getNumericCentroid());
				}
				// Turns the sum into the mean scatter per cluster; an empty cluster gives NaN.
				withinClusterDistance[clusterCount++] /= memberIndex.size();
			}
			
			for (int cluster = 0; cluster < totalClusters; cluster++) {
				double max = Double.NEGATIVE_INFINITY;
			    for (int otherCluster = 0; otherCluster < totalClusters; otherCluster++) {
			        if (cluster != otherCluster) {
			        	// DB ratio: (scatter i + scatter j) / centroid distance. Equal centroids
			        	// give infinity.
			        	double val = (withinClusterDistance[cluster] + withinClusterDistance[otherCluster])
								/ OptKPrototypes.getNumericalDistance(clusters.get(cluster).getNumericCentroid(),
										clusters.get(otherCluster).getNumericCentroid());
						
			        	// With one cluster no pair exists, so max stays negative infinity.
			        	if(val > max)
			        		max = val;
			        }

			    }
			    result += max;
			}
			
			daviesBouldinIndex =  result/totalClusters;
			break;
			
		case SILHOUETTE_COEFFICIENT:
			
			// Count the score for each cluster and then divide by total number of Clusters
			// In the loop calculate the average distance to this clusters points  a and the other cluster b and divide b-a / max(b,a)
			// Get the nearest cluster and calculate the average distance from the current data point.
			silhouetteCoefficient = 0.0;
			
			ArrayList<double[]> centroids= new ArrayList<double[]>();
            
            this.clusters = clusters;
            for (MixedCluster eachCluster : this.clusters) {
            	centroids.add(eachCluster.getNumericCentroid());
            }
            
			for (MixedCluster eachCluster : this.clusters) {
				memberIndex = eachCluster.getIndices();
				double clusterMean = 0.0;
				int point = 0;

				for (Integer eachPointIndex : memberIndex) {
					double a = 0.0;
					double b = 0.0;
					otherPoint = 0;
					
					withinClusterDistance[eachClusterCount] += OptKPrototypes.getNumericalDistance(numericDataMatrix[eachPointIndex], eachCluster.getNumericCentroid());
				// The point position is compared with otherPoint so the point is not paired with
				// itself, and a is the mean over the other members.
				for(Integer otherPointIndex : memberIndex) {
					if(point != otherPoint) {
							a += OptKPrototypes.getNumericalDistance(numericDataMatrix[eachPointIndex], numericDataMatrix[otherPointIndex]);
				}
				
						otherPoint++;
			}
				
					a /= memberIndex.size() - 1;
					if (totalClusters == 1) {
						b = 0;
					} else {

						// Finds the nearest other centroid by distance to the point, not by
						// average distance to its members.
						double[] closestCluster = getNearestCluster(clusters, numericDataMatrix[eachPointIndex], eachCluster.getNumericCentroid());
						// indexOf compares by reference, which works because getNearestCluster
						// returns the same array object stored in centroids.
						HashSet<Integer> neighbourMembers = clusters.get(centroids.indexOf(closestCluster)).getIndices();
						for (Integer neighbourPoints : neighbourMembers) {
							b += OptKPrototypes.getNumericalDistance(numericDataMatrix[eachPointIndex], numericDataMatrix[neighbourPoints]);
						}
						b /= neighbourMembers.size();
					}
					// With one cluster b is 0, so each point scores -1, or NaN when a is also 0; a
					// point alone in its cluster scores 0.
					double silhouetteForEachPoint = memberIndex.size() == 1 ? 0 : (b - a) / Math.max(b, a);
					clusterMean += silhouetteForEachPoint;
					point++;
				}
				clusterMean /= memberIndex.size();
				silhouetteCoefficient += clusterMean;
			}
			silhouetteCoefficient /= clusters.size();

			break;
		case CHINDEX_DBINDEX_PURITY:
			int categoricalIndex = 0;
			for(MixedCluster eachCluster : clusters) {
				categoricalIndex = 0;
				memberIndex = eachCluster.getIndices();
				// One spare row is allocated; the guard below and the join loop only touch the
				// first size rows.
				categoricalMatrix = new String[memberIndex.size() + 1][categoricalFeatures];
				for(Integer eachPointIndex : eachCluster.getIndices()) {
					withinClusterDistance[clusterCount] += OptKPrototypes.getNumericalDistance(numericDataMatrix[eachPointIndex], eachCluster.getNumericCentroid());
					int count = 0;
					
					// logic for categorical purity calculation
					for (int eachIndex = 0; eachIndex < categoricalFeatures; eachIndex++) {
						if (categoricalIndex < memberIndex.size()) {
							categoricalMatrix[categoricalIndex][count++] = categoricalDataMatrix[eachPointIndex][eachIndex];
						}
					}
					categoricalIndex++;
				}
				
				
				// Logic of CH Index
				ssBetweenCH += OptKPrototypes.getNumericalDistance(eachCluster.getNumericCentroid(), numericCenter) *eachCluster.getIndices().size();
				ssWithinCH += withinClusterDistance[clusterCount] ;
				
				// logic of DB INdex
				withinClusterDistance[clusterCount] /= memberIndex.size();
				
				
				// Logic of CategoricalPurity
				WordCounter: {
					ArrayList<String> values = new ArrayList<String>();

					
					
					for (int eachIndex = 0; eachIndex < memberIndex.size(); eachIndex++) {
						// A member's categorical values are joined into one key, so purity counts
						// whole value combinations, not single features.
						values.add(String.join(",", categoricalMatrix[eachIndex]));
					}

					Map<String, Long> occurrences = values.stream()
							.collect(Collectors.groupingBy(w -> w, Collectors.counting()));
					if (occurrences.isEmpty()) {
						// Only an empty cluster reaches this, since every member adds one key.
						purityPercentagePerCluster[clusterCount++] = 0.0;
						break WordCounter;
					}
					// Size of the most common combination; ties give the same count whichever
					// entry wins.
					Long maxEntry = Collections.max(occurrences.entrySet(), Map.Entry.comparingByValue()).getValue();

					// logic for purity
					purity += maxEntry;
			
					// Share of the most common combination, e.g. 3 of 4 members gives 75.0.
					purityPercentagePerCluster[clusterCount++] = ((double) maxEntry / values.size() * 100);
				}
			}
			
			// Logic of DBIndex
			for (int cluster = 0; cluster < totalClusters; cluster++) {
				double max = Double.NEGATIVE_INFINITY;
			    for (int otherCluster = 0; otherCluster < totalClusters; otherCluster++) {
			        if (cluster != otherCluster) {
			        	double val = (withinClusterDistance[cluster] + withinClusterDistance[otherCluster])
								/ OptKPrototypes.getNumericalDistance(clusters.get(cluster).getNumericCentroid(),
										clusters.get(otherCluster).getNumericCentroid());
						
			        	if(val > max)
			        		max = val;
			        }

			    }
			    result += max;
			}
			
			// CH index
			num = (ssBetweenCH / dfBetweenClusters);
			denom = (ssWithinCH / dfWithinClusters);
			calinkskiHarabaszIndex = num/denom;

			//Db Index
			daviesBouldinIndex =  result/totalClusters;
			
			// Sum of the majority counts over all rows, as a percentage.
			purity = (purity / population) * 100;
			

			break;
		default:
			break;
		}
		
	}

	

	/**
	 * This Function gives the nearest other cluster for a given datapoint by calculating its distance from each cluster centroid
	 * @param clusters all clusters
	 * @param point datapoint
	 * @param currentCluster centroid of the cluster to skip
	 * @return the centroid of the nearest other cluster, or null if there is none
	 */
	private static double[] getNearestCluster(ArrayList<MixedCluster> clusters, double[] point, double[] currentCluster) {
		double[] minCluster = null;
		double minDistance = Double.MAX_VALUE;
		for (MixedCluster eachCluster : clusters) {
			// Skips clusters by centroid value, so a cluster with an identical centroid is skipped
			// as well.
			if (!Arrays.equals(eachCluster.getNumericCentroid(), currentCluster)) {
				double distance = OptKPrototypes.getNumericalDistance(point, eachCluster.getNumericCentroid());
				if (distance < minDistance) {
					minDistance = distance;
					minCluster = eachCluster.getNumericCentroid();
				}
			}
		}
		// Null when every centroid equals currentCluster; the silhouette caller then looks up
		// index -1 and fails.
		return minCluster;
	}

	/**
	 * @return the purity
	 */
	public double getPurity() {
		return purity;
	}
	/**
	 * @param purity the purity to set
	 */
	public void setPurity(double purity) {
		this.purity = purity;
	}


	/**
	 * @return the calinkski HarabaszIndex
	 */
	public double getCalinkskiHarabaszIndex() {
		return calinkskiHarabaszIndex;
	}
	
	/**
	 * @param calinkskiHarabaszIndex the calinkski HarabaszIndex to set
	 */
	protected void setCalinkskiHarabaszIndex(double calinkskiHarabaszIndex) {
		this.calinkskiHarabaszIndex = calinkskiHarabaszIndex;
	}

	/**
	 * @return the daviesBouldinIndex
	 */
	public double getDaviesBouldinIndex() {
		return daviesBouldinIndex;
	}
	
	/**
	 * @param daviesBouldinIndex the daviesBouldinIndex to set
	 */
	protected void setDaviesBouldinIndex(double daviesBouldinIndex) {
		this.daviesBouldinIndex = daviesBouldinIndex;
	}
	
	
	/**
	 * @param silhouetteCoefficient the silhouette Coefficient to set
	 */
	public void setSilhouetteCoefficient(double silhouetteCoefficient) {
		this.silhouetteCoefficient = silhouetteCoefficient;
	}

	/**
	 * @return the silhouette Coefficient 
	 */
	protected double getSilhouetteCoefficient() {
		return silhouetteCoefficient;
	}

	/**
	 * @return the purityPercentagePerCluster
	 */
	public double[] getPurityPercentagePerCluster() {
		return purityPercentagePerCluster;
	}

	/**
	 * @param purityPercentagePerCluster the purityPercentagePerCluster to set
	 */
	protected void setPurityPercentagePerCluster(double[] purityPercentagePerCluster) {
		this.purityPercentagePerCluster = purityPercentagePerCluster;
	}



	


}
