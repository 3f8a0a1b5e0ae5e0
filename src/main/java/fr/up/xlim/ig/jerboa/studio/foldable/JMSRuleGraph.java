package fr.up.xlim.ig.jerboa.studio.foldable;

import fr.up.xlim.ig.jerboa.studio.graph.JMSAbstractGraph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The folded form of a rule: rule nodes of both sides, in the order they were added (the seed's node
 * first), linked by arcs of dimension -1..maxDim.
 */
public class JMSRuleGraph extends JMSAbstractGraph<JMSRuleNode> {

	private String name;
	private int maxDim;

	public JMSRuleGraph(String name, int maxDim) {
		super(new LinkedHashMap<Integer, JMSRuleNode>());
		this.name = name;
		this.maxDim = maxDim;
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
	public boolean hasDart(JMSRuleNode node) {
		return darts.get(node.getID()) == node;
	}

	@Override
	public boolean labelValid(Integer label) {
		return label != null && -1 <= label && label <= maxDim;
	}

	@Override
	public void addDart(JMSRuleNode node) {
		darts.put(node.getID(), node);
	}

	@Override
	public void removeDart(JMSRuleNode node) {
		for (int dim : new ArrayList<Integer>(node.getIncidentDims()))
			removeArc(node, dim);
		darts.remove(node.getID());
	}

}
