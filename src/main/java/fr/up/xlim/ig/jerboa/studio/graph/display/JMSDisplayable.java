/*
 * Single-method contract that the layout classes here each implement.
 */
package fr.up.xlim.ig.jerboa.studio.graph.display;

public interface JMSDisplayable {
	void computeDisplay();
}
