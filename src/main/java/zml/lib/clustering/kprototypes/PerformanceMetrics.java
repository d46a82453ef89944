package zml.lib.clustering.kprototypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * @category Core class. Use for calculated performance clusters and provide clusters performance metrics.
 * Provide methods to show the performance of the clusters. 
 */
public class PerformanceMetrics 
{
	//Data variables
	ArrayList<MixedCluster> clusters = null;
	private String[][] data = null;
	int totalClusters = 0;
	int population = 0;
	double purityPercentagePerCluster[] = null;
	
	//Variables that evaluate performance score for clusters.
	double calinkskiHarabaszIndex = 0;
	double daviesBouldinIndex = 0;
	double silhouetteCoefficient = 0;
	double purity = 0;
	
	/**
	 * @param clusters It is the clusters on which clustering is performed.
	 * @param preprocess It does the normalization pre-processing on data for scaling to impact each feature equally on distance calculation
	 * performs initialization of centroids. It provides centroids to KPrototypes for cluster the input data
	 */
	public PerformanceMetrics(ArrayList<MixedCluster> clusters, Preprocess preprocess)
	{
		//Extract informations from clusters
		this.clusters = clusters;
		totalClusters = clusters.size();
		population = preprocess.getPopulation();
		this.data = preprocess.getDataMatrixPerData();
		purityPercentagePerCluster = new double[clusters.size()];
		
		//Initialise variables
		double withinClusterDistance[] = new double[totalClusters];
		// The global centroid is built from the already normalized rows, so the between-cluster
		// sum compares centroids and overall centre on the same scale.
		String globalCentroid[] = new Preprocess().getGlobalCentroid(data, preprocess.getNumericalIndices(), preprocess.getCategoricalIndices());
		String[][] categoricalMatrix = null;
		double ssBetweenCH = 0;
		double ssWithinCH = 0;
		// With a single cluster this is zero, so the Calinski-Harabasz numerator divides by zero
		// and gives infinity or NaN.
		int dfBetweenClusters = totalClusters - 1;
		// Zero when every point is its own cluster, which makes the Calinski-Harabasz denominator
		// divide by zero.
		int dfWithinClusters = population - totalClusters;
		ArrayList<String[]> centroids = new ArrayList<String[]>();
		for(MixedCluster eachCluster: clusters)
			centroids.add(eachCluster.getCentroid());
		
		//Initialise for purity
		int eachClusterCount = 0;
		int point = 0;
		int categoricalIndex = 0;
		int otherPoint = 0;
		int count = 0;
		double clusterMean = 0;
		double a = 0;
		double b = 0;
		double silhouetteForEachPoint = 0;
		ArrayList<String> values = new ArrayList<String>();
		Long maxEntry = 0l;
		
		//Calculate Calinski-Harabasz Index
		//Calculate Davies-Bouldin Index
		//Calculate SilhouetteCoefficient
		//Calculate ClusterPurity
		for(MixedCluster eachCluster: clusters)
		{
			HashSet<Integer> memberIndex = eachCluster.getIndices();
			// One row per member, one column per categorical feature; filled in member iteration
			// order and read back by row index below.
			categoricalMatrix = new String[memberIndex.size()][preprocess.getCategoricalIndices().length];
			
			//For Silhouette Coefficient
			clusterMean = 0;
			point = 0;
			categoricalIndex = 0;
			for(Integer eachPointIndex : memberIndex)
			{
				a = 0;
				b = 0;
				otherPoint = 0;
				withinClusterDistance[eachClusterCount] += new KPrototypes().getNumericalDistance(data[eachPointIndex], eachCluster.getCentroid(), preprocess.getNumericalIndices());
				
				for(Integer otherPointIndex: memberIndex)
				{
					// Positions, not data indices, are compared so that only the point itself is
					// skipped; a duplicate row at another position still counts.
					if(point != otherPoint)
					{
						a += new KPrototypes().getNumericalDistance(data[eachPointIndex], data[otherPointIndex], preprocess.getNumericalIndices());
					}
					otherPoint++;
				}
				
				// The sum covers the other members, so it is divided by their count.
				a /= memberIndex.size() - 1;
				
				if(totalClusters == 1)
					b = 0;
				else
				{
					// Only numerical distance is used here, so categorical features do not affect
					// the silhouette.
					String[] closestCluster = getNearestCluster(clusters, data[eachPointIndex], eachCluster.getCentroid(),preprocess);
					// The neighbour is found by centroid content with indexOf, so two clusters
					// with equal centroids both resolve to the first one in the list.
					HashSet<Integer> neighbourMembers = clusters.get(centroids.indexOf(closestCluster)).getIndices();
					for(Integer neighbourPoints : neighbourMembers)
					{
						b += new KPrototypes().getNumericalDistance(data[eachPointIndex], data[neighbourPoints], preprocess.getNumericalIndices());
					}
					b /= neighbourMembers.size();
				}
				
				// With b and a both 0, as for identical points, this is 0/0 and the silhouette becomes
				// NaN; a point alone in its cluster scores 0.
				silhouetteForEachPoint = memberIndex.size() == 1 ? 0 : (b-a)/Math.max(b, a);
				clusterMean += silhouetteForEachPoint;
				point++;
				
				//Categorical values for purity calculation
				count = 0;
				for(int eachIndex : preprocess.getCategoricalIndices())
					categoricalMatrix[categoricalIndex][count++] = data[eachPointIndex][eachIndex];
				
				categoricalIndex++;
			}
			
			//To find most occurrence for cluster purity 
			values = new ArrayList<String>();
			for(int eachIndex = 0; eachIndex < memberIndex.size(); eachIndex++) 
				values.add(String.join(",", categoricalMatrix[eachIndex]));
			Map<String, Long> occurrences = values.stream().collect(Collectors.groupingBy(w -> w, Collectors.counting()));
			// The most frequent full categorical combination in the cluster counts as its pure
			// members; an empty cluster makes max throw.
			maxEntry = Collections
			    .max(occurrences.entrySet(), Map.Entry.comparingByValue())
			    .getValue();
			purity += maxEntry;
			// Example: 7 of 10 members share one combination, giving 70.0.
			purityPercentagePerCluster[eachClusterCount] = maxEntry/(double)values.size() * 100;
			
			//To merge silhouette score for particular cluster
			clusterMean /= memberIndex.size();
			silhouetteCoefficient += clusterMean;
			
			// Squared-sum style weighting: each centroid's distance to the global centre counts
			// once per member.
			ssBetweenCH += new KPrototypes().getNumericalDistance(eachCluster.getCentroid(), globalCentroid, preprocess.getNumericalIndices()) * eachCluster.getIndices().size();
			ssWithinCH += withinClusterDistance[eachClusterCount];
			
			// Must come after the Calinski-Harabasz sum uses the raw total; from here on the array
			// holds the mean member-to-centroid distance used by Davies-Bouldin.
			withinClusterDistance[eachClusterCount++] /= memberIndex.size();
		}
		
		//Davies-Bouldin Index
		double result = 0;
		double max = 0;
		double val = 0;
		for(int cluster = 0; cluster < totalClusters; cluster++)
		{
			// With one cluster no pair exists, max stays negative infinity and the index becomes
			// negative infinity.
			max = Double.NEGATIVE_INFINITY;
			for(int otherCluster = 0; otherCluster < totalClusters; otherCluster++)
			{
				if(cluster != otherCluster)
				{
					// Two clusters with identical numeric centroids give a zero divisor and an
					// infinite ratio.
					val = (withinClusterDistance[cluster]+withinClusterDistance[otherCluster])/new KPrototypes().getNumericalDistance(centroids.get(cluster), centroids.get(otherCluster), preprocess.getNumericalIndices());
					if(val > max)
						max = val;
				}
			}
			result += max;
		}
		
		double num = (ssBetweenCH/dfBetweenClusters);
		double denom = (ssWithinCH/dfWithinClusters);
		
		this.daviesBouldinIndex = result/totalClusters;
		this.calinkskiHarabaszIndex = num/denom;
		// Turns the summed majority counts into a percentage of all rows, for example 85 of 100
		// gives 85.0.
		this.purity = (this.purity/population)*100;
		// Unweighted mean of per-cluster means, so small clusters count as much as large ones.
		this.silhouetteCoefficient = silhouetteCoefficient/clusters.size();
	}
	
