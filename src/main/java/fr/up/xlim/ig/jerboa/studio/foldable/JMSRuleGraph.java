package fr.up.xlim.ig.jerboa.studio.foldable;

import fr.up.xlim.ig.jerboa.studio.graph.JMSDartBasedGraph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The folded form of a rule: rule nodes of both sides, in the order they were added (the seed's node
 * first), linked by arcs of dimension -1..maxDim.
 */
public class JMSRuleGraph implements JMSDartBasedGraph<Integer, JMSRuleNode> {

	private String name;
	private int maxDim;
	private LinkedHashMap<Integer, JMSRuleNode> nodes;

	public JMSRuleGraph(String name, int maxDim) {
		this.name = name;
		this.maxDim = maxDim;
		this.nodes = new LinkedHashMap<Integer, JMSRuleNode>();
	}

	public String getName() {
		return name;
	}

	public List<Integer> getDims() {
		List<Integer> dims = new ArrayList<Integer>();
		for (int d = -1; d <= maxDim; d++)
			dims.add(d);
		return dims;
	}

	/**
	 * True when a bijection between the nodes of both graphs keeps sides, labels, loops and arcs by
	 * dimension. Rule graphs are connected (each node joins through an arc), so the bijection is
	 * fixed by the image of one node: every candidate image is tried.
	 */
	public boolean isIsomorphic(JMSRuleGraph other) {
		if (size() != other.size())
			return false;
		if (noDart())
			return true;
		Map<JMSRuleNodeSignature, Integer> count = new HashMap<>();
		for (JMSRuleNode n : getDarts())
			count.merge(new JMSRuleNodeSignature(n), 1, Integer::sum);
		for (JMSRuleNode n : other.getDarts())
			count.merge(new JMSRuleNodeSignature(n), -1, Integer::sum);
		if (count.values().stream().anyMatch(c -> c != 0))
			return false;
		JMSRuleNode start = getAnyDart();
		for (JMSRuleNode candidate : other.getDarts()) {
			if (sameNode(start, candidate) && extendsToIsomorphism(start, candidate))
				return true;
		}
		return false;
	}

	private boolean sameNode(JMSRuleNode a, JMSRuleNode b) {
		return a.isInLeftGraph() == b.isInLeftGraph()
				&& new JMSRuleNodeSignature(a).equals(new JMSRuleNodeSignature(b));
	}

	private boolean extendsToIsomorphism(JMSRuleNode start, JMSRuleNode image) {
		Map<JMSRuleNode, JMSRuleNode> map = new IdentityHashMap<>();
		Map<JMSRuleNode, JMSRuleNode> inverse = new IdentityHashMap<>();
		ArrayDeque<JMSRuleNode> queue = new ArrayDeque<>();
		map.put(start, image);
		inverse.put(image, start);
		queue.add(start);
		while (!queue.isEmpty()) {
			JMSRuleNode a = queue.poll();
			JMSRuleNode b = map.get(a);
			if (!sameNode(a, b))
				return false;
			for (int dim : getDims()) {
				if (!a.hasNeighbour(dim))
					continue;
				JMSRuleNode na = a.getNeighbour(dim);
				JMSRuleNode nb = b.getNeighbour(dim);
				if (map.containsKey(na)) {
					if (map.get(na) != nb)
						return false;
				} else if (inverse.containsKey(nb)) {
					return false;
				} else {
					map.put(na, nb);
					inverse.put(nb, na);
					queue.add(na);
				}
			}
		}
		return map.size() == size();
	}

	@Override
	public boolean noDart() {
		return nodes.isEmpty();
	}

	@Override
	public int size() {
		return nodes.size();
	}

	@Override
	public Collection<JMSRuleNode> getDarts() {
		return nodes.values();
	}

	/** The first node added (the seed's node once the folding started). */
	@Override
	public JMSRuleNode getAnyDart() {
		return nodes.isEmpty() ? null : nodes.values().iterator().next();
	}

	@Override
	public boolean hasDart(JMSRuleNode node) {
		return nodes.get(node.getID()) == node;
	}

	@Override
	public boolean labelValid(Integer label) {
		return label != null && -1 <= label && label <= maxDim;
	}

	@Override
	public void addDart(JMSRuleNode node) {
		nodes.put(node.getID(), node);
	}

	@Override
	public void removeDart(JMSRuleNode node) {
		for (int dim : new ArrayList<Integer>(node.getIncidentDims()))
			removeArc(node, dim);
		nodes.remove(node.getID());
	}

	/** Links both nodes (node1 == node2 is a loop); an invalid label is ignored. */
	@Override
	public void addArc(JMSRuleNode node1, JMSRuleNode node2, Integer label) {
		if (!labelValid(label))
			return;
		node1.addArc(node2, label);
		node2.addArc(node1, label);
	}

	@Override
	public void removeArc(JMSRuleNode node, Integer label) {
		JMSRuleNode other = node.getNeighbour(label);
		node.removeArc(label);
		if (other != null)
			other.removeArc(node, label);
	}

	@Override
	public boolean equalsAllDarts(Collection<JMSRuleNode> darts) {
		return new HashSet<JMSRuleNode>(nodes.values()).equals(new HashSet<JMSRuleNode>(darts));
	}

}
