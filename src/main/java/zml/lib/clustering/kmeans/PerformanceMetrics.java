/*
 * Scores how well a set of clusters fits a dataset, computing every metric once in the constructor
 * and storing the results in fields that the getters return. One pass over the clusters collects
 * three things: Euclidean distance sums to each centroid, per-point silhouette values, and
 * per-cluster feature means with their sums of squares. Later loops turn those arrays into the
 * Davies-Bouldin index, the Calinski-Harabasz index, and per-feature and consolidated F statistics
 * with 95% critical values. getCHIndex is a static version of the Calinski-Harabasz part that uses
 * a global centroid supplied by the caller.
 */
package zml.lib.clustering.kmeans;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.math3.distribution.FDistribution;
import org.apache.commons.math3.ml.distance.DistanceMeasure;
import org.apache.commons.math3.ml.distance.EuclideanDistance;

public class PerformanceMetrics {

    /**
     * One shared Euclidean measure is used by the constructor and getNearestCluster, while
     * getCHIndex creates its own.
     */
    private static DistanceMeasure distanceMeasure= new EuclideanDistance();
    ArrayList<Cluster> clusters = null;
    int features = 0;
    int totalClusters = 0;
    int population = 0;
    double[] fCriticalValues = null;
    double[] fStatistics = null;
    double[] groupMean = null;
    double calinkskiHarabaszIndex = 0.0;
    double daviesBouldinIndex = 0.0;
    double consolidatedFstatistics = 0.0;
    double consolidatedFCritical = 0.0;
    double silhouetteCoefficient = 0.0;

