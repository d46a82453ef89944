/*
 * Tests Preprocess, which pulls a dotted address out of a line and then either splits the rest
 * into tokens or returns it as one string. Each result starts with the address, or null when none
 * is found or it is not reported. The address is followed by the tokens or by the remaining text.
 * The four boolean constructor arguments are tried in separate combinations with a one-space
 * delimiter list.
 */
package zml.lib.measures.similarity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class PreprocessTest {

	/**
	 * The hyphen, colon and underscore in this line are what the default delimiters break into
	 * host, a, up, now and x.
	 */
	private static final String LINE = "host-a 192.168.1.20 up:now_x";

	private static ArrayList<String> spaces() {
		return new ArrayList<>(List.of(" "));
	}

	@Test
	void defaultPreprocessTakesOutTheAddressAndSplitsOnTheDelimiters() {
		assertEquals(Arrays.asList("192.168.1.20", "host", "a", "up", "now", "x"), new Preprocess().preprocess(LINE));
		// With no address, the first slot is null and tokens still follow.
		assertEquals(Arrays.asList(null, "host", "a", "up"), new Preprocess().preprocess("host-a up"));
		// Each delimiter is literal: a hyphen between two others is no range.
		assertEquals(Arrays.asList(null, "Server", "01", "UP", "now"), new Preprocess(false, true, false, true,
				new ArrayList<>(List.of(" ", "-", "_"))).preprocess("Server-01 UP_now"));
	}

	@Test
	void untokenizedOutputFollowsTheAddressFlags() {
		// The address is cut out but the spaces on both sides stay, leaving two spaces between a
		// and b.
		assertEquals(Arrays.asList("192.168.1.20", "a  b"),
				new Preprocess(false, false, false, true, spaces()).preprocess("a 192.168.1.20 b"));
		// Setting the third flag puts the removed address back in front of the text.
		assertEquals(Arrays.asList("192.168.1.20", "192.168.1.20 a  b"),
				new Preprocess(false, false, true, true, spaces()).preprocess("a 192.168.1.20 b"));
		// Clearing the fourth flag leaves the first slot null even though the address was found
		// and moved.
		assertEquals(Arrays.asList(null, "192.168.1.20 a  b"),
				new Preprocess(false, false, true, false, spaces()).preprocess("a 192.168.1.20 b"));
		// With every flag false, the text passes through untouched.
		assertEquals(Arrays.asList(null, "a 192.168.1.20 b"),
				new Preprocess(false, false, false, false, spaces()).preprocess("a 192.168.1.20 b"));
		// Special characters other than dots become single spaces before the address is looked for.
		assertEquals(Arrays.asList(null, "a b 1.2 c"),
				new Preprocess(true, false, false, false, spaces()).preprocess("a#b!!1.2@c"));
	}

	@Test
	void eachInstanceKeepsItsOwnSettings() {
		Preprocess untokenized = new Preprocess(false, false, false, false, spaces());
		// If settings were shared between instances, this default instance would make untokenized
		// split the line into tokens.
		new Preprocess();
		assertEquals(Arrays.asList(null, LINE), untokenized.preprocess(LINE));
	}
}
