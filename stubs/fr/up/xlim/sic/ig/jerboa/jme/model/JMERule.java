// Stand-in for the rule editor's rule model (plain data, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A rule of the edited modeler: a left and a right graph. Node IDs come from one counter of the
 * rule, shared by both sides, so a node name never clashes with one of the other side.
 */
public abstract class JMERule implements JMEElement {

	private JMEModeler modeler;
	private String name;
	private String category;
	private int nextNodeID = 0;
	protected JMEGraph left;
	protected JMEGraph right;

	protected JMERule(JMEModeler modeler, String name) {
		this.modeler = modeler;
		this.name = name;
		this.left = new JMEGraph(this);
		this.right = new JMEGraph(this);
	}

	int nextNodeID() {
		return nextNodeID++;
	}

	@Override
	public String getName() {
		return name;
	}

	public JMEModeler getModeler() {
		return modeler;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/** category.name, or the name alone without a category. */
	public String getFullName() {
		if (category == null || category.isEmpty())
			return name;
		return category + "." + name;
	}

	public JMEGraph getLeft() {
		return left;
	}

	public JMEGraph getRight() {
		return right;
	}

	/** The left nodes of kind HOOK, in node order. */
	public List<JMENode> getHooks() {
		List<JMENode> hooks = new ArrayList<>();
		for (JMENode n : left.getNodes()) {
			if (n.getKind() == JMENodeKind.HOOK)
				hooks.add(n);
		}
		return hooks;
	}

	@Override
	public String toString() {
		return getFullName();
	}
}
