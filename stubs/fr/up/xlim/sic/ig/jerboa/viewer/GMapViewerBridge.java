// Stand-in for the GMap viewer's bridge interface (plain interface, not the original viewer).
package fr.up.xlim.sic.ig.jerboa.viewer;

import fr.up.xlim.sic.ig.jerboa.trigger.tools.JerboaMonitorInfo;

import java.io.File;

/** What the viewer asks of the program it shows: loading a file the user picked. */
public interface GMapViewerBridge {

	void load(File file, JerboaMonitorInfo worker);
}
