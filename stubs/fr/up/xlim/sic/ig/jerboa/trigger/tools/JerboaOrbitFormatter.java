// Stand-in for the tools' orbit text formatter (plain stand-in, not the original tools).
package fr.up.xlim.sic.ig.jerboa.trigger.tools;

import java.text.ParseException;

import javax.swing.JFormattedTextField;

import up.jerboa.core.JerboaOrbit;

/** Text such as "<1 , 2 >" to an orbit and back; blank text is no orbit (null). */
public class JerboaOrbitFormatter extends JFormattedTextField.AbstractFormatter {

	@Override
	public Object stringToValue(String text) throws ParseException {
		if (text == null || text.isBlank())
			return null;
		try {
			return JerboaOrbit.parseOrbit(text);
		} catch (RuntimeException e) {
			throw new ParseException("Not an orbit: " + text, 0);
		}
	}

	@Override
	public String valueToString(Object value) throws ParseException {
		return value == null ? "" : value.toString();
	}
}
