/*
 * Holds one PC-step outcome: a parent list plus, per parent, the largest p-value and smallest
 * absolute statistic seen, stored as the given references without copying.
 */
package zml.lib.causalai.pcmci;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PCResult {

	private List<int[]> parents = new ArrayList<>();
	/**
	 * Keys are int[] arrays, so lookups match only the same array object, not equal contents.
	 */
	private Map<int[], Double> pMax = new HashMap<int[], Double>();
	private Map<int[], Double> valMin = new HashMap<int[], Double>();

	public PCResult(List<int[]> parents, Map<int[], Double> pMax, Map<int[], Double> valMin) {
		this.parents = parents;
		this.pMax = pMax;
		this.valMin = valMin;
	}

	public List<int[]> getParents() {
		return this.parents;
	}

	public Map<int[], Double> getpMax() {
		return this.pMax;
	}

	public Map<int[], Double> getValMin() {
		return this.valMin;
	}
}
