// Stand-in for the rule editor's host interface (plain interface, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.forms;

import fr.up.xlim.sic.ig.jerboa.jme.model.util.preferences.JMEPreferences;

import java.awt.Window;

/** What holds an editor: its window, moving the editor to another window, closing, preferences. */
public interface JerboaModelerEditorParent {

	Window getParent();

	void change(JerboaModelerEditor editor);

	JerboaModelerEditorParent newWindow(JerboaModelerEditor editor);

	void close();

	JMEPreferences getPreferences();
}
