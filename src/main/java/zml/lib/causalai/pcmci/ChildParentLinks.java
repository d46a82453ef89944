package zml.lib.causalai.pcmci;

import java.util.ArrayList;
import java.util.List;

/**
 * Constructs all the parents for a given set of lags and all child nodes
 * 
 */
public class ChildParentLinks {

	/**
	 * Creates a list of all lagged parents of a variable as an array
	 * 
	 * @param variable   the index of the variable for which we want to create the parents eg. variable 0 is X_0 and variable 1 is X_1
	 * @param tauMin     the minimum lag
	 * @param tauMax     the maximum lag
	 * @param attributes the total number of attributes
	 * @return This method returns list of lagged parents as an array; each array representing a parent in the form of {X, lag}
	 */
	protected List<int[]> makeLinks(int variable, int tauMin, int tauMax, int attributes) {
		// Each parent is a {variable, lag} pair; the variable itself is skipped at every lag, so
		// with 3 attributes and lags 1..2 the result holds (3 - 1) * 2 = 4 pairs, ordered by
		// variable then lag.
		ArrayList<int[]> links = new ArrayList<>();
		for (int eachVariable = 0; eachVariable < attributes; eachVariable++) {
			if (variable != eachVariable) {
				for (int lag = tauMin; lag <= tauMax; lag++) {
					links.add(new int[] { eachVariable, lag });
				}
			}
		}
		// An empty list is returned when tauMin > tauMax or when attributes is 1 or less.
		return links;
	}
}
