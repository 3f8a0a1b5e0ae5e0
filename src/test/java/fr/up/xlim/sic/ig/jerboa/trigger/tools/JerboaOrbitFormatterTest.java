/*
 * Checks that JerboaOrbitFormatter reads orbit text into an orbit and gives null for empty text.
 */
package fr.up.xlim.sic.ig.jerboa.trigger.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

import up.jerboa.core.JerboaOrbit;

class JerboaOrbitFormatterTest {

	@Test
	void readsTypedOrbit() throws ParseException {
		// Spaces around the numbers and the comma are accepted, and the result equals orbit(1, 2).
		assertEquals(JerboaOrbit.orbit(1, 2), new JerboaOrbitFormatter().stringToValue("<1 , 2 >"));
	}

	@Test
	void emptyTextIsNoOrbit() throws ParseException {
		// Empty text yields null rather than a ParseException.
		assertNull(new JerboaOrbitFormatter().stringToValue(""));
	}
}
