/*
 * Learns a linear causal structure from a samples-by-features matrix in the DirectLiNGAM style.
 * The constructor can drop constant columns and min-max scale the rest. getCausalLinks then finds
 * a causal order, fits each variable on the variables before it with Lasso, and reports the
 * nonzero coefficients per variable. The ordering step repeatedly picks the variable whose
 * entropy-based scores against the remaining ones carry the smallest penalty, then regresses that
 * variable out of every other column. causalOrder and adjacencyMatrix are cached fields, and the
 * adjacency step reads causalOrder, so the order must exist first; dropped columns come back as
 * all-zero rows and columns.
 */
package zml.lib.causalai.directlingam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import zml.lib.exception.InputDataException;
import zml.lib.exception.ZMLException;
import zml.lib.regression.lasso.LassoModel;
import zml.lib.scaler.minmax.MinMaxScaler;
import zml.lib.utils.common.MatrixUtils;

public class DirectLiNGAM{

	/**
	 * Indexed [target][candidate predictor]; a zero entry keeps that predictor out of the target's
	 * Lasso fit.
	 */
	private double[][] priorKnowledge = null;
	private double[][] inputMatrix = null;
	/**
	 * Feature indices, earliest cause first; after estimation they use the column numbering of the
	 * data passed to the constructor.
	 */
	private int[] causalOrder = null;
	/**
	 * The row is the child and the column is the parent; each entry is the fitted coefficient.
	 */
	public double[][] adjacencyMatrix = null;	
	/**
	 * Positions of the constant columns removed by the constructor; stays null when none were
	 * found.
	 */
	private ArrayList<Integer> zeroVarianceIndices = null;
	
	public enum Measure{		
		PWLING,
		KERNEL
	}
	public DirectLiNGAM(double[][] inputMatrix,boolean normalize ,boolean preCheckedZeroVariance) throws InputDataException {
		
		
		// Columns whose sample standard deviation is exactly 0 are removed here and remembered, so
		// estimateAdjacencyMatrix can restore them as empty rows and columns.
		if(!preCheckedZeroVariance) {
			ArrayList<Integer> zerovarianceIndices = new ArrayList<>();
			double[][] inputMatrix_T = MatrixUtils.transpose(inputMatrix);
			for(int eachFeature = 0 ; eachFeature < inputMatrix_T.length ; eachFeature++) {
				if(basicStatistics(inputMatrix_T[eachFeature])[2] == 0) zerovarianceIndices.add(eachFeature);
			}
			if(zerovarianceIndices.size() > 0) {
				zeroVarianceIndices = zerovarianceIndices;
				inputMatrix = MatrixUtils.removeColumns(zerovarianceIndices, inputMatrix);
			}
		}
		// Each column is scaled on its own in transposed form, then transposed back so that rows
		// remain samples.
		if(normalize) {
			int nRows = inputMatrix.length;
			int nColumns = inputMatrix[0].length;
			double[][] dataMatrixPerFeature = new double[nColumns][nRows];
			double[][] inputMatrix_T = MatrixUtils.transpose(inputMatrix);
			for(int eachFeature = 0 ; eachFeature < nColumns ; eachFeature++) {
				MinMaxScaler scaler = new MinMaxScaler(inputMatrix_T[eachFeature]);
				dataMatrixPerFeature[eachFeature] = scaler.transform(inputMatrix_T[eachFeature]);
			}
			 
			inputMatrix = org.apache.commons.math3.linear.MatrixUtils.createRealMatrix(dataMatrixPerFeature).transpose().getData();
		}
		this.inputMatrix = inputMatrix ;
	}
	
