/*
 * Builds a fixed forty-row data set in the constructor and provides a small recursive-descent JSON
 * reader for explanation text. parseValue, expect and skip all advance one shared cursor, a
 * one-element int array, in place. parseJson then rejects anything left after the value. A string
 * ends at the next double quote. A number is a run of sign, digit, dot and exponent characters
 * handed to Double.valueOf. object walks nested maps by key, casting at each step.
 */
package zml.lib.modelexplainability;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Test data where column 0 ("driver", 0..9) sets the target and column 1 ("noise") is random, plus
 * a small strict JSON reader for the explanations that come back as text.
 */
final class ExplanationData {

	static final int ROWS = 40;
	final double[][] x = new double[ROWS][2];
	/** 3 * driver + 5 plus a little noise. */
	final double[] y = new double[ROWS];
	/** 1 when driver >= 5. */
	final int[] labels = new int[ROWS];
	final ArrayList<String> names = new ArrayList<>(List.of("driver", "noise"));

	ExplanationData() {
		Random random = new Random(7);
		for (int row = 0; row < ROWS; row++) {
			// row % 10 cycles driver through 0 to 9 four times, so each value fills exactly four
			// rows and the column mean is 4.5.
			x[row][0] = row % 10;
			x[row][1] = random.nextDouble() * 10;
			// The Gaussian noise has standard deviation 0.1. For example, driver 7 gives about 26.
			y[row] = 3 * x[row][0] + 5 + 0.1 * random.nextGaussian();
			// Drivers 5 to 9 are label 1, so exactly half the rows are positive.
			labels[row] = x[row][0] >= 5 ? 1 : 0;
		}
	}

	/** Parses objects (as LinkedHashMap), arrays (List), strings and numbers (Double). */
	static Object parseJson(String text) {
		// A one-element array lets the helpers move the cursor, since an int parameter would be
		// copied.
		int[] position = { 0 };
		Object value = parseValue(text, position);
		skip(text, position);
		// Trailing non-whitespace fails here instead of being ignored.
		if (position[0] != text.length())
			throw new IllegalArgumentException("text after JSON at " + position[0]);
		return value;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> object(Object value, String... path) {
		// Each key descends one map level; with no keys, the value itself is only cast.
		for (String key : path)
			value = ((Map<String, Object>) value).get(key);
		return (Map<String, Object>) value;
	}

	private static Object parseValue(String text, int[] position) {
		skip(text, position);
		char first = text.charAt(position[0]);
		// Objects and arrays share one loop; both containers are created, but only the one
		// matching the bracket is returned.
		if (first == '{' || first == '[') {
			boolean isObject = first == '{';
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			position[0]++;
			skip(text, position);
			// An empty container is closed here, because the loop below always expects a value
			// first.
			if (text.charAt(position[0]) == (isObject ? '}' : ']')) {
				position[0]++;
				return isObject ? map : list;
			}
			while (true) {
				if (isObject) {
					// The key is read as any value and then cast, so a non-string key fails with
					// ClassCastException.
					Object key = parseValue(text, position);
					expect(text, position, ':');
					map.put((String) key, parseValue(text, position));
				} else {
					list.add(parseValue(text, position));
				}
				skip(text, position);
				// The separator is read and consumed in one step, which is why the error position
				// subtracts 1.
				char next = text.charAt(position[0]++);
				if (next == (isObject ? '}' : ']'))
					return isObject ? map : list;
				if (next != ',')
					throw new IllegalArgumentException("expected , at " + (position[0] - 1) + " in " + text);
			}
		}
		if (first == '"') {
			// A backslash gets no special treatment; the string stops at the first quote after the
			// opening one.
			int end = text.indexOf('"', position[0] + 1);
			String string = text.substring(position[0] + 1, end);
			position[0] = end + 1;
			return string;
		}
		int start = position[0];
		// The scan only gathers characters; Double.valueOf does the validation, so "1e" or a bare
		// word such as true raises NumberFormatException.
		while (position[0] < text.length() && "+-.0123456789eE".indexOf(text.charAt(position[0])) >= 0)
			position[0]++;
		return Double.valueOf(text.substring(start, position[0]));
	}

	private static void expect(String text, int[] position, char wanted) {
		skip(text, position);
		if (text.charAt(position[0]++) != wanted)
			throw new IllegalArgumentException("expected " + wanted + " at " + (position[0] - 1) + " in " + text);
	}

	private static void skip(String text, int[] position) {
		while (position[0] < text.length() && Character.isWhitespace(text.charAt(position[0])))
			position[0]++;
	}
}
