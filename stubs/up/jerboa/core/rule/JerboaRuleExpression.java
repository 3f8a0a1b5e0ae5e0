// Stand-in for the topology kernel's JerboaRuleExpression (small working replacement, not the original).
package up.jerboa.core.rule;

import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaRuleOperation;
import up.jerboa.exception.JerboaException;

/**
 * The value of one embedding for a right node, computed from the matched left darts of a row.
 */
public interface JerboaRuleExpression {

	Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode)
			throws JerboaException;

	String getName();

	/** ID of the embedding the value is written to. */
	int getEmbedding();
}
