package fr.up.xlim.ig.jerboa.utils;

import fr.up.xlim.sic.ig.jerboa.jme.model.JMEArc;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEGraph;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import up.jerboa.core.JerboaModeler;
import up.jerboa.core.rule.JerboaRuleNode;
import up.jerboa.core.util.JerboaRuleGenerated;

/**
 * Executable form of an editor rule: the nodes, labels, arcs, loops and hooks of its two graphs. A
 * right node named like a left node keeps that node's darts, the other right nodes are created and
 * left nodes without a namesake are deleted. No expressions.
 */
public class JerboaRuleGeneratedImpl extends JerboaRuleGenerated {

	private int[] reverse;

	public JerboaRuleGeneratedImpl(JerboaModeler modeler, JMERuleAtomic rule) {
		super(modeler, rule.getName(), rule.getCategory());
		Map<JMENode, JerboaRuleNode> leftNodes = convertSide(rule.getLeft(), left);
		convertSide(rule.getRight(), right);
		for (JMENode hook : rule.getHooks())
			hooks.add(leftNodes.get(hook));

		reverse = new int[right.size()];
		for (int i = 0; i < right.size(); i++) {
			reverse[i] = -1;
			for (int j = 0; j < left.size(); j++) {
				if (left.get(j).getName().equals(right.get(i).getName()))
					reverse[i] = j;
			}
		}

		this.computeEfficientTopoStructure();
		this.computeSpreadOperation();
	}

	private Map<JMENode, JerboaRuleNode> convertSide(JMEGraph side, List<JerboaRuleNode> nodes) {
		Map<JMENode, JerboaRuleNode> map = new IdentityHashMap<JMENode, JerboaRuleNode>();
		for (JMENode n : side.getNodes()) {
			JerboaRuleNode node = new JerboaRuleNode(n.getName(), nodes.size(), n.getOrbit(), modeler.getDimension());
			nodes.add(node);
			map.put(n, node);
		}
		for (JMEArc arc : side.getArcs())
			map.get(arc.getSource()).setAlpha(arc.getDimension(), map.get(arc.getDestination()));
		return map;
	}

	@Override
	public int reverseAssoc(int i) {
		return (i >= 0 && i < reverse.length) ? reverse[i] : -1;
	}

	/**
	 * The left node whose darts the right node keeps or, for a created node, those of the nearest
	 * kept node through the right arcs; -1 when there is none.
	 */
	@Override
	public int attachedNode(int i) {
		if (i < 0 || i >= right.size())
			return -1;
		List<JerboaRuleNode> seen = new ArrayList<JerboaRuleNode>();
		ArrayDeque<JerboaRuleNode> queue = new ArrayDeque<JerboaRuleNode>();
		seen.add(right.get(i));
		queue.add(right.get(i));
		while (!queue.isEmpty()) {
			JerboaRuleNode cur = queue.poll();
			if (reverseAssoc(right.indexOf(cur)) >= 0)
				return reverseAssoc(right.indexOf(cur));
			for (int d = 0; d <= modeler.getDimension(); d++) {
				JerboaRuleNode next = cur.alpha(d);
				if (next != null && !seen.contains(next)) {
					seen.add(next);
					queue.add(next);
				}
			}
		}
		return -1;
	}

}
