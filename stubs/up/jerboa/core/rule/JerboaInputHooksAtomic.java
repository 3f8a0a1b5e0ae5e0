// Stand-in for the topology kernel's JerboaInputHooksAtomic (small working replacement, not the original).
package up.jerboa.core.rule;

import java.util.ArrayList;
import java.util.List;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaInputHooks;

/**
 * Hooks given at once: one dart per hook, in hook order.
 */
public class JerboaInputHooksAtomic implements JerboaInputHooks {

	private final List<JerboaDart> darts;

	public JerboaInputHooksAtomic(List<JerboaDart> darts) {
		this.darts = new ArrayList<>(darts);
	}

	@Override
	public int sizeCol() {
		return darts.size();
	}

	@Override
	public JerboaDart dart(int col) {
		return darts.get(col);
	}
}