	/**
	 * @param clusters It is the clusters on which clustering is performed.
	 * @param point It is point which need to be find nearest point to it.
	 * @param currentCluster It is the currently assigned cluster for particular point
	 * @param preprocess It does the normalization pre-processing on data for scaling to impact each feature equally on distance calculation
	 * performs initialization of centroids. It provides centroids to KPrototypes for cluster the input data
	 * @return Provides nearest neighbor cluster for current point for finding silhouette score.
	 */
	private String[] getNearestCluster(ArrayList<MixedCluster> clusters, String[] point, String[] currentCluster, Preprocess preprocess)
	{
		double minDistance = Double.MAX_VALUE;
		double distance = 0;
		String[] minCluster = null;
		for(MixedCluster eachCluster: clusters)
		{
			// The current cluster is excluded by centroid content, so another cluster with an
			// equal centroid is skipped as well. If every cluster is skipped, null is returned.
			if(!Arrays.equals(eachCluster.getCentroid(), currentCluster))
			{
				distance = new KPrototypes().getNumericalDistance(point, eachCluster.getCentroid(), preprocess.getNumericalIndices());
				if(distance < minDistance)
				{
						minDistance = distance;
						minCluster = eachCluster.getCentroid();
				}
			}
		}
		return minCluster;
	}
	