    /**
     * Expects a non-empty rectangular data array, with each cluster's index set holding row
     * numbers of data. An empty cluster makes its size divisions 0.0/0, which gives NaN in the
     * sums.
     */
    public PerformanceMetrics(double[][] data, ArrayList<Cluster> clusters) {
        this.clusters = clusters;
        totalClusters = clusters.size();
        features = data[0].length;
        population = data.length;

        double[] ssWithinAllClusters = new double[features];
        // This local shadows the groupMean field, so the field keeps its null value.
        double[] groupMean = new double[features];
        double[] ssBetweenAllClusters = new double[features];
        double[] meanSquareBtwClusters = new double[features];
        double[] meanSquareWithinClusters = new double[features];
        // These two locals are copied to the fields only at the end, so both fields end up null
        // when there is one cluster.
        double[] fStatistics = new double[features];
        double[] fCriticalValues = new double[features];
        double[] withinClusterDistance = new double[totalClusters];
        double[] globalCentroid = meanOfDataset(data);
        double ssBetweenCH = 0.0,
                ssWithinCH = 0.0,
                consolidatedSSBetween = 0.0,
                consolidatedSSWithin = 0.0,
                consolidatedMeanSquareBtwClusters = 0.0,
                consolidatedMeanSquareWithinClusters = 0.0;

        // Degrees of freedom k-1 and n-k; for example, 10 points in 3 clusters give 2 and 7.
        int dfBetweenClusters = totalClusters - 1;
        int dfWithinClusters = population - totalClusters;
        ArrayList<double[]> individualMean = new ArrayList<>();
        // Centroids are stored in the same order as clusters, so an index found in this list also
        // selects the matching cluster.
        ArrayList<double[]> centroids = new ArrayList<>();
        for (Cluster eachCluster : this.clusters) {
            centroids.add(eachCluster.getCentroid());
        }
        // point and otherPoint index positions in the same member-set iteration order, so point !=
        // otherPoint skips the point's distance to itself.
        int eachClusterCount = 0, point = 0, otherPoint = 0;
        double clusterMean = 0.0, a = 0.0, b = 0.0, silhouetteForEachPoint = 0.0;
        for (Cluster eachCluster : this.clusters) {
            HashSet<Integer> memberIndex = eachCluster.getIndex();
            clusterMean = 0.0;
            point = 0;
            for (Integer eachPointIndex : memberIndex) {
                a = 0;
                b = 0;
                otherPoint = 0;
                // The raw sum is used for Calinski-Harabasz further down, and the same slot is
                // later divided by cluster size for Davies-Bouldin.
                withinClusterDistance[eachClusterCount] += distanceMeasure.compute(data[eachPointIndex],
                        eachCluster.getCentroid());
                for (Integer otherPointIndex : memberIndex) {
                    if (point != otherPoint) {
                        //a = mean distances between each point in same cluster
                        a += distanceMeasure.compute(data[eachPointIndex], data[otherPointIndex]);
                    }
                    otherPoint++;
                }
                // The sum covers the other members, so it is divided by their count.
                a /= memberIndex.size() - 1;
                if (totalClusters == 1) {
                    b = 0.0;
                } else {
                    //get the nearest cluster
                    double[] closestCluster = getNearestCluster(clusters, data[eachPointIndex], eachCluster.getCentroid());
                    // indexOf compares arrays by reference, so this lookup relies on getCentroid
                    // returning the same array object that was stored in centroids.
                    HashSet<Integer> neighbourMembers = clusters.get(centroids.indexOf(closestCluster)).getIndex();
                    //b = mean distance between each point and every point in closest cluster
                    for (Integer neighbourPoints : neighbourMembers) {
                        b += distanceMeasure.compute(data[eachPointIndex], data[neighbourPoints]);
                    }
                    b /= neighbourMembers.size();
                }
                //silhouette for each points; a point alone in its cluster scores 0
                silhouetteForEachPoint = memberIndex.size() == 1 ? 0.0 : (b - a) / Math.max(b, a);
                clusterMean += silhouetteForEachPoint;
                point++;
            }
            //silhouette for each cluster
            clusterMean /= memberIndex.size();
            //add it to silhoutte coeff
            this.silhouetteCoefficient += clusterMean;

            //Calinski harabasz index - part1, find between cluster
            ssBetweenCH += distanceMeasure.compute(eachCluster.getCentroid(), globalCentroid)
                    * eachCluster.getIndex().size();
            ssWithinCH += withinClusterDistance[eachClusterCount];
            //mean distance of the cluster's members to its centroid
            withinClusterDistance[eachClusterCount++] /= memberIndex.size();
            double[] ssWithin = new double[features];
            double[] eachMean = new double[features];
            double ssWithInPerCluster = 0.0;
            //find mean of each cluster to calculate ss Within it
            for (Integer eachMemberIndex : memberIndex) {
                for (int eachFeature = 0; eachFeature < features; eachFeature++) {
                    eachMean[eachFeature] += data[eachMemberIndex][eachFeature];
                }
            }
            for (int eachFeature = 0; eachFeature < features; eachFeature++) {
                eachMean[eachFeature] /= memberIndex.size();
            }
            individualMean.add(eachMean);

            for (Integer eachMemberIndex : memberIndex) {
                for (int eachFeature = 0; eachFeature < features; eachFeature++) {
                    ssWithin[eachFeature] += Math.pow(data[eachMemberIndex][eachFeature] - eachMean[eachFeature], 2);
                }
                // Sums unsquared Euclidean distances from the mean, while ssWithin above holds
                // squared per-feature deviations.
                ssWithInPerCluster += distanceMeasure.compute(eachMean,data[eachMemberIndex]);
            }
            for (int eachFeature = 0; eachFeature < features; eachFeature++) {
                // An unweighted mean of cluster means, which differs from globalCentroid when
                // sizes differ: means 0 and 10 with sizes 1 and 9 give 5 here but 9 globally.
                groupMean[eachFeature] += eachMean[eachFeature] / totalClusters;
                //add ssWithin of each cluster
                ssWithinAllClusters[eachFeature] += ssWithin[eachFeature];
            }
            consolidatedSSWithin += ssWithInPerCluster;
        }
        //Davies Bouldin index
        double result = 0.0, max = 0.0, val = 0.0;
        // For each cluster, take the largest (S_i + S_j) / d(c_i, c_j) over the others, then
        // average. Example: spreads 1 and 2 with centroids 6 apart give 0.5 for both, so the index
        // is 0.5. With one cluster, max stays negative infinity.
        for (int cluster = 0; cluster < totalClusters; cluster++) {
            max = Double.NEGATIVE_INFINITY;
            for (int otherCluster = 0; otherCluster < totalClusters; otherCluster++) {
                if (cluster != otherCluster) {
                    val = (withinClusterDistance[cluster] + withinClusterDistance[otherCluster])
                            / distanceMeasure.compute(centroids.get(cluster),centroids.get(otherCluster));

                    if (val > max) {
                        max = val;
                    }
                }
            }
            result += max;
        }
        //Calinski harabasz score
        double num = ssBetweenCH / dfBetweenClusters,
                denom = ssWithinCH / dfWithinClusters;
        this.daviesBouldinIndex = result / totalClusters;
        this.calinkskiHarabaszIndex = num / denom;
        for (int eachCluster = 0; eachCluster < totalClusters; eachCluster++) {
            double[] ssBetween = new double[features];
            double[] meanOfEach = individualMean.get(eachCluster);
            for (int eachFeature = 0; eachFeature < features; eachFeature++) {
                ssBetween[eachFeature] = Math.pow((meanOfEach[eachFeature] - groupMean[eachFeature]), 2);
            }
            for (int eachFeature = 0; eachFeature < features; eachFeature++) {
                // Each squared deviation is scaled by the number of clusters, not by that
                // cluster's size.
                ssBetweenAllClusters[eachFeature] = ssBetweenAllClusters[eachFeature] + totalClusters * ssBetween[eachFeature];
            }
            // Adds the unsquared distance from each cluster mean to groupMean.
            consolidatedSSBetween += distanceMeasure.compute(meanOfEach,groupMean);
        }
        for (int eachFeature = 0; eachFeature < features; eachFeature++) {
            meanSquareBtwClusters[eachFeature] = ssBetweenAllClusters[eachFeature] / dfBetweenClusters;
            meanSquareWithinClusters[eachFeature] = ssWithinAllClusters[eachFeature] / dfWithinClusters;
        }
        consolidatedMeanSquareBtwClusters = consolidatedSSBetween / dfBetweenClusters;
        consolidatedMeanSquareWithinClusters = consolidatedSSWithin / dfWithinClusters;

        // With one cluster no F test is run. The consolidated F statistic below is still computed
        // from a zero between-cluster degree of freedom.
        if (totalClusters == 1) {
            fStatistics = null;
            fCriticalValues = null;
            consolidatedFCritical = 0.0;
        } else {
            //f-test
            FDistribution dist = new FDistribution(dfBetweenClusters, dfWithinClusters);
            for (int eachFeature = 0; eachFeature < features; eachFeature++) {
                fStatistics[eachFeature] = meanSquareBtwClusters[eachFeature] / meanSquareWithinClusters[eachFeature];
                fCriticalValues[eachFeature] = dist.inverseCumulativeProbability(0.95);
            }
            consolidatedFCritical = dist.inverseCumulativeProbability(0.95);
        }
        //silhouette
        this.silhouetteCoefficient /= clusters.size();
        //Consolidated F statistic
        this.consolidatedFstatistics = consolidatedMeanSquareBtwClusters / consolidatedMeanSquareWithinClusters;

        this.fStatistics = fStatistics;
        this.fCriticalValues = fCriticalValues;
    }

