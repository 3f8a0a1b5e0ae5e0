/*
 * Recomputes a face's normal using Newell's method. The hooked node n0 matches the orbit over
 * links 0 and 1, and the right node keeps that orbit, so the darts stay the same and only the
 * normal embedding is replaced. The expression ignores the existing normal. It passes the matched
 * dart to Normal3.computeNewellMethod and returns the result. It records the current left pattern
 * for n0().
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

// Represents rule NewellNormalFace
public class NewellNormalFace extends JerboaRuleGenerated {
	/**
	 * Holds the left pattern from the latest compute call, which n0() relies on. It is not
	 * serialized.
	 */
	private transient JerboaRowPattern curleftPattern;
	
	
	
	public NewellNormalFace(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "NewellNormalFace", "normal");
		
		// The left node is the rule's only hook and spans one face.
		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1), 3);
		left.add(ln0);
		hooks.add(ln0);
		
		
		
		// It keeps the face unchanged, and the expression writes a freshly computed normal.
		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1), 3, new NewellNormalFaceExprRn0normal());
		right.add(rn0);
		
			
		
		// These follow the construction of both node lists.
		computeEfficientTopoStructure();
		computeSpreadOperation();
	}

	
	@Override
	public int reverseAssoc(int i) {
		// Only index 0 has a left counterpart, node 0; any other index returns -1.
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
	 * Wraps a single dart as the hook column before delegating.
	 */
	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0)
				throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
		____jme_hooks.addCol(n0);
		
		return applyRule(gmap,____jme_hooks);
	}
	
	
	/* Expression getter classes */	
	private class NewellNormalFaceExprRn0normal implements JerboaRuleExpression {
		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			// Must be set before the next line, which reads the pattern.
			NewellNormalFace.this.curleftPattern = leftPattern;
			
			// The old normal of the face is not consulted.
			return Normal3.computeNewellMethod(curleftPattern.getNode(0));
		}
		
		@Override
		public String getName() { return "normal"; }
		
		@Override
		public int getEmbedding() { return ((JerboaModelerStudio)modeler).getNormal().getID(); }
	}
        
        
        /**
         * Returns null-based failure until compute has stored a pattern.
         */
        private JerboaDart n0(){
		return curleftPattern.getNode(0);
	}
}
