// Stand-in for the topology kernel's JerboaRuleNode (small working replacement, not the original).
package up.jerboa.core.rule;

import java.util.Arrays;
import java.util.List;

import up.jerboa.core.JerboaOrbit;

/**
 * A node of a rule side: its orbit label, its explicit arcs (an arc to itself is a loop) and, on the
 * right side, the expressions of its embeddings.
 */
public class JerboaRuleNode {

	private final String name;
	private final int index;
	private final JerboaOrbit label;
	private final JerboaRuleNode[] alphas;
	private final List<JerboaRuleExpression> exprs;

	public JerboaRuleNode(String name, int index, JerboaOrbit label, int dim, JerboaRuleExpression... exprs) {
		this.name = name;
		this.index = index;
		this.label = label;
		this.alphas = new JerboaRuleNode[dim + 1];
		this.exprs = Arrays.asList(exprs);
	}

	public String getName() {
		return name;
	}

	public int getID() {
		return index;
	}

	public JerboaOrbit getOrbit() {
		return label;
	}

	/** The node joined by an explicit arc in dim, or null. */
	public JerboaRuleNode alpha(int dim) {
		return alphas[dim];
	}

	/** Explicit arc in dim, set on both nodes; other == this is a loop. */
	public void setAlpha(int dim, JerboaRuleNode other) {
		alphas[dim] = other;
		other.alphas[dim] = this;
	}

	public List<JerboaRuleExpression> getExpressions() {
		return exprs;
	}

	@Override
	public String toString() {
		return name;
	}
}
