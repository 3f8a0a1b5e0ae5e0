/*
 * Checks that TransmitterCodeError finds each message by its numeric code.
 */
package up.xlim.ig.jerboa.transmitter.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class TransmitterCodeErrorTest {

	@Test
	void messageIsFoundByItsCode() {
		assertEquals("SUCCESS", TransmitterCodeError.getMessage(1));
		assertEquals("KO: the URL does not have a pattern", TransmitterCodeError.getMessage(10));
		// Code 11 is past the end of the table, so the lookup throws instead of giving a default
		// message.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> TransmitterCodeError.getMessage(11));
	}
}
