package zml.lib.clustering.kprototypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import zml.lib.exception.InputDataException;
import zml.lib.scaler.minmax.MinMaxScaler;
import zml.lib.statistics.BasicStatistics;

/**
 * @category Core class. Use for initialization of centroids and does the pre-processing.
 * performs normalization pre-processing on data for scaling to impact each feature equally on distance calculation
 * performs initialization of centroids. It provides initialized centroids to KPrototypes for cluster the input data
 */
public class Preprocess
{
	//Data variables
	ArrayList<MinMaxScaler> minMax = null;
	int[] initialCentroids = null;
	int[] numericalIndices = null;
	int[] categoricalIndices = null;
	String[][] dataMatrixPerData = null;
	String[][] dataMatrixPerFeature = null;
	String[][] categoricalDataMatrix = null;
	String[] centerOfData = null;
	double meanOfStandardDeviation = 0;
	int features = 0;
	int population = 0;
	
	protected Preprocess() {}
	
	/**
	 * @param dataMatrix Input data
	 * @param numericalIndices It contains the indices of numerical feature for doing normalization
	 * @param categoricalIndices It contains the indices of categorical feature. 
	 * 
	 * This constructer is responsible to do normalization pre-processing on data for scaling to impact each feature equally on distance calculation
	 * performs initialization of centroids. It provides centroids to KPrototypes for cluster the input data
	 */
	protected Preprocess(String[][] dataMatrix, int[] numericalIndices, int[] categoricalIndices)throws InputDataException 
	{
		//Extract informations from constructer argument
		this.features = dataMatrix[0].length;
		this.population = dataMatrix.length;
		
		this.numericalIndices = numericalIndices;
		this.categoricalIndices = categoricalIndices;
		
		//Convert rows as columns
		dataMatrixPerFeature = new String[features][population];
		for(int eachFeature = 0; eachFeature < features; eachFeature++)
		{
			for(int eachData = 0; eachData < population; eachData++)
				dataMatrixPerFeature[eachFeature][eachData] = dataMatrix[eachData][eachFeature];
		}
		
		//Normalization for continuous variable
		minMax = new ArrayList<MinMaxScaler>();
		for(int numericIndex : numericalIndices)
		{
			// Every value in a numerical column must parse as a double, or a NumberFormatException
			// leaves the constructor.
			double series[] = Arrays.stream(dataMatrixPerFeature[numericIndex]).mapToDouble((String val) -> Double.parseDouble(val)).toArray();
			MinMaxScaler minMaxScaler = new MinMaxScaler(series);
			series = minMaxScaler.transform(series);
			
			for(int eachData = 0; eachData < population; eachData++)
			{
				// The caller's matrix is overwritten in place with scaled values; both layouts are
				// kept in step.
				dataMatrix[eachData][numericIndex] = String.valueOf(series[eachData]);
				dataMatrixPerFeature[numericIndex][eachData] = String.valueOf(series[eachData]);
			}
			
			// Scalers are stored in the same order as numericalIndices, and distance code receives
			// them side by side.
			minMax.add(minMaxScaler);
		}
		
		//Initialize instance variable
		dataMatrixPerData = dataMatrix;
		
		//Get center of data for numeric and categorical value
		centerOfData = getGlobalCentroid(dataMatrix, numericalIndices, categoricalIndices);
		
		//Find density for each data point which is the average of similarity (features minus distance) to other points
		double density[] = new double[population];
		for(int eachDataPoint = 0; eachDataPoint < population; eachDataPoint++)
		{
			density[eachDataPoint] = 0;
			for(int eachOtherPoint = 0; eachOtherPoint < population; eachOtherPoint++)
				density[eachDataPoint] += features - new KPrototypes().getDensityBasedDistance(dataMatrix[eachDataPoint], dataMatrix[eachOtherPoint], minMax, numericalIndices, categoricalIndices);
			
			density[eachDataPoint] /= population;
		}
		
		//Find probability for each data point which is the average of density and distance from center of data
		double probability[] = new double[population];
		for(int eachDataPoint = 0; eachDataPoint < population; eachDataPoint++)
		{
			probability[eachDataPoint] = density[eachDataPoint] + new KPrototypes().getDensityBasedDistance(dataMatrix[eachDataPoint], centerOfData, minMax, numericalIndices, categoricalIndices);
			// Dividing by twice the feature count keeps the combined score on the scale of one
			// feature.
			probability[eachDataPoint] /= (2*features);
		}
		
		//Sort data point indices by ascending probability
		this.initialCentroids = IntStream.range(0,probability.length).boxed().sorted((i,j) -> Double.compare(probability[i],probability[j])).mapToInt(ele -> ele).toArray();
		
		BasicStatistics basicStatistics = null;
		// Stays 0 when there are no numerical features, avoiding a division by zero.
		if(numericalIndices.length != 0)
		{
			for(int eachNumericIndex : numericalIndices)
			{
				// Standard deviations are taken from the scaled columns, so their values fall in
				// the scaled range.
				basicStatistics = new BasicStatistics(Arrays.stream(dataMatrixPerFeature[eachNumericIndex]).mapToDouble((String val) -> Double.parseDouble(val)).toArray());
				meanOfStandardDeviation += basicStatistics.getStandardDeviation();
			}
			meanOfStandardDeviation /= numericalIndices.length;
		}
	}
	