	/**
	 * @return It provides the overall purity percentage of the clusters.
	 */
	public double getPurity()
	{
		return purity;
	}
	
	/**
	 * @param purity Provide purity
	 */
	public void setPurity(double purity)
	{
		this.purity = purity;
	}

	/**
	 * @return It provides the Calinski-Harabaszindex. The higher the Calinski-Harabaszindex score, the better the performance.
	 */
	public double getCalinkskiHarabaszIndex() 
	{
		return calinkskiHarabaszIndex;
	}
	
	/**
	 * @param calinkskiHarabaszIndex Provide Calinski-Harabaszindex
	 */
	protected void setCalinkskiHarabaszIndex(double calinkskiHarabaszIndex) 
	{
		this.calinkskiHarabaszIndex = calinkskiHarabaszIndex;
	}
	
	/**
	 * @return It provides the Davies-Bouldin Indexor Validation Index. The smaller the index value the better the performance.
	 */
	public double getDaviesBouldinIndex() 
	{
		return daviesBouldinIndex;
	}
	
	/**
	 * @param daviesBouldinIndex Provide Davies-Bouldin Index
	 */
	protected void setDaviesBouldinIndex(double daviesBouldinIndex) 
	{
		this.daviesBouldinIndex = daviesBouldinIndex;
	}
	
	/**
	 * @param silhouetteCoefficient Provide Silhouette Coefficient
	 */
	public void setSilhouetteCoefficient(double silhouetteCoefficient)
	{
		this.silhouetteCoefficient = silhouetteCoefficient;
	}
	
	/**
	 * @return It provides the Silhouette coefficient or silhouette score is a metric used to calculate the goodness of a clustering technique.
	 *  Its value ranges from -1 to 1.
	 */
	protected double getSilhouetteCoefficient()
	{
		return silhouetteCoefficient;
	}
	
	/**
	 * @return It provides the Purity Percentage for each cluster.
	 */
	public double[] getPurityPercentagePerCluster()
	{
		return purityPercentagePerCluster;
	}
	
	/**
	 * @param purityPercentagePerCluster Provide Purity Percentage for each cluster
	 */
	protected void setPurityPercentagePerCluster(double[] purityPercentagePerCluster)
	{
		this.purityPercentagePerCluster = purityPercentagePerCluster;
	}
}
