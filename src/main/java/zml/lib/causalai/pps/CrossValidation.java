/*
 * Builds train and test index splits for k-fold cross-validation, either over plain sample
 * positions or stratified by integer class label so that every fold tests a slice of each class.
 * Both builders store their result in the two shared fields through chained setters and return
 * this, so the getters only have data after a builder has run, and a later call replaces the
 * earlier splits. In every fold, the test and train arrays together hold each sample index exactly
 * once.
 */
package zml.lib.causalai.pps;

import java.util.Arrays;
import java.util.stream.IntStream;

import org.apache.commons.math3.util.MathArrays;

import zml.lib.exception.ZMLException;

public class CrossValidation {

	private int[][] trainIndices = null;
	private int[][] testIndices = null;

	/**
	 * Each fold tests one contiguous block of nSamples / k positions of the index array. For
	 * example, with nSamples = 10 and k = 3 the block size is 3, so the folds test positions
	 * [0,3), [3,6) and [6,10).
	 */
	protected CrossValidation kFold(int nSamples, int crossValidationFolds, boolean shuffle) throws ZMLException {
		if (nSamples <= 0) {
			throw new ZMLException(4017, "Sample size cannot be less than or equal to 0 !");
		} else if (crossValidationFolds > nSamples) {
			throw new ZMLException(4018, "crossValidationFolds is greater than the sample size !");
		}
		int[] indexArray = IntStream.range(0, nSamples).toArray();
		// MathArrays.shuffle uses its own random generator, so shuffled splits differ from call to
		// call.
		if (shuffle) {
			MathArrays.shuffle(indexArray);
		}
		int testPortionSize = nSamples/crossValidationFolds;
		int[][] trainIndices = new int[crossValidationFolds][];
		int[][] testIndices = new int[crossValidationFolds][];
		int eachFold = 0;
		while (eachFold < crossValidationFolds) {
			int testPortionStart = (eachFold) * (testPortionSize);
			int testPortionEnd = testPortionStart + testPortionSize;
			// The last fold takes the remainder left by the integer division, so no sample is
			// dropped.
			if (eachFold == (crossValidationFolds - 1)) {
				testPortionEnd = nSamples;
			}
			int eachIndex = 0; 
			trainIndices[eachFold] = new int[nSamples - (testPortionEnd - testPortionStart)];
			testIndices[eachFold] = new int[testPortionEnd - testPortionStart];
			int trainIndex = 0;
			int testIndex = 0;
			while (eachIndex < nSamples) {
				if (eachIndex >= testPortionStart && eachIndex < testPortionEnd) {
					testIndices[eachFold][testIndex++] = indexArray[eachIndex];
				} else {
					trainIndices[eachFold][trainIndex++] = indexArray[eachIndex];
				}
				eachIndex++;
			}
			eachFold++;
		}
		return setTrainIndices(trainIndices).setTestIndices(testIndices);
	}
	/**
	 * Relabels the caller's sample array in place to class ranks 0..n-1, so the caller sees rank
	 * labels after the call.
	 */
	protected CrossValidation kFoldStratified(int[] sample, int crossValidationFolds) throws ZMLException {
		int nSamples = sample.length;
		if (nSamples == 0) {
			throw new ZMLException(4019, "sample cannot be empty !");
		} else if (crossValidationFolds > nSamples) {
			throw new ZMLException(4018, "crossValidationFolds is greater than the sample size !");
		}
		// The sorted distinct labels give each class its rank, which serves as its array index
		// below.
		int[] distinctOccurrences = Arrays.stream(sample).distinct().sorted().toArray();
		int nOfClasses = distinctOccurrences.length;
		int[] classOccurrences = new int[nOfClasses];
		int[] classTestPortionSize = new int[nOfClasses];
		int[][] classOccurrenceIndices = new int[nOfClasses][];
		// Labels are matched against the original values, since a negative label can be
		// relabelled to a later class's original value (-1 becomes 0 when 0 is also a label).
		int[] originalSample = sample.clone();
		for (int eachClass = 0; eachClass < nOfClasses; eachClass++) {
			// A label already equal to its rank needs no relabelling.
			if (eachClass != distinctOccurrences[eachClass]) {
				for (int eachSample = 0; eachSample < nSamples; eachSample++) {
					if (originalSample[eachSample] == distinctOccurrences[eachClass]) {
						sample[eachSample] = eachClass;
						classOccurrences[eachClass]++;
					}
				}
			} else {
				for (int eachSample = 0; eachSample < nSamples; eachSample++) {
					if (sample[eachSample] == eachClass) {
						classOccurrences[eachClass]++;
					}
				}
			}
			classOccurrenceIndices[eachClass] = new int[classOccurrences[eachClass]];
			classTestPortionSize[eachClass] = classOccurrences[eachClass] / crossValidationFolds;
		}
		int[] classIndexPointer = new int[nOfClasses];
		// Fills each class's list of sample positions in ascending order, using one write pointer
		// per class.
		for(int eachSample = 0; eachSample < nSamples; eachSample++) {
			classOccurrenceIndices[sample[eachSample]][classIndexPointer[sample[eachSample]]++] = eachSample;
		}
		int[][] trainIndices = new int[crossValidationFolds][];
		int[][] testIndices = new int[crossValidationFolds][];
		for(int eachFold = 0; eachFold < crossValidationFolds; eachFold++) {
			int trainIndex = 0, testIndex = 0;
			// Both arrays are sized for the worst case and are trimmed to the filled length
			// further down.
			trainIndices[eachFold] = new int[nSamples];
			testIndices[eachFold] = new int[nSamples];
			for(int eachClass = 0; eachClass < nOfClasses; eachClass++) {
				// Per class, fold f tests occurrences [size*f, size*(f+1)), and the last fold runs
				// to the class count. For a class with 7 samples and k = 3 the size is 2, giving
				// slices [0,2), [2,4) and [4,7). A class with fewer samples than k gets size 0, so
				// all of it is tested in the last fold only.
				int eachClassTestPortionStart = (classTestPortionSize[eachClass] * eachFold);
				int eachClassTestPortionEnd = (classTestPortionSize[eachClass] * (eachFold + 1));
				if (eachFold == (crossValidationFolds - 1)) {
					eachClassTestPortionEnd = classOccurrences[eachClass];
				}
				for(int eachOccurrence = 0; eachOccurrence < classOccurrences[eachClass]; eachOccurrence++) {
					if(eachOccurrence >= eachClassTestPortionStart && eachOccurrence < eachClassTestPortionEnd) {
						testIndices[eachFold][testIndex++] = classOccurrenceIndices[eachClass][eachOccurrence];
					} else {
						trainIndices[eachFold][trainIndex++] = classOccurrenceIndices[eachClass][eachOccurrence];
					}
				}
			}
			trainIndices[eachFold] = Arrays.copyOf(trainIndices[eachFold], trainIndex);
			testIndices[eachFold] = Arrays.copyOf(testIndices[eachFold], testIndex);
			// Shuffling mixes the classes, which the per-class loop otherwise leaves grouped
			// together.
			MathArrays.shuffle(trainIndices[eachFold]);
			MathArrays.shuffle(testIndices[eachFold]);
		}
		return setTrainIndices(trainIndices).setTestIndices(testIndices);
	}	
	public int[][] getTrainIndices() {
		return trainIndices;
	}
	protected CrossValidation setTrainIndices(int[][] trainIndices) {
		this.trainIndices = trainIndices;
		return this;
	}
	/**
	 * Before either builder has run the field is null, so indexing it throws NullPointerException.
	 */
	public int[] getTrainIndices(int crossValidationFold) {
		return trainIndices[crossValidationFold];
	}
	public int[][] getTestIndices() {
		return testIndices;
	}
	protected CrossValidation setTestIndices(int[][] testIndices) {
		this.testIndices = testIndices;
		return this;
	}
	public int[] getTestIndices(int crossValidationFold) {
		return testIndices[crossValidationFold];
	}
}