    /**
     * Skips every cluster whose centroid equals currentCluster by content, including any other
     * cluster with an identical centroid. On ties the first cluster found is kept, and the result
     * is null when nothing remains.
     */
    private static double[] getNearestCluster(ArrayList<Cluster> clusters, double[] point, double[] currentCluster) {
            double minDistance = Double.MAX_VALUE;
            double distance = 0.0;
            double[] minCluster = null;
            for (Cluster eachCluster : clusters) {
                if (!Arrays.equals(eachCluster.getCentroid(), currentCluster)) {
                    distance = distanceMeasure.compute(point, eachCluster.getCentroid());
                    if (distance < minDistance) {
                        minDistance = distance;
                        minCluster = eachCluster.getCentroid();
                    }
                }
            }
            return minCluster;
    }

    /**
     * Each term is divided before it is added, e.g. rows [2] and [4] give 1 + 2 = 3.
     */
    protected static double[] meanOfDataset(double[][] data) {
        double[] mean = new double[data[0].length];
        for (int eachData = 0; eachData < data.length; eachData++) {
            for (int eachFeature = 0; eachFeature < mean.length; eachFeature++) {
                mean[eachFeature] += data[eachData][eachFeature] / data.length;
            }
        }
        return mean;
    }

    /**
     * Uses the same between/within ratio as the constructor; the caller supplies globalCentroid,
     * for example from meanOfDataset(data).
     */
    public static double getCHIndex(ArrayList<Cluster> clusters, double[] globalCentroid, double[][] data) {
        DistanceMeasure distanceMeasure= new EuclideanDistance();
        double[] withinClusterDistance = new double[clusters.size()];
        int dfBetweenClusters = clusters.size() - 1;
        int dfWithinClusters = data.length - clusters.size();
        int clusterCount = 0;
        double ssBetweenCH = 0.0,
                ssWithinCH = 0.0;

        for (Cluster eachCluster : clusters) {
            for (Integer eachPointIndex : eachCluster.getIndex()) {
                withinClusterDistance[clusterCount] += distanceMeasure.compute(data[eachPointIndex],eachCluster.getCentroid());
            }
            ssBetweenCH += distanceMeasure.compute(eachCluster.getCentroid(),globalCentroid)* eachCluster.getIndex().size();
            ssWithinCH += withinClusterDistance[clusterCount++];
        }
        double num = ssBetweenCH / dfBetweenClusters, denom = ssWithinCH / dfWithinClusters;
        return num / denom;
    }

