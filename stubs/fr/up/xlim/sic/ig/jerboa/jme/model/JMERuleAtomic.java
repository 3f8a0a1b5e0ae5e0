// Stand-in for the rule editor's atomic rule model (plain data, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model;

/** A rule written as one left and one right graph. */
public class JMERuleAtomic extends JMERule {

	private boolean updateExprs = true;

	public JMERuleAtomic(JMEModeler modeler, String name) {
		super(modeler, name);
	}

	/** Makes that graph object the right side (it may belong to another rule). */
	public void setRight(JMEGraph graph) {
		this.right = graph;
	}

	public void setUpdateExprs(boolean updateExprs) {
		this.updateExprs = updateExprs;
	}
}
