package fr.up.xlim.ig.jerboa.studio.foldable;

import fr.up.xlim.ig.jerboa.studio.graph.JMSDart;
import fr.up.xlim.ig.jerboa.studio.graph.JMSTopoDart;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import up.jerboa.core.JerboaOrbit;

/**
 * Node of a folded rule: one copy of the seed orbit in the fold graph. Each seed dart has its own
 * dart here (its seed equivalent); the assoc dart is the copy of the seed's start dart. The orbit
 * label says which dimension of the node plays each position of the seed orbit (-1: none). Arcs
 * link rule nodes by dimension (-1 joins a left node to the right node keeping its darts), an arc
 * to itself is an explicit loop. Equality is identity.
 */
public class JMSRuleNode implements JMSDart<Integer> {

	protected JMSRuleGraph graph;
	protected int ID;
	protected JerboaOrbit orbit;
	protected JMSTopoDart assocDart;
	protected LinkedHashMap<JMSTopoDart, JMSTopoDart> seedEquivalents;
	protected LinkedHashSet<JMSTopoDart> orbitDarts;
	protected HashMap<Integer, JMSRuleNode> neighbours;

	/**
	 * @param seedEquivalents seed dart -> dart of this node, one entry per seed dart.
	 */
	public JMSRuleNode(JMSRuleGraph graph, int ID, JMSTopoDart assocDart,
			LinkedHashMap<JMSTopoDart, JMSTopoDart> seedEquivalents) {
		this.graph = graph;
		this.ID = ID;
		this.assocDart = assocDart;
		this.seedEquivalents = seedEquivalents;
		this.orbitDarts = new LinkedHashSet<JMSTopoDart>(seedEquivalents.values());
		this.orbit = JerboaOrbit.orbit();
		this.neighbours = new HashMap<Integer, JMSRuleNode>();
	}

	public JMSRuleGraph getGraph() {
		return graph;
	}

	public int getID() {
		return ID;
	}

	public JerboaOrbit getOrbit() {
		return orbit;
	}

	public void setOrbit(JerboaOrbit orbit) {
		this.orbit = orbit;
	}

	public JMSTopoDart getAssocDart() {
		return assocDart;
	}

	/** The dart of this node standing for the seed dart seedDart (null for a dart out of the seed). */
	public JMSTopoDart getSeedEquivalent(JMSTopoDart seedDart) {
		return seedEquivalents.get(seedDart);
	}

	public Set<JMSTopoDart> getOrbitDarts() {
		return orbitDarts;
	}

	public Collection<Integer> getOrbitDartIDs() {
		Collection<Integer> ids = new ArrayList<Integer>();
		for (JMSTopoDart d : orbitDarts)
			ids.add(d.getID());
		return ids;
	}

	/** True when dim (>= 0) is one of the label's dimensions. */
	public boolean orbitDimsContains(int dim) {
		return dim >= 0 && orbit.contains(dim);
	}

	public int size() {
		return orbitDarts.size();
	}

	public boolean isInLeftGraph() {
		return assocDart.isInLeftGraph();
	}

	/** True when every position of the label has a dimension. */
	public boolean isOrbitFull() {
		return !orbit.contains(-1);
	}

	/**
	 * Dimensions outside the label in which the darts of this node have a neighbour other than
	 * themselves (-1 included): the directions in which the folding goes on.
	 */
	public Set<Integer> dimsForArcExtension() {
		Set<Integer> dims = new TreeSet<Integer>();
		for (JMSTopoDart dart : orbitDarts) {
			for (int dim : dart.getIncidentDims()) {
				if (!orbitDimsContains(dim) && !dart.getNeighbour(dim).equals(dart))
					dims.add(dim);
			}
		}
		return dims;
	}

	@Override
	public void addArc(JMSDart<Integer> dart, Integer label) {
		if (dart instanceof JMSRuleNode)
			neighbours.put(label, (JMSRuleNode) dart);
	}

	@Override
	public boolean removeArc(Integer label) {
		return neighbours.remove(label) != null;
	}

	@Override
	public boolean removeArc(JMSDart<Integer> dart, Integer label) {
		return neighbours.remove(label, dart);
	}

	@Override
	public boolean hasNeighbour(Integer label) {
		return neighbours.containsKey(label);
	}

	@Override
	public JMSRuleNode getNeighbour(Integer label) {
		return neighbours.get(label);
	}

	public Set<Integer> getIncidentDims() {
		return neighbours.keySet();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{RuleNode" + ID + " " + orbit + (isInLeftGraph() ? " L" : " R") + " darts=" + getOrbitDartIDs());
		for (int dim : neighbours.keySet())
			sb.append(" d=" + dim + ":" + neighbours.get(dim).getID());
		return sb.append("}").toString();
	}

}
