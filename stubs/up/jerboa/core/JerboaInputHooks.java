// Stand-in for the topology kernel's JerboaInputHooks (small working replacement, not the original).
package up.jerboa.core;

/**
 * The darts given to a rule: one column per hook.
 */
public interface JerboaInputHooks {

	int sizeCol();

	JerboaDart dart(int col);
}