	public HashMap<String,List<SignificantLinks>> getCausalLinks(int links) throws ZMLException{		 
		
		// The order must be computed first because estimateAdjacencyMatrix reads the causalOrder
		// field; a value set through setCausalOrder is used as is.
		if(causalOrder == null)
			causalOrder = calculateCausalOrder();
		if(adjacencyMatrix == null)
			adjacencyMatrix = estimateAdjacencyMatrix(this.inputMatrix,this.priorKnowledge);
		
		// Per row, keeps at most links entries with the largest absolute values, skipping zeros
		// and keeping the sign. Example: row [0.5, -2, 0, 1] with links 2 keeps -2 and 1, giving
		// [0, -2, 0, 1]. A links value of 0 or less keeps every entry.
		if(links > 0) {
			double[][] finalTopOrderAdjancencyMatrix = new double[adjacencyMatrix.length][adjacencyMatrix[0].length];
			for(int eachArray = 0 ; eachArray < adjacencyMatrix.length ; eachArray++) {
				double[][] indexedValues = new double[adjacencyMatrix[eachArray].length][2];
				for(int eachLinkIndex = 0 ; eachLinkIndex < adjacencyMatrix[eachArray].length ; eachLinkIndex++ ) {
					indexedValues[eachLinkIndex][0] = Math.abs(adjacencyMatrix[eachArray][eachLinkIndex]);
					indexedValues[eachLinkIndex][1] = eachLinkIndex;
				}		
				Arrays.sort(indexedValues, Comparator.comparingDouble((double[] a) -> a[0]).reversed());
				double[][] result = new double[Math.min(links, indexedValues.length)][2];
				int count = 0;
				for (int i = 0; i < indexedValues.length && count < links; i++) {
				    if (indexedValues[i][0] != 0) {
				        result[count][0] = indexedValues[i][0];
				        result[count][1] = indexedValues[i][1];
				        count++;
				    }
				}
				
				double[] finalTopOrderLinks = new double[adjacencyMatrix[eachArray].length];
				for(int eachTopIndex = 0 ; eachTopIndex < count ; eachTopIndex++) 
					finalTopOrderLinks[(int) result[eachTopIndex][1]] = adjacencyMatrix[eachArray][(int) result[eachTopIndex][1]];
				
				finalTopOrderAdjancencyMatrix[eachArray] = finalTopOrderLinks;
			}
			// The truncated matrix replaces the cached field, so later calls start from it rather
			// than from the full fit.
			adjacencyMatrix = finalTopOrderAdjancencyMatrix;
		}
		
		// Keys are child column numbers as strings; each list holds the parent column numbers with
		// nonzero coefficients, and a variable with no parents maps to an empty list.
		HashMap<String , List<SignificantLinks>> causalLinks = new HashMap<>();
		for(int eachChildIndex = 0 ; eachChildIndex < adjacencyMatrix.length ; eachChildIndex++) {
			
			List<SignificantLinks> eachChildLinks = new ArrayList<>();
			for(int eachParentIndex = 0 ; eachParentIndex < adjacencyMatrix[0].length ; eachParentIndex++) {
				if(adjacencyMatrix[eachChildIndex][eachParentIndex] != 0.0)
					eachChildLinks.add(new SignificantLinks(String.valueOf(eachParentIndex),adjacencyMatrix[eachChildIndex][eachParentIndex]));
			}
			
			causalLinks.put(String.valueOf(eachChildIndex), eachChildLinks);
		}
				
				
		return causalLinks;
	}
	/**
	 * Runs one round per feature on the working copy X_, and each round removes its pick from U,
	 * so every feature is picked exactly once and the picks form the order.
	 */
	private int[] calculateCausalOrder() throws ZMLException{
		double[][] inputMatrix = checkArray(this.inputMatrix);
		int noOfFeatures = inputMatrix[0].length;
		
		int[] U = new int[noOfFeatures];
        for (int eachFeature = 0; eachFeature < noOfFeatures; eachFeature++) {
            U[eachFeature] = eachFeature;
        }
        ArrayList<Integer> K = new ArrayList<>();
        
        double[][] inputMatrixCopy = new double[inputMatrix.length][inputMatrix[0].length];
        double[][] X_ = new double[inputMatrix.length][inputMatrix[0].length];
        for (int i = 0; i < inputMatrix.length; i++) {
            System.arraycopy(inputMatrix[i], 0, inputMatrixCopy[i], 0, inputMatrix[0].length);
            System.arraycopy(inputMatrix[i], 0, X_[i], 0, inputMatrix[0].length);
        }

		for(int eachFeature = 0 ; eachFeature < noOfFeatures ; eachFeature++) {
			int m = searchCausalOrder(X_, U);
			// Removes the linear effect of the chosen column from every other column, so later
			// rounds compare only what earlier picks leave unexplained.
			for(int i = 0 ; i < noOfFeatures ; i++) {				
				if(i != m) 
					MatrixUtils.setColumn(X_, residual(MatrixUtils.getColumn(X_, i),MatrixUtils.getColumn(X_, m)), i);
			}
			K.add(m);
			U = Arrays.stream(U).filter(value -> value != m).toArray();
		}
		// Also stores the order in the field, besides returning it.
		return causalOrder = K.stream().mapToInt(Integer::intValue).toArray();
	}
	/**
	 * Scores each remaining candidate i by summing, over the other remaining j, the square of the
	 * negative part of diffMutualInfo on standardized data. The total is negated so that argmax
	 * picks the candidate with the smallest penalty, and a single remaining candidate is returned
	 * directly.
	 */
	private int searchCausalOrder(double [][] x,int[] u ) throws ZMLException{
		// index i : variable(column) i
        // index j : variable(column) j
        int[] Uc = u;
        // No prior knowledge is used, so Vj is empty and every pair is compared on residuals.
        int[] Vj = new int[0];
        if(Uc.length == 1) {
        	return Uc[0]; 
        }
        double M = 0.0;
        List<Double> MList = new ArrayList<>();
        for(int i : Uc) {
        	M = 0.0;
        	double[] xiStd = standardize(x,i);
        	for(int j : u) {
        		if(i != j) {
        			double[] xjStd = standardize(x, j);
        			double[] ri_j;
        			if(Arrays.stream(u).anyMatch(value -> value == j)  && Arrays.stream(Vj).anyMatch(value -> value == i)) {
        				ri_j = xiStd;
        			}else {
        				ri_j = residual(xiStd, xjStd);
        			}        			
        			double[] rj_i;
        			if(Arrays.stream(u).anyMatch(value -> value == i) && Arrays.stream(Vj).anyMatch(value -> value == j)) {
        				rj_i = xjStd;
        			}else {
        				rj_i = residual(xjStd, xiStd);
        			}
        			// Only a negative difference adds to the penalty; a positive one contributes
        			// 0.
        			M += Math.pow(Math.min(0, diffMutualInfo(xiStd,xjStd,ri_j,rj_i)),2);
        			
        		}
        	}
        	MList.add(-1*M);
        }
               
        return Uc[argmax(MList.stream().mapToDouble(Double::doubleValue).toArray())];

	}
	/**
	 * Row causalOrder[i] is fit on every earlier variable in the order; the first variable in the
	 * order has no predecessors and keeps an all-zero row.
	 */
	private double[][] estimateAdjacencyMatrix(double [][] inputMatrix, double [][] priorKnowledge) throws ZMLException{
		double[][] adjacencyMatrix = null;
		if(priorKnowledge != null) {
			double[][] pk = Arrays.copyOf(priorKnowledge, priorKnowledge.length);
			for(int i = 0 ; i < pk.length ; i++)
				pk[i][i] = 0.0;
		}
		adjacencyMatrix = new double[inputMatrix[0].length][inputMatrix[0].length];
		for(int i = 1 ; i < causalOrder.length ; i++) {
			int target = causalOrder[i];
			int[] predictors = Arrays.copyOfRange(causalOrder, 0, i);
			// Only predictors with a nonzero prior-knowledge entry for this target remain; if none
			// remain, the row stays zero.
			if(priorKnowledge != null) {
				predictors = Arrays.stream(predictors).filter(p -> priorKnowledge[target][p] != 0.0).toArray();
			}
			if(predictors.length != 0) // if predictors exists in array [length != 0]
				adjacencyMatrix[target] = predictLasso(inputMatrix,predictors,target);
			
		}
		// Ascending insertion matters because each index refers to the full numbering, and
		// positions restored earlier are already in place. Example: with 3 columns and column 1
		// removed, the reduced order [1, 0] becomes [2, 0], and the 2x2 matrix grows to 3x3 with
		// row and column 1 all zero.
		if(zeroVarianceIndices != null) {
			Collections.sort(zeroVarianceIndices);
			int sizeOfZeroVarianceFeatures = zeroVarianceIndices.size();
			double[] zeroArray = null;
			for(int eachZeroVarianceIndex = 0 ; eachZeroVarianceIndex < sizeOfZeroVarianceFeatures ; eachZeroVarianceIndex++) {
				// re-insert removed zero variance features as empty rows and columns
				int zeroVarianceIndex = zeroVarianceIndices.get(eachZeroVarianceIndex);
				for (int eachCausalOrderIndex = 0; eachCausalOrderIndex < causalOrder.length; eachCausalOrderIndex++) {
			        // Order indices at or past the restored position move up by one, and the
			        // change is made in the field's array itself.
			        if (causalOrder[eachCausalOrderIndex] >= zeroVarianceIndex) {
			            causalOrder[eachCausalOrderIndex] += 1;
			        }
			    }
				zeroArray = new double[adjacencyMatrix.length];
				adjacencyMatrix = MatrixUtils.addRow(adjacencyMatrix, zeroArray, zeroVarianceIndex);
				zeroArray = new double[adjacencyMatrix.length];
				adjacencyMatrix = MatrixUtils.addColumn(adjacencyMatrix, zeroArray, zeroVarianceIndex);
			}			
		}
		return adjacencyMatrix;
	}
	
