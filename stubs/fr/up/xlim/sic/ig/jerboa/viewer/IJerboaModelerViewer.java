// Stand-in for the GMap viewer's interface (plain interface, not the original viewer).
package fr.up.xlim.sic.ig.jerboa.viewer;

import java.util.List;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;

/** A viewer of a modeler's GMap: its darts, its selection and refreshing. */
public interface IJerboaModelerViewer {

	JerboaGMap getGMap();

	void updateIHM();

	void updateAllRules();

	/** The selected darts, in the order they were selected. */
	List<JerboaDart> getSelectedJerboaNodes();
}