	/**
	 * The centre is the updated centroid of all rows, computed with the same rule KPrototypes uses
	 * for a cluster. An empty matrix gives an empty index set.
	 */
	public String[] getGlobalCentroid(String[][] dataMatrix, int[] numericalIndices, int[] categoricalIndices)
	{
		Integer index[] = Arrays.stream(IntStream.rangeClosed(0, dataMatrix.length-1).toArray()).boxed().toArray(Integer[]::new);
		HashSet<Integer> indices = (HashSet<Integer>) Stream.of(index).collect(Collectors.toSet());
		return new KPrototypes().getUpdatedCentroid(indices, dataMatrix, numericalIndices, categoricalIndices);
	}
	
	/**
	 * @return It is the result value of Min-Max normalization.
	 * 
	 * Normalization for continuous variable
	 */
	protected ArrayList<MinMaxScaler> getMinMax()
	{
		return minMax;
	}
	
	/**
	 * @param minMax It is the initialised value for min-max normalization.
	 * 
	 * Normalization for continuous variable
	 */
	protected void setMinMax(ArrayList<MinMaxScaler> minMax)
	{
		this.minMax = minMax;
	}
	
	/**
	 * @return It provides the initialised indices of the data rows which is used as initial centroids.
	 */
	protected int[] getInitialCentroids()
	{
		return initialCentroids;
	}
	
	/**
	 * @param initialCentroids It provides the initialised indices of the data rows which is used as initial centroids.
	 */
	protected void setInitialCentroids(int[] initialCentroids)
	{
		this.initialCentroids = initialCentroids;
	}
	
	/**
	 * @return Provide data From data matrix. Data->Feature
	 */
	protected String[][] getDataMatrixPerData()
	{
		return dataMatrixPerData;
	}
	
	/**
	 * @param dataMatrixPerData Provide data From data matrix. Data->Feature
	 */
	protected void setDataMatrixPerData(String[][] dataMatrixPerData)
	{
		this.dataMatrixPerData = dataMatrixPerData;
	}
	
	/**
	 * @return Provide data From data matrix. Feature->Data
	 */
	protected String[][] getDataMatrixPerFeature()
	{
		return dataMatrixPerFeature;
	}
	
	/**
	 * @param dataMatrixPerFeature Provide data From data matrix. Feature->Data
	 */
	protected void setDataMatrixPerFeature(String[][] dataMatrixPerFeature)
	{
		this.dataMatrixPerFeature = dataMatrixPerFeature;
	}
	
	/**
	 * @return It provides the index of numerical/continuous feature of input data set 
	 */
	protected int[] getNumericalIndices()
	{
		return numericalIndices;
	}
	
	/**
	 * @param numericalIndices It provides the numerical/continuous index value of feature. For avoiding calculation of domain each time
	 * we are storing index value for further use.
	 */
	protected void setNumericalIndices(int[] numericalIndices)
	{
		this.numericalIndices = numericalIndices;
	}
	
	/**
	 * @return		Provides the index of cateforical feature. 
	 */
	protected int[] getCategoricalIndices()
	{
		return categoricalIndices;
	}
	
	/**
	 * @param categoricalIndices It provides the Categorical index value of feature. For avoiding calculation of domain each time
	 * we are storing index value for further use.
	 */
	protected void setCategoricalIndices(int[] categoricalIndices)
	{
		this.categoricalIndices = categoricalIndices;
	}
	
	/**
	 * @return It provides center of data which is used for calculating probability
	 */
	protected String[] getCenterOfData()
	{
		return centerOfData;
	}
	
	/**
	 * @param centerOfData It provides center of data which is used for caculating probability
	 */
	protected void setCenterOfData(String[] centerOfData)
	{
		this.centerOfData = centerOfData;
	}
	
	/**
	 * @return It provides the feature size of input data set 
	 */
	protected int getFeatures()
	{
		return features;
	}
	
	/**
	 * @param features It provides the feature size of input data set 
	 */
	protected void setFeatures(int features)
	{
		this.features = features;
	}
	
	/**
	 * @return It providesthe population of input data set
	 */
	protected int getPopulation()
	{
		return population;
	}
	
	/**
	 * @param population It providesthe population of input data set
	 */
	protected void setPopulation(int population)
	{
		this.population = population;
	}
	
	/**
	 * @return Provide mean of standard deviations for each numerical featuer
	 */
	protected double getMeanOfStandardDeviation()
	{
		return meanOfStandardDeviation;
	}
	
	/**
	 * @param meanOfStandardDeviation It provides mean of standard deviations for each numerical featuer
	 */
	protected void setMeanOfStandardDeviation(double meanOfStandardDeviation)
	{
		this.meanOfStandardDeviation = meanOfStandardDeviation;
	}
}
