/*
 * Serializable holder that pairs a parent variable's column number, as a string, with its
 * coefficient; getCausalLinks builds one for each nonzero adjacency entry.
 */
package zml.lib.causalai.directlingam;

import java.io.Serializable;

public class SignificantLinks implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * getParents and setParent both read and write this single value.
     */
    private String parent;
    private double value;

    // Constructor
    public SignificantLinks() {
    	
    }

    public SignificantLinks(String parent, double value) {
        this.parent = parent;
        this.value = value;
    }

    // Getters and Setters
    public String getParents() {
        return parent;
    }

    public void setParent(String parents) {
        this.parent = parents;
    }

    public double getVal() {
        return value;
    }

    public void setVal(double value) {
        this.value = value;
    }

   
}
