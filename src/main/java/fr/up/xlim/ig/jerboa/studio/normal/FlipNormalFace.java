/*
 * Reverses the normal embedding on a single face. The hooked node n0 matches the orbit over links
 * 0 and 1, and the right node keeps that orbit, so no darts change and only the normal is
 * rewritten. The expression copies embedding 3 of the matched dart and scales the copy by -1. It
 * also stores the current left pattern, which n0() reads later.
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

// Represents rule FlipNormalFace
public class FlipNormalFace extends JerboaRuleGenerated {
	/**
	 * Shared between the expression, which sets it at each compute call, and n0(), which reads it.
	 * It is not serialized.
	 */
	private transient JerboaRowPattern curleftPattern;
	
	
	
	public FlipNormalFace(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "FlipNormalFace", "normal");
		
		// The left node is also the hook; its orbit covers one face around the given dart.
		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1), 3);
		left.add(ln0);
		hooks.add(ln0);
		
		
		
		// The node is kept with the same orbit, and only the normal embedding is recomputed by the
		// expression.
		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1), 3, new FlipNormalFaceExprRn0normal());
		right.add(rn0);
		
			
		
		// These run once the node lists are complete.
		computeEfficientTopoStructure();
		computeSpreadOperation();
	}

	
	@Override
	public int reverseAssoc(int i) {
		// Index 0 associates with left node 0, and every other index gives -1.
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
	 * Builds a hook set with one column, holding n0, then applies the rule generically.
	 */
	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0)
				throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
		____jme_hooks.addCol(n0);
		
		return applyRule(gmap,____jme_hooks);
	}
	
	
	/* Expression getter classes */	
	private class FlipNormalFaceExprRn0normal implements JerboaRuleExpression {
		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			// The pattern is stored first so that the line below can use it.
			FlipNormalFace.this.curleftPattern = leftPattern;
			
			// A copy is negated, so the matched normal is not altered. For example, (1,0,0)
			// becomes (-1,0,0).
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
         * Only meaningful after compute has run at least once.
         */
        private JerboaDart n0(){
		return curleftPattern.getNode(0);
	}
}
