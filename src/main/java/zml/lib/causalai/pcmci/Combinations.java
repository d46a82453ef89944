package zml.lib.causalai.pcmci;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructs combinations for a given size of an array.
 */
public class Combinations {

	/**
	 * Makes unique combinations of an array for a given size; the generation stops once
	 * the number of collected combinations equals {@code length}
	 * 
	 * @param domain the array to be used to make combinations
	 * @param length the length of each combination
	 * @return returns a list of combinations; each combination is an array of part of {@code domain}
	 */
	protected static List<int[][]> combinations(int[][] domain, int length) {
		List<int[][]> combinations = new ArrayList<>();
		// A temporary array to store all combinations
		// one by one
		int[][] data = new int[length][2];
		// end is the last valid index of domain, so a length larger than domain.length leaves the
		// result empty.
		combinationUtil(domain, data, 0, domain.length - 1, 0, length, combinations);
		return combinations;
	}

	/**
	 * Utility recursive method used to generate combinations of an array recursively.
	 * Returns when the {@code index == combinationSize}, ie, a combination has been added.
	 * 
	 * @param array           - domain array
	 * @param data            - temporary data array to store an individual combination
	 * @param start           - starting index in the domain array
	 * @param end             - ending index in array
	 * @param index           - current index in {@code data}; initially 0
	 * @param combinationSize - the size of the combination
	 * @param combinations    - the list of all combinations
	 * 
	 */
	private static void combinationUtil(int[][] array, int[][] data, int start, int end, int index,
			int combinationSize, List<int[][]> combinations) {
		// Current combination is ready
		if (index == combinationSize) {
			// Only the outer array is copied, so each stored combination holds the same inner {X,
			// lag} arrays that domain holds.
			combinations.add(data.clone());
			return;
		}
		// The second condition stops the loop when too few elements remain to fill the open slots;
		// with 4 elements and size 3, the first slot only tries indices 0 and 1.
		for (int eachIndex = start; eachIndex <= end && end - eachIndex + 1 >= combinationSize - index; eachIndex++) {
			data[index] = array[eachIndex];
			combinationUtil(array, data, eachIndex + 1, end, index + 1, combinationSize, combinations);
			// stop once as many combinations as the combination size have been collected
			if (combinations.size() == combinationSize) {
				break;
			}
		}
	}
}
