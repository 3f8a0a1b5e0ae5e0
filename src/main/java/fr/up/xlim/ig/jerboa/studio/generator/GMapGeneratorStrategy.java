package fr.up.xlim.ig.jerboa.studio.generator;

import up.jerboa.core.JerboaInputHooks;
import up.jerboa.core.JerboaOrbit;

/**
 * Lets the generator decide, per rule, how orbits close, how many hooks to try and how results are
 * scored.
 */
public interface GMapGeneratorStrategy {

	/**
	 * Test if an node associated to a dart can/must be generated inside an other orbit
	 * Some topological relations are forced in larger partition (edge -> vertex) or
	 * forbidden in smaller partition (vertex -> volume)
	 *
	 * @param orbit is the initializer
	 * @param id is the target of the partition inclusion
	 * The answer can be :
	 *  * MUSTNOT if such relation is not allowed
	 *  * MUST if such relation is forced
	 *  * OTHER for other such case
	 * @return the kind of constraint on node generation inside orbit
	 */
	public StrategyKind isClose(JerboaOrbit orbit, int id);

	/**
	 * Returns a size of hook size to test
	 *
	 * @return the number of hooks to test before going to other seed line
	 */
	public int getHookSizeHint();

	/**
	 * For quality measurements, this function returns the minimal number of embedding
	 * inside cells.
	 *
	 * @param dim current dimension (computed from two input node distance)
	 * @param id is a value embedding index to test arity
	 * @return the arity (minimum number of associated node)
	 */
	public int arityCellDimMin(int dim, int id);

	/**
	 * This is a one to one map from a input hook to a diminuation of the power to explore more
	 *
	 * @param inputhook to test
	 * @return the ratio
	 */
	public float ratioQuality(JerboaInputHooks inputhook);

}
