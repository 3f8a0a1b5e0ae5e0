/*
 * Adds three scripted rules in the "Inference" category to the studio modeler: two hand the
 * current gmap to the studio's rule generator as the left or the right pattern, and one asks the
 * studio to infer rules. The studio reference is stored before the scripts are built and is read
 * each time a script runs. Registering a rule that is already listed moves it to the end instead
 * of adding a second copy.
 */
package fr.up.xlim.ig.jerboa.studio.modeler;

import fr.up.xlim.ig.jerboa.studio.JerboaModelerStudio;
import fr.up.xlim.ig.jerboa.studio.JerboaStudio;

import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaInputHooks;
import up.jerboa.core.JerboaRuleOperation;
import up.jerboa.core.JerboaRuleResult;
import up.jerboa.core.JerboaRuleScript;
import up.jerboa.exception.JerboaException;

public class JerboaModelerStudioWithInference extends JerboaModelerStudio {

	/**
	 * Read by all three scripts when they are applied.
	 */
	private JerboaStudio studio;

	public JerboaModelerStudioWithInference(JerboaStudio studios) throws JerboaException {
		super();
		studio = studios;

		JerboaRuleScript setbefore = new JerboaRuleScript(this, "SetBefore", "Inference") {
			@Override
			public JerboaRuleResult apply(JerboaGMap gmap, JerboaInputHooks hooks) throws JerboaException {
				studio.getRulegenerator().setLeftPattern(gmap);
				// The script only passes the map to the generator, so it returns no result object.
				return null;
			}
		};
		registerRule(setbefore);

		JerboaRuleScript setafter = new JerboaRuleScript(this, "SetAfter", "Inference") {
			@Override
			public JerboaRuleResult apply(JerboaGMap gmap, JerboaInputHooks hooks) throws JerboaException {
				studio.getRulegenerator().setRightPattern(gmap);
				return null;
			}
		};
		registerRule(setafter);
		
		JerboaRuleScript infer = new JerboaRuleScript(this, "InferRule", "Inference") {
			@Override
			public JerboaRuleResult apply(JerboaGMap gmap, JerboaInputHooks hooks) throws JerboaException {
				// Inference runs on the studio's own stored patterns; the gmap passed in is not
				// used.
				studio.callInferRules();
				return null;
			}
		};
		registerRule(infer);
	}
	
	@Override
	public void registerRule(JerboaRuleOperation jerboaRule) {
		// contains and remove use equals, and remove drops only the first match. A rule added
		// twice therefore stays listed once, in the last position.
		if(rules.contains(jerboaRule)) {
			rules.remove(jerboaRule);
		}
		rules.add(jerboaRule);
	}
	
}
