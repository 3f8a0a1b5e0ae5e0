package fr.up.xlim.ig.jerboa.studio.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeMap;

/**
 * Graph of JMSTopoDarts keyed by their IDs (kept in ID order), with arcs labelled by the dimensions
 * minDim..maxDim.
 */
public class JMSTopoGraph extends JMSAbstractGraph<JMSTopoDart> {

	protected int minDim;
	protected int maxDim;
	/** Max dart ID plus one (0 while the graph is empty). */
	protected int nextAvailableNodeID;

	public JMSTopoGraph(int minDim, int maxDim) {
		super(new TreeMap<Integer, JMSTopoDart>());
		this.minDim = minDim;
		this.maxDim = maxDim;
		this.nextAvailableNodeID = 0;
	}

	public JMSTopoDart getDart(int ID) {
		return darts.get(ID);
	}

	public Collection<Integer> getDartIDs() {
		return darts.keySet();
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

}
