package zml.lib.causalai.pcmci;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Collectors;

import zml.lib.exception.ZMLException;
import zml.lib.statistics.BasicStatistics;

/**
 * 
 * Pre-processes the {@code dataList} depending on the values of the lag range
 * 
 */
public class DataProcessing {

	/**
	 * Sets how many leading time steps are dropped before lagged arrays are aligned; see maxLag.
	 */
	public enum CutOff {
		TWO_TAU_MAX, MAX_LAG, MAX_LAG_OR_TAU_MAX;
	}

	/**
	 * The dataset used for the multi-linear regression; dimensions are T x nAttribute,<br> 
	 * ie. each inner list represents a time series variation of one attribute
	 */
	private List<List<Double>> dataList = null;

	/**
	 * Constructs a {@code DataProcessing} object to pre-process the dataset depending on the algorithm parameters
	 * 
	 * @param dataList the time series dataset
	 * 
	 * @see {@link DataProcessing#dataList}
	 * 
	 */
	protected DataProcessing(ArrayList<ArrayList<Double>> dataList) {
		// Each inner list and the outer list are read-only views, so this class cannot change the
		// data.
		this.dataList = dataList.stream().map(Collections::unmodifiableList)
				.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
	}

	/**
	 * Converts data in {@code dataList} into a tabular format with attributes in the columns and their data points in the rows.<br>
	 * When {@code standardize == true}, the arrays are standardized by subtracting the mean and dividing by the standard deviation.<br>
	 * Confounders with zero variance are dropped.<br>
	 * Computations for each of the 2D arrays are faster with row-traversal because its row-major.<br>
	 *
	 * @param parent the parent attribute where parent[0] = {j} and parent[1] = {&tau;} is the lag 
	 * 
	 * @param child the child attribute being caused by the parents where child[0] = {k} and child[1] = {&tau;}; the lag has to be {0} 
	 * 
	 * @param confounders the set of confounding attribute-lag pairs
	 * 
	 * @param tauMax the maximum value of &tau;
	 *
	 * @param cutoff the type of cutoff to cutoff the time series to avoid data from being used multiple times
	 *
	 * @param standardize whether the data is to be standardized
	 * 
	 * @return {@code laggedArrays} which contains the lagged arrays of the parent, the child and the confounders; {@code null} if the parent or child is time-constant or the series is too short
	 * 
	 * @throws ZMLException
	 */
	protected LaggedArrays constructArrays(int[] parent, int[] child, Set<int[]> confounders, int tauMax, CutOff cutoff,
			boolean standardize) throws ZMLException {

		// the child has to have a zero lag
		if(child[1] != 0) {
			// The child value at time t is the reference point that all lagged series are aligned
			// to, so it must carry lag 0.
			throw new ZMLException(4009, "At least one Y node should have a zero lag");
		}
		
		// ensure there are no duplicate entries
		confounders.removeIf(confounder -> (confounder[0] == parent[0] && confounder[1] == parent[1])
				|| (confounder[0] == child[0] && confounder[1] == child[1]));

		// Positions 0 and 1 are fixed for the parent and the child; later code uses indices 0, 1
		// and 2 onward.
		List<int[]> attributesLags = new ArrayList<>();
		// parent is added to the first position
		attributesLags.add(parent);
		// child is added to the second position
		attributesLags.add(child);
		// confounders are added from the third position on
		attributesLags.addAll(confounders);
				
		// max lag computation
		int maxLag = maxLag(attributesLags, tauMax, cutoff);

		// least min length
		int dataPoints = attributesLags.stream().mapToInt(attributeAndLag -> dataList.get(attributeAndLag[0]).size())
				.min().orElseThrow(() -> new NoSuchElementException());

		// min length has to be greater than maximum lag
		int timeLength = dataPoints - maxLag;

		// Example: series of length 10 with maxLag 4 give timeLength 6; a length of 4 or less
		// returns null.
		if (timeLength <= 0) { // the series is too short for the lags
			return null;
		}

		ArrayList<double[]> meanStdDev = new ArrayList<>();

		double[] dataArray = null;
		int[] attributeLag = null;

		// compute mean and standard deviations
		int nAttributes = attributesLags.size();
		int eachAttribute = 0;
		// A while loop is used because removing a constant confounder shifts the later entries
		// down into the current index.
		while (eachAttribute < attributesLags.size()) {
			attributeLag = attributesLags.get(eachAttribute);
			// For a lag tau the window starts at maxLag - tau, so lagged and unlagged rows line
			// up; with maxLag 4 and timeLength 6, a lag-2 series uses indices 2..7 while the child
			// uses 4..9.
			dataArray = dataList.get(attributeLag[0])
					.subList(0 + maxLag - attributeLag[1], timeLength + maxLag - attributeLag[1]).stream()
					.mapToDouble(Double::doubleValue).toArray();

			BasicStatistics basicStatistics = new BasicStatistics(dataArray);

			// A series with zero variance cannot be standardized, since its standard deviation is
			// zero.
			if (basicStatistics.isZeroVariance()) {
				// both the parent and child should not be time-constant
				if(eachAttribute == 0 || eachAttribute == 1) {
					// Returning null here skips the test, because a constant parent or child makes
					// the coefficient undefined.
					return null;
				}
				else {
					// the next entry moves into this index, so the index is not advanced
					attributesLags.remove(eachAttribute);
					// nAttributes is kept equal to attributesLags.size(); after the loop,
					// meanStdDev lines up index for index with attributesLags.
					nAttributes--;
					continue;
				}
			}
			// [mean, stdDev]
			meanStdDev.add(new double[] { basicStatistics.getMean(), Math.sqrt(basicStatistics.getVariance()) });
			eachAttribute++;
		}

		double[] laggedParent = null;
		double[] laggedChild = null;
		double[][] laggedConfounders = null;

		// build the parent and child arrays first
		for (int eachParentChild = 0; eachParentChild < 2; eachParentChild++) {
			attributeLag = attributesLags.get(eachParentChild);

			// Standardizing uses the mean and standard deviation of this window only, not of the
			// whole series.
			if (standardize) {
				double mean = meanStdDev.get(eachParentChild)[0];
				double standardDeviation = meanStdDev.get(eachParentChild)[1];
				dataArray = dataList.get(attributeLag[0])
						.subList(0 + maxLag - attributeLag[1], timeLength + maxLag - attributeLag[1]).stream()
						.mapToDouble(value -> (value - mean) / standardDeviation).toArray();
			} else {
				dataArray = dataList.get(attributeLag[0])
						.subList(0 + maxLag - attributeLag[1], timeLength + maxLag - attributeLag[1]).stream()
						.mapToDouble(Double::doubleValue).toArray();
			}

			if (eachParentChild == 0) {
				laggedParent = dataArray;
			} else {
				laggedChild = dataArray;
			}
		}

		// From here on, nAttributes counts only the confounders that remain.
		nAttributes -= 2;
		if (nAttributes == 0) { // when no confounders remain
			// A single empty row is used instead of null, so callers can still read
			// confounders[0].length as 0.
			laggedConfounders = new double[][] { new double[0] };
		} else {
			// The matrix is samples by confounders, so each series fills one column.
			laggedConfounders = new double[timeLength][nAttributes];

			if (standardize) {
				
				// by using these two variables before to avoid repetitive copying operations in the most inner-loop.
				double mean = 0, standardDeviation = 0;
	
				// transpose operation is done here - the inner-for loop is updating the contents of the rows; so we
				// need to traverse along the rows when using a row-major array
				int row = 0;
				for (int eachConfounder = 0; eachConfounder < nAttributes; eachConfounder++) {
					attributeLag = attributesLags.get(eachConfounder + 2);
	
					mean = meanStdDev.get(eachConfounder + 2)[0];
					standardDeviation = meanStdDev.get(eachConfounder + 2)[1];
					for (double value : dataList.get(attributeLag[0])
							.subList(0 + maxLag - attributeLag[1], timeLength + maxLag - attributeLag[1])) {
						// Confounder k is stored at index k + 2 in both attributesLags and
						// meanStdDev, because the parent and the child come first.
						laggedConfounders[row++][eachConfounder] = (value - mean) / standardDeviation;
					}
					// row is reset so the next confounder fills its column starting again from
					// sample 0.
					row = 0;
				}
			} else {
				// transpose operation is done here - the inner-for loop is updating the contents of the rows; so we
				// need to traverse along the rows when using a row-major array
				int row=0;
				for (int eachConfounder = 0; eachConfounder < nAttributes; eachConfounder++) {
					attributeLag = attributesLags.get(eachConfounder + 2);
					
					for (double value : dataList.get(attributeLag[0])
							.subList(0 + maxLag - attributeLag[1], timeLength + maxLag - attributeLag[1])) {
						laggedConfounders[row++][eachConfounder] = value;
					}
					row = 0;
				}
			}
		}
		return new LaggedArrays(laggedParent, laggedChild, laggedConfounders);
	}

