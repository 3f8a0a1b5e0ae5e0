// Stand-in for the topology kernel's JerboaGMap (small working replacement, not the original).
package up.jerboa.core;

import java.util.List;

import up.jerboa.exception.JerboaException;
import up.jerboa.exception.JerboaGMapDuplicateException;

/**
 * A generalized map: darts with IDs given in creation order, linked by alpha_0..alpha_n. Iteration
 * yields the live darts in ID order.
 */
public interface JerboaGMap extends Iterable<JerboaDart> {

	JerboaDart addNode();

	JerboaDart[] addNodes(int n);

	/** The dart of that ID, or null if it was never created or is deleted. */
	JerboaDart getNode(int id);

	/** Unlinks d (its partners become free) and marks it deleted. */
	void delNode(JerboaDart d);

	/** Number of live darts. */
	int size();

	/** Number of IDs ever given, that is the next ID. */
	int getLength();

	int getDimension();

	JerboaModeler getModeler();

	/**
	 * Darts of the orbit of start, breadth-first, the dimensions of each dart taken in the orbit's
	 * order (-1 ignored): two isomorphic orbits walked from corresponding darts list corresponding
	 * darts at the same positions.
	 */
	List<JerboaDart> orbit(JerboaDart start, JerboaOrbit orbit) throws JerboaException;

	/**
	 * Copies this GMap into the empty target with the same dart IDs (deleted slots stay deleted),
	 * links and embedding values (shared, not cloned).
	 */
	void duplicateInGMap(JerboaGMap target) throws JerboaGMapDuplicateException;
}
