// Stand-in for the rule editor's view interface (plain interface, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.view;

import fr.up.xlim.sic.ig.jerboa.jme.model.JMEElement;

/** Something that shows an element of the editor's model and refreshes when told. */
public interface JMEElementView {

	void reload();

	void unlink();

	JMEElement getSourceElement();
}
