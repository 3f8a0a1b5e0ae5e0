// Stand-in for the topology kernel's JerboaRowPattern (small working replacement, not the original).
package up.jerboa.core.rule;

import up.jerboa.core.JerboaDart;

/**
 * One row of a match: the dart of each left node, by left index.
 */
public class JerboaRowPattern {

	private final JerboaDart[] darts;

	public JerboaRowPattern(int size) {
		this.darts = new JerboaDart[size];
	}

	public JerboaDart getNode(int leftIndex) {
		return darts[leftIndex];
	}

	public JerboaDart get(int leftIndex) {
		return darts[leftIndex];
	}

	public void setNode(int i, JerboaDart d) {
		darts[i] = d;
	}
}
