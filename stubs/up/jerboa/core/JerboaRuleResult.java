// Stand-in for the topology kernel's JerboaRuleResult (small working replacement, not the original).
package up.jerboa.core;

import java.util.List;

/**
 * What a rule application produced: per row, the dart of each right node (by right index).
 */
public class JerboaRuleResult {

	private final List<List<JerboaDart>> rows;

	public JerboaRuleResult(List<List<JerboaDart>> rows) {
		this.rows = rows;
	}

	/** Number of rows. */
	public int size() {
		return rows.size();
	}

	public List<JerboaDart> get(int row) {
		return rows.get(row);
	}
}
