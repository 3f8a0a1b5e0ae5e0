/*
 * Duplicates a whole connected component. The hook's orbit over all four alphas is matched and
 * kept unchanged as n0, and a second node n1 with the same orbit is created. No alpha link joins
 * n0 and n1, so the copy stands apart from the source. Four expressions fill the copy's embeddings
 * by reading slots 0 to 3 of the matched dart, named position, color, orient and normal. Each
 * expression also records the current left pattern in curleftPattern.
 */
package fr.up.xlim.ig.jerboa.studio.duplication;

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

public class Duplicate extends JerboaRuleGenerated {

	/**
	 * Last left pattern passed to any of the four expressions; null until one of them has run, and
	 * read by n0().
	 */
	private transient JerboaRowPattern curleftPattern;


	public Duplicate(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "Duplicate", "duplication");

		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2,3), 3);

		this.left.add(ln0);
		hooks.add(ln0);

		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2,3), 3);
		// Only n1 carries expressions, so the preserved n0 keeps its embeddings while the copy
		// receives all four from the source.
		JerboaRuleNode rn1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(0,1,2,3), 3, new DuplicateExprRn1position(),new DuplicateExprRn1color(),new DuplicateExprRn1orient(),new DuplicateExprRn1normal());

		this.right.add(rn0);
		this.right.add(rn1);
 
		this.computeEfficientTopoStructure();
		this.computeSpreadOperation();

	}
 
	/**
	 * Maps right node indexes to left ones: n0 is the preserved left node 0, while n1 is created
	 * by the rule and reports -1.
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
			// The copy has no left counterpart; it is built over the orbit matched at hook n0.
			case 1 : return 0;
			default : return -1;
		}
	}
 
	private class DuplicateExprRn1position implements JerboaRuleExpression {

		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Passes the source dart's slot-0 value through as the copy's position, with no cast
			// or conversion.
			return curleftPattern.getNode(0).ebd(0);
		}  
		
		@Override
		public String getName() {
			  return "position";
		   }
		 
		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getPosition().getID();
		}
	}
 
	private class DuplicateExprRn1color implements JerboaRuleExpression {

		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return curleftPattern.getNode(0).ebd(1);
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
 
	private class DuplicateExprRn1orient implements JerboaRuleExpression {

		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return curleftPattern.getNode(0).ebd(2);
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
 
	private class DuplicateExprRn1normal implements JerboaRuleExpression {

		
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Slot 3 of the matched dart becomes the copy's normal without being changed.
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
	 * One dart is enough: the orbit spans alphas 0 to 3, so the match covers every dart connected
	 * to n0.
	 */
	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0
	) throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
		____jme_hooks.addCol(n0);


		return this.applyRule(gmap, ____jme_hooks);
	}
	/**
	 * Reads node 0 of curleftPattern, so it only has a value once an expression has computed
	 * during a run.
	 */
	private JerboaDart n0() {
		 return curleftPattern.getNode(0);
	}
}
