package fr.up.xlim.ig.jerboa.studio.graph;

/**
 * Dart with at most one neighbour per label; addArc replaces any existing one. Links go one way
 * only, so callers must link both darts.
 */
public interface JMSDart<ArcLabelType> {

	/**
	 * Links this dart to dart, through a neighbourhood relation labelled by
	 * label. If dart is already linked to another dart through label, this
	 * method replaces the existing dart by dart, so that this dart is no longer
	 * linked to the previous dart through a neighbourhood relation labelled
	 * by label.
	 * 
	 * Warning: This method does not link dart back to this dart.
	 * 
	 * @param dart
	 * @param label
	 */
	public void addArc(JMSDart<ArcLabelType> dart, ArcLabelType label);

	/**
	 * Destroys the neighbourhood relation labelled by label if
	 * it exists.
	 *
	 * Warning: This method does not destroy the neighbourhood relation
	 * between the potential previous neighbour dart and this dart.
	 *
	 * @param label
	 * @return true if the method destroyed a neighbourhood relation, false if
	 * nothing changed.
	 */
	public boolean removeArc(ArcLabelType label);

	/**
	 * Destroys the neighbourhood relation labelled by label
	 * and that links this to dart if it exists.
	 *
	 * Warning: This method does not destroy the neighbourhood relation
	 * between dart dart and this dart.
	 *
	 * @param dart
	 * @param label
	 * @return true if the method destroyed a neighbourhood relation, false if
	 * nothing changed.
	 */
	public boolean removeArc(JMSDart<ArcLabelType> dart, ArcLabelType label);

	/**
	 * @param label
	 * @return true if this dart has a neighbour linked
	 * to through a neighbourhood relation labelled by label.
	 */
	public boolean hasNeighbour(ArcLabelType label);

	/**
	 * @param label
	 * @return the neighbour dart of this dart linked to through a neighbourhood
	 * relation labelled by label.
	 */
	public JMSDart<ArcLabelType> getNeighbour(ArcLabelType label);

}
