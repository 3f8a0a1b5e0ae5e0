/*
 * Holds a display graph and exposes it; its computeDisplay has an empty body, so dart positions
 * stay as they are.
 */
package fr.up.xlim.ig.jerboa.studio.graph.display;

import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayGraph;

public class JMSPlanarDisplay implements JMSDisplayable {
	
	private JMSDisplayGraph dGraph;
	
	public JMSPlanarDisplay(JMSDisplayGraph d) {
		this.dGraph = d;
	}
		
	public JMSDisplayGraph getdGraph() {
		return dGraph;
	}
	
	@Override
	public void computeDisplay() {
		
	}

}
