// Stand-in for the topology kernel's JerboaRuleScript (small working replacement, not the original).
package up.jerboa.core;

/**
 * An operation whose apply is written by hand in the subclass.
 */
public abstract class JerboaRuleScript extends JerboaRuleOperation {

	public JerboaRuleScript(JerboaModeler modeler, String name, String category) {
		super(modeler, name, category);
	}
}
