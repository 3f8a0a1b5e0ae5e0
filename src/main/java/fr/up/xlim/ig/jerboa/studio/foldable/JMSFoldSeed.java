package fr.up.xlim.ig.jerboa.studio.foldable;

import fr.up.xlim.ig.jerboa.studio.graph.JMSTopoDart;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

import up.jerboa.core.JerboaOrbit;

/**
 * The first node of a folding: the orbit of a dart in the fold graph (breadth-first along the orbit's
 * dimensions), labelled by that orbit; each of its darts is its own seed equivalent.
 */
public class JMSFoldSeed extends JMSRuleNode {

	private Set<Integer> orbitDims;

	public JMSFoldSeed(JMSRuleGraph graph, int ID, JMSTopoDart start, JerboaOrbit orbit) {
		super(graph, ID, start, orbitOf(start, orbit));
		this.orbit = orbit;
		this.orbitDims = new LinkedHashSet<Integer>();
		for (int dim : orbit) {
			if (dim >= 0)
				orbitDims.add(dim);
		}
	}

	private static LinkedHashMap<JMSTopoDart, JMSTopoDart> orbitOf(JMSTopoDart start, JerboaOrbit orbit) {
		LinkedHashMap<JMSTopoDart, JMSTopoDart> darts = new LinkedHashMap<JMSTopoDart, JMSTopoDart>();
		ArrayDeque<JMSTopoDart> queue = new ArrayDeque<JMSTopoDart>();
		darts.put(start, start);
		queue.add(start);
		while (!queue.isEmpty()) {
			JMSTopoDart cur = queue.poll();
			for (int dim : orbit) {
				if (dim < 0)
					continue;
				JMSTopoDart next = cur.getNeighbour(dim);
				if (next != null && !darts.containsKey(next)) {
					darts.put(next, next);
					queue.add(next);
				}
			}
		}
		return darts;
	}

	/** The dimensions (>= 0) of the seed orbit. */
	public Set<Integer> getOrbitDims() {
		return orbitDims;
	}

}
