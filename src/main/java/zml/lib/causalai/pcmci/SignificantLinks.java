/*
 * Holds one parent label together with a lag, a p-value and a value as a mutable serializable
 * bean; the no-argument constructor leaves the label null and the numbers at zero.
 */
package zml.lib.causalai.pcmci;

import java.io.Serializable;

public class SignificantLinks implements Serializable{

	/**
	 * serialVersionUID for serialization and deserialization purpose only
	 */
	private static final long serialVersionUID = 1L;
	
	private String parent;
	private int lag;
	private double pval;
	private double val;
	
	public SignificantLinks() {
	}
	
	public SignificantLinks(String parent, int lag, double pval, double val) {
		this.parent = parent;
		this.lag = lag;
		this.pval = pval;
		this.val = val;
	}

	/**
	 * Returns the one stored parent string, which is the same field that setParent writes; no
	 * collection lies behind the plural name.
	 */
	public String getParents() {
		return parent;
	}

	public void setParent(String parents) {
		this.parent = parents;
	}

	public int getLag() {
		return lag;
	}

	public void setLag(int lag) {
		this.lag = lag;
	}

	public double getPval() {
		return pval;
	}

	public void setPval(double pval) {
		this.pval = pval;
	}

	public double getVal() {
		return val;
	}

	public void setVal(double val) {
		this.val = val;
	}
	
}
