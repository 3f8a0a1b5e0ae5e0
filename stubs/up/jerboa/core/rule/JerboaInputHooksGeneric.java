// Stand-in for the topology kernel's JerboaInputHooksGeneric (small working replacement, not the original).
package up.jerboa.core.rule;

import java.util.ArrayList;
import java.util.List;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaInputHooks;

/**
 * Hooks filled one column at a time, in hook order.
 */
public class JerboaInputHooksGeneric implements JerboaInputHooks {

	private final List<JerboaDart> cols = new ArrayList<>();

	public JerboaInputHooksGeneric() {
	}

	public void addCol(JerboaDart d) {
		cols.add(d);
	}

	@Override
	public int sizeCol() {
		return cols.size();
	}

	@Override
	public JerboaDart dart(int col) {
		return cols.get(col);
	}
}
