/*
 * Reverses the normal embedding over a whole connected component. The single hooked node n0
 * matches the orbit over links 0 to 3, and the right node keeps the same name and orbit, so the
 * topology is unchanged and only the normal is recomputed. The expression copies embedding 3 of
 * the matched dart and scales the copy by -1. It also stores the current left pattern, which n0()
 * reads afterwards.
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

// Represents rule FlipNormalConnex
public class FlipNormalConnex extends JerboaRuleGenerated {
	/**
	 * Written by the expression at each compute call and read by n0(). It is transient, so it is
	 * not serialized with the rule.
	 */
	private transient JerboaRowPattern curleftPattern;
	
	
	
	public FlipNormalConnex(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "FlipNormalConnex", "normal");
		
		// The only left node and the only hook, covering the full orbit of the dart the caller
		// gives.
		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2,3), 3);
		left.add(ln0);
		hooks.add(ln0);
		
		
		
		// It has the same name and orbit as the left node, so the darts are kept. The attached
		// expression supplies the new normal value.
		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2,3), 3, new FlipNormalConnexExprRn0normal());
		right.add(rn0);
		
			
		
		// Both calls come after the left, right and hook lists are filled.
		computeEfficientTopoStructure();
		computeSpreadOperation();
	}

	
	@Override
	public int reverseAssoc(int i) {
		// Right node 0 maps back to left node 0, and any other index gives -1.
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
	 * Wraps a single dart as the one hook column and delegates to the generic applyRule.
	 */
	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0)
				throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
		____jme_hooks.addCol(n0);
		
		return applyRule(gmap,____jme_hooks);
	}
	
	
	/* Expression getter classes */	
	private class FlipNormalConnexExprRn0normal implements JerboaRuleExpression {
		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			// The pattern is stored before it is read on the next line.
			FlipNormalConnex.this.curleftPattern = leftPattern;
			
			// The copy constructor keeps the stored normal unchanged. For example, a normal of
			// (0,0,1) yields (0,0,-1).
			Normal3 nn = new Normal3((Normal3)curleftPattern.getNode(0).ebd(3));
			nn.scale(-1);
			return nn;
		}
		
		@Override
		public String getName() { return "normal"; }
		
		@Override
		public int getEmbedding() { return ((JerboaModelerStudio)modeler).getNormal().getID(); }
	}
        
        
        /**
         * Valid only after compute has set curleftPattern; before that it would dereference null.
         */
        private JerboaDart n0(){
		return curleftPattern.getNode(0);
	}
}
