package zml.lib.utils.common;

/**
 * Whether a streaming model answers a query before, after or without learning from it.
 */
public enum QueryType {
	/**
	 * Each name gives the order: QUERY_THEN_UPDATE answers before learning from the query.
	 */
	QUERY_THEN_UPDATE, QUERY_WITHOUT_UPDATE, UPDATE_THEN_QUERY
}
