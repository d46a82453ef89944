/*
 * Tells tree code whether targets are class labels or continuous values.
 */
package zml.lib.learning.decisiontree;

public enum TargetType {
	ORDINAL, CONTINUOUS
}
