/*
 * Extends a boundary along alpha 1. The left node matches the orbit over alphas 2 and 3 at a
 * hooked dart that must be free on alpha 1. The right side keeps that orbit as n0 and adds a new
 * node n1 with the same orbit. The original darts gain alpha-1 links to the new ones, which are
 * left free on alpha 0. Only the new darts' orient embedding is computed, as the negation of the
 * source's.
 */
package fr.up.xlim.ig.jerboa.studio.extrusion;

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

public class ExtrudeA1 extends JerboaRuleGenerated {

	private transient JerboaRowPattern curleftPattern;


	public ExtrudeA1(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "ExtrudeA1", "extrusion");

		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(2,3), 3);

		this.left.add(ln0);
		hooks.add(ln0);
		// The alpha-1 self-loop requires each matched dart to have no alpha-1 neighbour, since n1
		// gets attached through that link.
		ln0.setAlpha(1, ln0);

		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(2,3), 3);
		JerboaRuleNode rn1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(2,3), 3, new ExtrudeA1ExprRn1orient());

		this.right.add(rn0);
		this.right.add(rn1);

		rn0.setAlpha(1, rn1);
		// The alpha-0 self-loop leaves each new dart free on alpha 0.
		rn1.setAlpha(0, rn1);
 
		this.computeEfficientTopoStructure();
		this.computeSpreadOperation();

	}
 
	/**
	 * n0 maps back to left node 0; n1 has no left counterpart and reports -1.
	 */
	@Override
	public int reverseAssoc(int i) {
		switch (i) {
			case 0 : return 0;
			case 1 : return -1;
			default : return -1;
		}
	}

	@Override
	public int attachedNode(int i) {
		switch(i) {
			case 0 : return 0;
			case 1 : return 0;
			default : return -1;
		}
	}
 
	private class ExtrudeA1ExprRn1orient implements JerboaRuleExpression {

		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Negates the source orient, so across the new alpha-1 link true becomes false and
			// false becomes true. The cast throws if slot 2 is not a Boolean, and unboxing a null
			// throws NullPointerException.
			return !(Boolean)curleftPattern.getNode(0).ebd(2);
		}  
		
		@Override
		public String getName() {
			  return "orient";
		   }
		 
		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
		}
	}

	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0
	) throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
		____jme_hooks.addCol(n0);


		return this.applyRule(gmap, ____jme_hooks);
	}
	private JerboaDart n0() {
		 return curleftPattern.getNode(0);
	}
}
