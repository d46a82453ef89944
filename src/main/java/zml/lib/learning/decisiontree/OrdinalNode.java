/*
 * Scores splits of class-valued targets by information gain and turns target arrays into class
 * frequencies. frequencyMap counts each distinct value, entropy turns those counts into base-2
 * entropy, and probability divides them by the array length.
 */
package zml.lib.learning.decisiontree;

import java.util.HashMap;
import java.util.Map;

public class OrdinalNode extends DecisionTreeNode {

	@Override
	public double qualityOfDecision(double[] parentNode, double[] leftChildNode, double[] rightChildNode) {
		// Information gain: parent entropy minus the children's entropies, each weighted by child
		// length / parent length. Example: parent of 10 with children of 4 and 6 gives weights 4/10
		// and 6/10, so children keeping the parent's class mix gain 0.
		return entropy(parentNode)
				- (((double) leftChildNode.length / parentNode.length) * (entropy(leftChildNode)) + ((double) rightChildNode.length / parentNode.length) * (entropy(rightChildNode)));
	}

	@Override
	public HashMap<Double, Double> probability(double[] data) {
		// Example: {1,1,2,3} gives {1=0.5, 2=0.25, 3=0.25}, and an empty array gives an empty map.
		int dataLength = data.length;

		HashMap<Double, Double> probabilityHashMap = new HashMap<Double, Double>();
		HashMap<Double, Integer> freqMap = frequencyMap(data);
		for (Map.Entry<Double, Integer> eachHashmapKey : freqMap.entrySet()) {
			probabilityHashMap.put(eachHashmapKey.getKey(), (double) eachHashmapKey.getValue() / dataLength);
		}
		return probabilityHashMap;
	}

	/**
	 * Each count is at least 1, so no probability is 0 and the log stays finite. Example:
	 * {1,1,2,2} gives p=0.5 twice and 1 bit; a single class gives 0, as does an empty array.
	 */
	private double entropy(double[] data) {
		int dataLength = data.length;

		HashMap<Double, Integer> freqMap = frequencyMap(data);

		double[] probability = new double[freqMap.size()];
		int iterator = 0;
		for (Map.Entry<Double, Integer> eachHashmapKey : freqMap.entrySet()) {
			probability[iterator] = (double) eachHashmapKey.getValue() / dataLength;
			++iterator;
		}
		double entropy = 0;
		for (double eachprobability : probability) {
			entropy += (eachprobability * (Math.log(eachprobability) / Math.log(2)));
		}
		return -entropy;
	}

	private HashMap<Double, Integer> frequencyMap(double[] data) {
		int dataLength = data.length;
		HashMap<Double, Integer> freqMap = new HashMap<Double, Integer>();
		for (int eachValue = 0; eachValue < dataLength; eachValue++) {
			// Boxed keys compare with Double.equals, so 0.0 and -0.0 count as separate values.
			Double eachArrayValue = data[eachValue];
			if (freqMap.containsKey(eachArrayValue)) {
				freqMap.put(eachArrayValue, freqMap.get(eachArrayValue) + 1);
			} else {
				freqMap.put(eachArrayValue, 1);
			}
		}
		return freqMap;
	}

}
