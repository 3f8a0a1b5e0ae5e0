// Stand-in for the rule editor's rule-side graph model (plain data, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model;

import java.util.ArrayList;
import java.util.List;

/** One side of a rule: its nodes and its arcs (a loop is an arc from a node to itself). */
public class JMEGraph {

	private JMERule rule;
	private List<JMENode> nodes = new ArrayList<>();
	private List<JMEArc> arcs = new ArrayList<>();

	JMEGraph(JMERule rule) {
		this.rule = rule;
	}

	/** A plain node with an empty orbit, named "n" + its ID, the next ID of the rule. */
	public JMENode creatNode(int x, int y) {
		JMENode node = new JMENode(rule.nextNodeID(), x, y);
		nodes.add(node);
		return node;
	}

	public JMEArc creatArc(JMENode a, JMENode b, int dim) {
		JMEArc arc = new JMEArc(a, b, dim);
		arcs.add(arc);
		return arc;
	}

	public JMEArc creatLoop(JMENode node, int dim) {
		return creatArc(node, node, dim);
	}

	public List<JMENode> getNodes() {
		return nodes;
	}

	public List<JMEArc> getArcs() {
		return arcs;
	}
}
