package fr.up.xlim.ig.jerboa.studio.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * Graph of JMSTopoDarts keyed by their IDs (kept in ID order), with arcs labelled by the dimensions
 * minDim..maxDim.
 */
public class JMSTopoGraph implements JMSDartBasedGraph<Integer, JMSTopoDart> {

	protected int minDim;
	protected int maxDim;
	/** Max dart ID plus one (0 while the graph is empty). */
	protected int nextAvailableNodeID;
	private TreeMap<Integer, JMSTopoDart> darts;

	public JMSTopoGraph(int minDim, int maxDim) {
		this.minDim = minDim;
		this.maxDim = maxDim;
		this.nextAvailableNodeID = 0;
		this.darts = new TreeMap<Integer, JMSTopoDart>();
	}

	public JMSTopoDart getDart(int ID) {
		return darts.get(ID);
	}

	public Collection<Integer> getDartIDs() {
		return darts.keySet();
	}

	@Override
	public Collection<JMSTopoDart> getDarts() {
		return darts.values();
	}

	public int getMaxDim() {
		return maxDim;
	}

	public List<Integer> getDims() {
		List<Integer> dims = new ArrayList<Integer>();
		for (int d = minDim; d <= maxDim; d++)
			dims.add(d);
		return dims;
	}

	@Override
	public boolean noDart() {
		return darts.isEmpty();
	}

	@Override
	public int size() {
		return darts.size();
	}

	@Override
	public JMSTopoDart getAnyDart() {
		return darts.isEmpty() ? null : darts.firstEntry().getValue();
	}

	@Override
	public boolean hasDart(JMSTopoDart dart) {
		return darts.containsKey(dart.getID());
	}

	@Override
	public boolean labelValid(Integer label) {
		return label != null && minDim <= label && label <= maxDim;
	}

	/** Called from the dart's constructor: the dart's arcs must not be read here. */
	@Override
	public void addDart(JMSTopoDart dart) {
		darts.put(dart.getID(), dart);
		nextAvailableNodeID = Math.max(nextAvailableNodeID, dart.getID() + 1);
	}

	@Override
	public void removeDart(JMSTopoDart dart) {
		for (int dim : new ArrayList<Integer>(dart.getIncidentDims()))
			removeArc(dart, dim);
		darts.remove(dart.getID());
	}

	/** Links both darts (dart1 == dart2 is a loop); an invalid label is ignored. */
	@Override
	public void addArc(JMSTopoDart dart1, JMSTopoDart dart2, Integer label) {
		if (!labelValid(label))
			return;
		dart1.addArc(dart2, label);
		dart2.addArc(dart1, label);
	}

	/** Unlinks both ends of the arc of dart labelled label. */
	@Override
	public void removeArc(JMSTopoDart dart, Integer label) {
		JMSTopoDart other = dart.getNeighbour(label);
		dart.removeArc(label);
		if (other != null)
			other.removeArc(dart, label);
	}

	@Override
	public boolean equalsAllDarts(Collection<JMSTopoDart> darts) {
		return new HashSet<JMSTopoDart>(this.darts.values()).equals(new HashSet<JMSTopoDart>(darts));
	}

}