	/**
	 * Fits Lasso on all rows using only the predictor columns, passing fixed settings to
	 * LassoModel. It then spreads the coefficients into a row as wide as the data, where
	 * non-predictor columns stay 0.
	 */
	private double[] predictLasso(double[][]inputMatrix,int[] predictors, int target ) throws ZMLException  {
		
		int[] rowIndex = new int[inputMatrix.length];
		for(int eachRow = 0 ; eachRow < rowIndex.length ; eachRow++) 
			rowIndex[eachRow] = eachRow;
		
		double[] lassoCoef = new LassoModel(MatrixUtils.getSubMatrix(inputMatrix,rowIndex,predictors)
										,MatrixUtils.getColumn(inputMatrix, target),0.1,1e-4,1000).getCoefficients();
		 
		double[] coef = new double[inputMatrix[0].length];
		coef = setValuesInArray(coef,lassoCoef,predictors);
		return coef;
	}
	/**
	 * values[k] lands at position predictors[k]; the passed array is filled in place and returned.
	 */
	private double[] setValuesInArray(double[] array, double[] values, int[] predictors) {
		for(int eachValue = 0 ; eachValue < predictors.length ; eachValue++) {
			int index = predictors[eachValue];
			array[index] = values[eachValue];
		}
		return array;
	}
	/**
	 * Returns a z-scored copy of one column, using the sample standard deviation.
	 */
	private double[] standardize(double[][] x,int column) throws InputDataException {
		int n = x.length;
		double[] columnData = new double[n];
		for(int eachValue = 0 ; eachValue < n ; eachValue++) 
			columnData[eachValue] = x[eachValue][column];
		double[] statistics = basicStatistics(columnData);	
		double mean = statistics[0];
		double std = statistics[2];
		for(int eachValue = 0 ; eachValue < n ; eachValue++)
			columnData[eachValue] = (columnData[eachValue] - mean)/std;
		return columnData;
    }
	/**
	 * Returns {mean, sample variance with an n-1 divisor, standard deviation} in one pass; a
	 * single value gives variance 0.
	 */
	private double[] basicStatistics(double[] array) throws InputDataException {
		
		if(array == null)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID,"inputArray cannot be null !");
		if(array.length == 0)
			throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT,"inputArray is empty !");
		int size = array.length;
		double mean = array[0];
		double variance = 0.0;
		double previousMean = 0.0;
		double previousVariance = 0.0;
		
		for(int index = 1 ; index < size ; index++) {
			previousMean = mean;
			previousVariance = variance;
			// Running mean after index+1 values; e.g. values 2 and 4 give mean 3. Adding the
			// scaled difference keeps a constant series exactly constant, so its variance is 0.
			mean = mean + (array[index] - mean)/(index+1);
			// Continuing the example: variance = (0*0 + (4-3)*(4-2))/1 = 2, the sample variance of
			// 2 and 4.
			variance = ((index - 1)*previousVariance + (array[index]-mean)*(array[index]-previousMean))/index;
		}
		double stdDev = Math.sqrt(variance);
		
		return new double[]{mean,variance,stdDev};
		
	}
	/**
	 * Subtracts xj times the least-squares slope of xi on xj. Covariance and variance both divide
	 * by n-1, so their ratio is that slope. If xi is exactly 2*xj, the factor is 2 and every
	 * residual is 0.
	 */
	private double[] residual(double[] xi,double[] xj) throws ZMLException {
		
		double[] residual = new double[xi.length];
		double covariance = covariance(xi,xj);
		double variance = basicStatistics(xj)[1];
		double factor = covariance / variance;
		for(int eachValue = 0 ; eachValue < xi.length ; eachValue++) {
			residual[eachValue] = xi[eachValue] - (factor * xj[eachValue]);
		}
			
		return residual;
	}
	/**
	 * Sample covariance with an n-1 divisor; arrays of different lengths are rejected.
	 */
	private double covariance(double[] x, double[] y) throws ZMLException {
        if (x.length != y.length) {
            throw new ZMLException(4025,"Input arrays must have the same length",null);
        }

        int n = x.length;
        double meanX = mean(x);
        double meanY = mean(y);

        double covXY = 0;
        for (int i = 0; i < n; i++) {
            covXY += (x[i] - meanX) * (y[i] - meanY);
        }
        return covXY / (n - 1);
    }
	
	/**
	 * Ties keep the earliest index, so [1, 3, 3] gives 1.
	 */
	private int argmax(double[] array) throws ZMLException {
        if (array.length == 0) {
            throw new ZMLException(4026,"Input array is empty",null);
        }
        
        int maxIndex = 0;
        double maxValue = array[0];

        for (int eachValue = 1; eachValue < array.length; eachValue++) {
            if (array[eachValue] > maxValue) {
                maxIndex = eachValue;
                maxValue = array[eachValue];
            }
        }

        return maxIndex;
    }

	/**
	 * Combines the sample means of log cosh u and u*exp(-u^2/2) with fixed constants into one
	 * entropy score; the input is expected to be standardized.
	 */
	private double entropy(double[] u) {
		double k1 = 79.047;
        double k2 = 7.4129;
        double gamma = 0.37457;
       
        double meanLogCosh = 0.0;
        double meanExp = 0.0;
        int arrayLength = u.length;
        for(int eachIndex = 0 ; eachIndex < arrayLength ; eachIndex++) {
        	meanExp += u[eachIndex] * Math.exp(-(u[eachIndex] * u[eachIndex]) / 2);
        	meanLogCosh +=  Math.log(Math.cosh(u[eachIndex]));
        }
        
        meanExp /= arrayLength;
        meanLogCosh /= arrayLength;
        
        return (1 + Math.log(2 * Math.PI)) / 2 - k1 * Math.pow(meanLogCosh - gamma, 2) - k2 * Math.pow(meanExp, 2);
    }
	/**
	 * Residuals are rescaled to unit standard deviation before their entropies are taken. The
	 * result is (H(xj) + H(ri_j)) - (H(xi) + H(rj_i)), where H is entropy.
	 */
	private double diffMutualInfo(double[] xiStd,double[] xjStd,double[] ri_j,double[] rj_i) throws InputDataException {
		double ri_j_StdDev = basicStatistics(ri_j)[2];
		double rj_i_StdDev = basicStatistics(rj_i)[2];
		
		double entropyXj = entropy(xjStd);
		double[] ri_j_Std = new double[ri_j.length];
		double[] rj_i_Std = new double[rj_i.length];
		for(int eachIndex = 0 ; eachIndex < ri_j_Std.length ; eachIndex++) {
			ri_j_Std[eachIndex] = ri_j[eachIndex]/ri_j_StdDev; 
		}
		for(int eachIndex = 0 ; eachIndex < rj_i_Std.length ; eachIndex++) {
			rj_i_Std[eachIndex] = rj_i[eachIndex]/rj_i_StdDev;
		}
		 
		double entropyRi_j = entropy(ri_j_Std);
		double entropyXi = entropy(xiStd);
		double entropyRj_i = entropy(rj_i_Std);
		return ((entropyXj + entropyRi_j) - (entropyXi + entropyRj_i));
	}
	private double mean(double[] array) {
        double mean = 0.0;
        int arrayLength = array.length;
        for(int eachValue = 0 ; eachValue < arrayLength ; eachValue++) 
        	mean += array[eachValue];
         
        return mean/arrayLength;
    }
	/**
	 * Rejects null, empty and ragged input, and returns the same array unchanged.
	 */
	private double[][] checkArray(double[][] array) throws ZMLException {
        if (array == null) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INVALID, "Input array is null");
        }

        int nSamples = array.length;
        if (nSamples == 0) {
            throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INSUFFICIENT, "input data cannot be empty");
        }

        int nFeatures = array[0].length;
        for (int i = 1; i < nSamples; i++) {
            if (array[i].length != nFeatures) {
                throw new InputDataException(InputDataException.InputDataExceptions.INPUT_DATA_INCOMPATIBLE, "Inconsistent number of features in the input array");
            }
        }

        return array;
    } 	
	
	//Getter and Setters
	public int[] getCausalOrder() {
		return causalOrder;
	}
	/**
	 * Returns this for chaining. A preset order skips calculateCausalOrder in getCausalLinks, and
	 * its array is shifted in place if constant columns are restored.
	 */
	public DirectLiNGAM setCausalOrder(int[] causalOrder) {
		this.causalOrder = causalOrder;
		return this;
	}
	
	
	
}
