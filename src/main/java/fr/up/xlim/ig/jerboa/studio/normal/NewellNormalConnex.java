/*
 * Recomputes the normal of a whole connected component using Newell's method. The hooked node n0
 * matches the orbit over links 0 to 3, and the right node keeps the same orbit, so only the normal
 * embedding changes. The expression does not read the old normal. It passes the matched dart to
 * Normal3.computeNewellMethod and uses the returned value. The current left pattern is stored for
 * n0().
 */
package fr.up.xlim.ig.jerboa.studio.normal;

import fr.up.xlim.ig.jerboa.ebds.Normal3;
import fr.up.xlim.ig.jerboa.studio.JerboaModelerStudio;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.JerboaRuleOperation;
import up.jerboa.core.JerboaRuleResult;
import up.jerboa.core.rule.JerboaInputHooksGeneric;
import up.jerboa.core.rule.JerboaRowPattern;
import up.jerboa.core.rule.JerboaRuleExpression;
import up.jerboa.core.rule.JerboaRuleNode;
import up.jerboa.core.util.JerboaRuleGenerated;
import up.jerboa.exception.JerboaException;

// Represents rule NewellNormalConnex
public class NewellNormalConnex extends JerboaRuleGenerated {
	/**
	 * Set by the expression on every compute call and read by n0(). It is transient.
	 */
	private transient JerboaRowPattern curleftPattern;
	
	
	
	public NewellNormalConnex(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "NewellNormalConnex", "normal");
		
		// The single left node, used as the hook, spanning the full orbit of the given dart.
		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2,3), 3);
		left.add(ln0);
		hooks.add(ln0);
		
		
		
		// Same name and orbit as the left node; the expression provides the recomputed normal.
		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2,3), 3, new NewellNormalConnexExprRn0normal());
		right.add(rn0);
		
			
		
		// Called only after all nodes and hooks have been added.
		computeEfficientTopoStructure();
		computeSpreadOperation();
	}

	
	@Override
	public int reverseAssoc(int i) {
		// Right node 0 corresponds to left node 0, and other indices give -1.
		switch(i) {
			case 0:
				return 0;
			default:
				return -1;
		}
	}
	
	@Override
	public int attachedNode(int i) {
		switch(i) {
			case 0:
				return 0;
			default:
				return -1;
		}
	}
		
	
	/**
	 * Puts the one dart in a single hook column and calls the generic applyRule.
	 */
	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0)
				throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
		____jme_hooks.addCol(n0);
		
		return applyRule(gmap,____jme_hooks);
	}
	
	
	/* Expression getter classes */	
	private class NewellNormalConnexExprRn0normal implements JerboaRuleExpression {
		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			// Stored before use, so n0() sees the pattern of the latest compute call.
			NewellNormalConnex.this.curleftPattern = leftPattern;
			
			// The result depends only on what computeNewellMethod derives from this dart, not on
			// any previous normal.
			return Normal3.computeNewellMethod(curleftPattern.getNode(0));
		}
		
		@Override
		public String getName() { return "normal"; }
		
		@Override
		public int getEmbedding() { return ((JerboaModelerStudio)modeler).getNormal().getID(); }
	}
        
        
        /**
         * Reads the stored pattern, which is null until compute has run.
         */
        private JerboaDart n0(){
		return curleftPattern.getNode(0);
	}
}
