// Stand-in for the topology kernel's JerboaRuleOperation (small working replacement, not the original).
package up.jerboa.core;

import java.util.Objects;

import up.jerboa.exception.JerboaException;

/**
 * An operation of a modeler. Two operations are equal when their names are.
 */
public abstract class JerboaRuleOperation {

	protected JerboaModeler modeler;
	protected String name;
	protected String category;

	public JerboaRuleOperation(JerboaModeler modeler, String name, String category) {
		this.modeler = modeler;
		this.name = name;
		this.category = category;
	}

	public JerboaModeler getModeler() {
		return modeler;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public abstract JerboaRuleResult apply(JerboaGMap gmap, JerboaInputHooks hooks) throws JerboaException;

	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaInputHooks hooks) throws JerboaException {
		return apply(gmap, hooks);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof JerboaRuleOperation) && Objects.equals(name, ((JerboaRuleOperation) o).name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(name);
	}

	@Override
	public String toString() {
		return name;
	}
}