	/**
	 * 
	 * Computes the maximum lag depending on the {@code cutoff}
	 * 
	 * @param attributesLags a set of all attribute-lag pairs 
	 * @param tauMax	the maximum lag specified by the user
	 * @param cutoff	the {@code CutOff} enum object specifying 3 enum constants
	 * 
	 * @return	{@code maxLag} the maximum lag depending on the cutoff object and {@code tauMax}
	 */
	private int maxLag(List<int[]> attributesLags, int tauMax, CutOff cutoff) {
		// Example with tauMax 3 and largest pair lag 2: TWO_TAU_MAX gives 6, MAX_LAG gives 2,
		// MAX_LAG_OR_TAU_MAX gives 3.
		int maxLag = 0;
		if (cutoff == CutOff.TWO_TAU_MAX) {
			maxLag = 2 * tauMax;
		} else if (cutoff == CutOff.MAX_LAG) {
			// The list always holds at least the parent and the child, so the max is never empty
			// here.
			maxLag = attributesLags.stream().mapToInt(attributeLag -> attributeLag[1]).max()
					.orElseThrow(() -> new NoSuchElementException());
		} else {
			maxLag = Math.max(tauMax, attributesLags.stream().mapToInt(attributeLag -> attributeLag[1]).max()
					.orElseThrow(() -> new NoSuchElementException()));
		}
		return maxLag;
	}

	/**
	 * Contains the arrays which are used for the multi-linear regression
	 */
	protected class LaggedArrays {

		/**
		 * The lagged time series of the parent attribute
		 */
		protected double[] parent = null;
		/**
		 * The time series of the child attribute
		 */
		protected double[] child = null;
		/**
		 * The confounders are the other attributes which are to be conditioned in the causal model; the rows are number of samples and columns are the number of attributes
		 */
		protected double[][] confounders = null;

		protected LaggedArrays(double[] parent, double[] child, double[][] confounders) {
			this.parent = parent;
			this.child = child;
			this.confounders = confounders;
		}
	}
}
