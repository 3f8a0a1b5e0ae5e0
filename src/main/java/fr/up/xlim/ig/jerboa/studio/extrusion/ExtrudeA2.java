/*
 * Extrudes an edge along alpha 2. The hook's orbit over alpha 0 is kept as n0, and a new node n1
 * with the same orbit is created and linked to it by alpha 2. The new darts are free on alphas 1
 * and 3. They take a random color, the negated orient of the source dart and its normal unchanged;
 * no position expression is declared. Each of the three expressions stores the incoming pattern in
 * curleftPattern.
 */
package fr.up.xlim.ig.jerboa.studio.extrusion;

import fr.up.xlim.ig.jerboa.ebds.Color3;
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

public class ExtrudeA2 extends JerboaRuleGenerated {

	private transient JerboaRowPattern curleftPattern;


	public ExtrudeA2(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "ExtrudeA2", "extrusion");

		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0), 3);

		this.left.add(ln0);
		hooks.add(ln0);

		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0), 3);
		// n1 lists color, orient and normal expressions and none for position.
		JerboaRuleNode rn1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(0), 3, new ExtrudeA2ExprRn1color(),new ExtrudeA2ExprRn1orient(),new ExtrudeA2ExprRn1normal());

		this.right.add(rn0);
		this.right.add(rn1);

		rn0.setAlpha(2, rn1);
		// Alpha-1 and alpha-3 self-loops leave each new dart free on those links. Only alpha 0,
		// from the orbit, and alpha 2 back to n0 connect it.
		rn1.setAlpha(1, rn1);
		rn1.setAlpha(3, rn1);
 
		this.computeEfficientTopoStructure();
		this.computeSpreadOperation();

	}
 
	/**
	 * n1 is created by the rule, so it has no left node and gets -1; n0 maps to left node 0.
	 */
	@Override
	public int reverseAssoc(int i) {
		switch (i) {
			case 0 : return 0;
			case 1 : return -1;
			default : return -1;
		}
	}

	/**
	 * Both right nodes hang off hook 0; n1 is built over the orbit matched there.
	 */
	@Override
	public int attachedNode(int i) {
		switch(i) {
			case 0 : return 0;
			case 1 : return 0;
			default : return -1;
		}
	}
 
	private class ExtrudeA2ExprRn1color implements JerboaRuleExpression {

		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Ignores the source's color and takes Color3.randomColor() instead.
			return Color3.randomColor();
		}  
		
		@Override
		public String getName() {
			  return "color";
		   }
		 
		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getColor().getID();
		}
	}
 
	private class ExtrudeA2ExprRn1orient implements JerboaRuleExpression {

		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Negates the source orient, e.g. false becomes true, so the darts on the two sides of
			// the alpha-2 link differ.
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
 
	private class ExtrudeA2ExprRn1normal implements JerboaRuleExpression {

		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Copies the slot-3 normal unchanged, whereas ExtrudeA3 reverses it.
			return curleftPattern.getNode(0).ebd(3);
		}  
		
		@Override
		public String getName() {
			  return "normal";
		   }
		 
		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getNormal().getID();
		}
	}

	/**
	 * Wraps the single dart n0 in a hook collection; the engine matches its alpha-0 orbit from
	 * there.
	 */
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
