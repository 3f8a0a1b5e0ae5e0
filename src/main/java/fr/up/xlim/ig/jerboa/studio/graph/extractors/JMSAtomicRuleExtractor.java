package fr.up.xlim.ig.jerboa.studio.graph.extractors;

import fr.up.xlim.ig.jerboa.studio.foldable.JMSRuleGraph;
import fr.up.xlim.ig.jerboa.studio.foldable.JMSRuleNode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEGraph;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEModeler;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENodeKind;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns a folded rule graph into an editor rule.
 */
public class JMSAtomicRuleExtractor {

	/**
	 * Left rule nodes go to the left graph, the seed's node first (so it is "n0") and a hook; each
	 * other component of the left graph gets one hook too (a node with a full label when there is
	 * one). Right nodes are created next, those without a -1 arc first; a right node joined by a -1
	 * arc takes the name of that left node, whose darts it keeps. Arcs of dimension >= 0 and loops
	 * are copied.
	 */
	public static JMERuleAtomic buildJMERuleFromFoldedGraph(JMEModeler modeler, String category, JMSRuleGraph graph) {
		JMERuleAtomic rule = new JMERuleAtomic(modeler, graph.getName());
		rule.setCategory(category);
		Map<JMSRuleNode, JMENode> nodes = new IdentityHashMap<JMSRuleNode, JMENode>();

		// The seed's node comes first in the rule graph, so first in left. Right: created nodes, then
		// kept ones (whose names are replaced), so created names follow the left ones.
		List<JMSRuleNode> left = new ArrayList<JMSRuleNode>();
		List<JMSRuleNode> right = new ArrayList<JMSRuleNode>();
		List<JMSRuleNode> kept = new ArrayList<JMSRuleNode>();
		for (JMSRuleNode n : graph.getDarts()) {
			if (n.isInLeftGraph())
				left.add(n);
			else if (n.hasNeighbour(-1))
				kept.add(n);
			else
				right.add(n);
		}
		right.addAll(kept);

		Set<JMSRuleNode> reached = new HashSet<JMSRuleNode>();
		for (JMSRuleNode n : left)
			createNode(rule.getLeft(), n, nodes);
		for (JMSRuleNode n : left) {
			if (reached.contains(n))
				continue;
			List<JMSRuleNode> component = component(n);
			reached.addAll(component);
			JMSRuleNode hook = (n == left.get(0)) ? n
					: component.stream().filter(JMSRuleNode::isOrbitFull).findFirst().orElse(n);
			nodes.get(hook).setKind(JMENodeKind.HOOK);
		}
		for (JMSRuleNode n : right) {
			JMENode node = createNode(rule.getRight(), n, nodes);
			if (n.hasNeighbour(-1))
				node.setName(nodes.get(n.getNeighbour(-1)).getName());
		}

		for (JMSRuleNode n : graph.getDarts()) {
			JMEGraph side = n.isInLeftGraph() ? rule.getLeft() : rule.getRight();
			for (int dim : graph.getDims()) {
				if (dim < 0 || !n.hasNeighbour(dim))
					continue;
				JMSRuleNode m = n.getNeighbour(dim);
				if (m == n)
					side.creatLoop(nodes.get(n), dim);
				else if (n.getID() < m.getID())
					side.creatArc(nodes.get(n), nodes.get(m), dim);
			}
		}
		return rule;
	}

	private static JMENode createNode(JMEGraph side, JMSRuleNode n, Map<JMSRuleNode, JMENode> nodes) {
		JMENode node = side.creatNode(0, 0);
		node.setOrbit(n.getOrbit());
		nodes.put(n, node);
		return node;
	}

	/** The nodes joined to n through arcs of dimension >= 0, n first. */
	private static List<JMSRuleNode> component(JMSRuleNode n) {
		List<JMSRuleNode> component = new ArrayList<JMSRuleNode>();
		Set<JMSRuleNode> seen = new HashSet<JMSRuleNode>();
		ArrayDeque<JMSRuleNode> queue = new ArrayDeque<JMSRuleNode>();
		seen.add(n);
		queue.add(n);
		while (!queue.isEmpty()) {
			JMSRuleNode cur = queue.poll();
			component.add(cur);
			for (int dim : cur.getIncidentDims()) {
				JMSRuleNode next = cur.getNeighbour(dim);
				if (dim >= 0 && seen.add(next))
					queue.add(next);
			}
		}
		return component;
	}

}