    /**
     * Null when the metrics were built from a single cluster.
     */
    public double[] getfCriticalValues() {
        return fCriticalValues;
    }

    protected void setfCriticalValues(double[] fCriticalValues) {
        this.fCriticalValues = fCriticalValues;
    }

    /**
     * Each entry is one feature's between-cluster mean square divided by its within-cluster mean
     * square; null for a single cluster.
     */
    public double[] getfStatistics() {
        return fStatistics;
    }

    protected void setfStatistics(double[] fStatistics) {
        this.fStatistics = fStatistics;
    }

    public double getCalinkskiHarabaszIndex() {
        return calinkskiHarabaszIndex;
    }

    protected void setCalinkskiHarabaszIndex(double calinkskiHarabaszIndex) {
        this.calinkskiHarabaszIndex = calinkskiHarabaszIndex;
    }

    public double getDaviesBouldinIndex() {
        return daviesBouldinIndex;
    }

    protected void setDaviesBouldinIndex(double daviesBouldinIndex) {
        this.daviesBouldinIndex = daviesBouldinIndex;
    }

    public double getConsolidatedFstatistics() {
        return consolidatedFstatistics;
    }

    protected void setConsolidatedFstatistics(double consolidatedFstatistics) {
        this.consolidatedFstatistics = consolidatedFstatistics;
    }

    /**
     * The 0.95 quantile of the F distribution, or 0.0 for a single cluster.
     */
    public double getConsolidatedFCritical() {
        return consolidatedFCritical;
    }

    protected void setConsolidatedFCritical(double consolidatedFCritical) {
        this.consolidatedFCritical = consolidatedFCritical;
    }

    public void setSilhouetteCoefficient(double silhouetteCoefficient) {
        this.silhouetteCoefficient = silhouetteCoefficient;

    }

    /**
     * The mean over clusters of each cluster's mean point silhouette.
     */
    protected double getSilhouetteCoefficient() {
        return this.silhouetteCoefficient;
    }
}
