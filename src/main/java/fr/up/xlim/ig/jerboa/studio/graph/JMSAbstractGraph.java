package fr.up.xlim.ig.jerboa.studio.graph;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

/**
 * What the dart graphs share: their darts keyed by ID (the subclass picks the map, hence the order),
 * and arcs set and removed on both ends.
 */
public abstract class JMSAbstractGraph<DartType extends JMSDart<Integer>> implements JMSDartBasedGraph<Integer, DartType> {

	protected final Map<Integer, DartType> darts;

	protected JMSAbstractGraph(Map<Integer, DartType> darts) {
		this.darts = darts;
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
	public Collection<DartType> getDarts() {
		return darts.values();
	}

	/** The first dart in the map's order. */
	@Override
	public DartType getAnyDart() {
		return darts.isEmpty() ? null : darts.values().iterator().next();
	}

	/** Links both darts (dart1 == dart2 is a loop); an invalid label is ignored. */
	@Override
	public void addArc(DartType dart1, DartType dart2, Integer label) {
		if (!labelValid(label))
			return;
		dart1.addArc(dart2, label);
		dart2.addArc(dart1, label);
	}

	/** Unlinks both ends of the arc of dart labelled label. */
	@Override
	public void removeArc(DartType dart, Integer label) {
		JMSDart<Integer> other = dart.getNeighbour(label);
		dart.removeArc(label);
		if (other != null)
			other.removeArc(dart, label);
	}

	@Override
	public boolean equalsAllDarts(Collection<DartType> darts) {
		return new HashSet<DartType>(this.darts.values()).equals(new HashSet<DartType>(darts));
	}

}
