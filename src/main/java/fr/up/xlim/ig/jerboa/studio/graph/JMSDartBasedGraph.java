package fr.up.xlim.ig.jerboa.studio.graph;

import java.util.Collection;

/**
 * @param <ArcLabelType> is arc type
 * @param <DartType> is the sub type of JMSDart appearing in darts.
 */
public interface JMSDartBasedGraph<ArcLabelType,
	DartType extends JMSDart<ArcLabelType>> {

	public boolean noDart();

	/**
	 * @return the number of darts inside this graph.
	 */
	public int size();

	/**
	 * @return the darts inside this graph.
	 */
	public Collection<DartType> getDarts();

	/**
	 * @return any dart of this graph.
	 */
	public DartType getAnyDart();

	/**
	 * @param dart
	 * @return true if dart is a dart of this graph.
	 */
	public boolean hasDart(DartType dart);

	public boolean labelValid(ArcLabelType label);


	/**
	 * JMSDisplayDart and JMSTopoDart constructors already call addDart on their graph. A dart
	 * built that way is in its graph before any arc is set.
	 */
	public void addDart(DartType dart);

	public void removeDart(DartType dart);

	public void addArc(DartType dart1, DartType dart2, ArcLabelType label);

	public void removeArc(DartType dart, ArcLabelType label);


	/**
	 * @param darts
	 * @return true if the set of darts of this graph is equal to darts.
	 */
	public boolean equalsAllDarts(Collection<DartType> darts);


}
