package fr.up.xlim.ig.jerboa.studio.graph;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * Graph of the nodes of one rule side, laid out by the display strategies. Darts are keyed by the ID
 * of the node they show; arcs are labelled by dimensions.
 */
public class JMSDisplayGraph extends JMSAbstractGraph<JMSDisplayDart> implements Iterable<JMSDisplayDart> {

	public JMSDisplayGraph() {
		super(new LinkedHashMap<Integer, JMSDisplayDart>());
	}

	/**
	 * Graph distance (number of arcs, loops ignored) of every pair of connected darts, a dart with
	 * itself included at distance 0.
	 */
	public HashMap<Path<JMSDisplayDart>, Integer> allDist() {
		HashMap<Path<JMSDisplayDart>, Integer> dist = new HashMap<>();
		for (JMSDisplayDart source : getDarts()) {
			HashMap<JMSDisplayDart, Integer> seen = new HashMap<>();
			ArrayDeque<JMSDisplayDart> queue = new ArrayDeque<>();
			seen.put(source, 0);
			queue.add(source);
			while (!queue.isEmpty()) {
				JMSDisplayDart cur = queue.poll();
				dist.put(new Path<JMSDisplayDart>(source, cur), seen.get(cur));
				for (JMSDisplayDart next : cur.getNeighboursUpToLoops()) {
					if (!seen.containsKey(next)) {
						seen.put(next, seen.get(cur) + 1);
						queue.add(next);
					}
				}
			}
		}
		return dist;
	}

	@Override
	public Iterator<JMSDisplayDart> iterator() {
		return darts.values().iterator();
	}

	@Override
	public boolean hasDart(JMSDisplayDart dart) {
		return darts.containsKey(dart.getID());
	}

	@Override
	public boolean labelValid(Integer label) {
		return label != null && label >= 0;
	}

	/** Called from the dart's constructor: the dart's arcs must not be read here. */
	@Override
	public void addDart(JMSDisplayDart dart) {
		darts.put(dart.getID(), dart);
	}

	@Override
	public void removeDart(JMSDisplayDart dart) {
		for (int dim : new ArrayList<Integer>(dart.getIncidentDims()))
			removeArc(dart, dim);
		darts.remove(dart.getID());
	}

}
