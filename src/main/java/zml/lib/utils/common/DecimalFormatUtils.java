package zml.lib.utils.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds values to a fixed number of decimal places, half up; NaN and infinities pass unchanged.
 */
public class DecimalFormatUtils {

	private DecimalFormatUtils() {
	}

	public static double twoDecimalFormat(double value) {
		return round(value, 2);
	}

	public static double fourDecimalFormat(double value) {
		return round(value, 4);
	}

	private static double round(double value, int places) {
		// NaN and infinities are returned early because BigDecimal.valueOf throws
		// NumberFormatException on them. valueOf uses the shortest decimal string, so 2.675
		// becomes 2.68.
		return Double.isFinite(value) ? BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue() : value;
	}
}
