// Stand-in for the rule editor's user preferences (plain stand-in, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model.util.preferences;

import java.util.prefs.Preferences;

/** The editor's preferences, read from the user's java.util.prefs node. */
public class JMEPreferences {

	private boolean maximizeWindow = true;

	/** Reads the maximize-window flag (true when never set). */
	public void load() throws Exception {
		maximizeWindow = Preferences.userNodeForPackage(JMEPreferences.class).getBoolean("maximizeWindow", true);
	}

	public boolean getMaximizeWindow() {
		return maximizeWindow;
	}
}
