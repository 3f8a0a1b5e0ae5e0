/*
 * Defines a Jerboa rule that matches two hooked volumes n0 and n2, each with an α3 neighbour (n1
 * and n3), and creates four new nodes n8, n7, n12 and n13. These chain n0 to n2 through α2, α1,
 * α0, α1 and α2 arcs. Callers pass the two hook darts to applyRule, which runs the rule built in
 * the constructor. While the rule runs, each embedding expression stores the matched left pattern
 * in curleftPattern and reads n0 or n2 from it to give the new nodes their embedding values.
 */
package fr.up.xlim.ig.jerboa.studio.geologie;

import fr.up.xlim.ig.jerboa.ebds.Color3;
import fr.up.xlim.ig.jerboa.ebds.Normal3;
import fr.up.xlim.ig.jerboa.ebds.Point3;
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

public class AddZeroLayer extends JerboaRuleGenerated {

	/**
	 * Left pattern stored by whichever expression ran last; the n0()–n3() helpers read it, so they
	 * only return darts once some expression's compute has stored a pattern.
	 */
	private transient JerboaRowPattern curleftPattern;


	public AddZeroLayer(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "AddZeroLayer", "geologie");

		// Each left node matches the whole <0,1,2> orbit of its dart; n1 and n3 are reached across
		// α3 from hooks n0 and n2.
		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2), 3);
		JerboaRuleNode ln1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(0,1,2), 3);
		JerboaRuleNode ln2 = new JerboaRuleNode("n2", 2, JerboaOrbit.orbit(0,1,2), 3);
		JerboaRuleNode ln3 = new JerboaRuleNode("n3", 3, JerboaOrbit.orbit(0,1,2), 3);

		left.add(ln0);
		left.add(ln1);
		left.add(ln2);
		left.add(ln3);

		hooks.add(ln0);
hooks.add(ln2);

		ln1.setAlpha(3, ln0);
		ln2.setAlpha(3, ln3);

		// In a right node's orbit, -1 drops the arc of that position's left label and any other
		// number relabels it. So n0 and n2 lose their α2 arcs, which go to n8 and n13 instead,
		// while n8 turns the orbit's α2 into α3 and n7 turns α1 into α2 and α2 into α3.
		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,-1), 3);
		JerboaRuleNode rn1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(0,1,2), 3);
		JerboaRuleNode rn2 = new JerboaRuleNode("n2", 2, JerboaOrbit.orbit(0,1,-1), 3);
		JerboaRuleNode rn3 = new JerboaRuleNode("n3", 3, JerboaOrbit.orbit(0,1,2), 3);
		JerboaRuleNode rn8 = new JerboaRuleNode("n8", 4, JerboaOrbit.orbit(0,-1,3), 3, 
			(JerboaRuleExpression) new AddZeroLayerExprRn8orient(),
			(JerboaRuleExpression) new AddZeroLayerExprRn8normal());
		JerboaRuleNode rn7 = new JerboaRuleNode("n7", 5, JerboaOrbit.orbit(-1,2,3), 3, 
			(JerboaRuleExpression) new AddZeroLayerExprRn7color(),
			(JerboaRuleExpression) new AddZeroLayerExprRn7orient());
		JerboaRuleNode rn12 = new JerboaRuleNode("n12", 6, JerboaOrbit.orbit(-1,2,3), 3, 
			(JerboaRuleExpression) new AddZeroLayerExprRn12orient());
		JerboaRuleNode rn13 = new JerboaRuleNode("n13", 7, JerboaOrbit.orbit(0,-1,3), 3, 
			(JerboaRuleExpression) new AddZeroLayerExprRn13orient());

		right.add(rn0);
		right.add(rn1);
		right.add(rn2);
		right.add(rn3);
		right.add(rn8);
		right.add(rn7);
		right.add(rn12);
		right.add(rn13);

		rn1.setAlpha(3, rn0);
		rn2.setAlpha(3, rn3);
		rn8.setAlpha(2, rn0);
		rn7.setAlpha(1, rn8);
		rn13.setAlpha(1, rn12);
		rn13.setAlpha(2, rn2);
		rn12.setAlpha(0, rn7);

// Runs once the left and right nodes, arcs and hooks above are all registered.
computeEfficientTopoStructure();
computeSpreadOperation();
	}

	/**
	 * Right nodes 0–3 are the kept left nodes with the same index; 4–7 (n8, n7, n12, n13) are
	 * created by the rule and have no left counterpart, hence -1.
	 */
	@Override
	public int reverseAssoc(int i) {
		switch(i) {
			case 0: return 0;
			case 1: return 1;
			case 2: return 2;
			case 3: return 3;
			case 4: return -1;
			case 5: return -1;
			case 6: return -1;
			case 7: return -1;
			default: return -1;
		}
	}

	// n0 and n1 go with hook n0, n2 and n3 with hook n2, and a created node with the hook whose side
	// it is nearer to through the right arcs.
	@Override
	public int attachedNode(int i) {
		switch(i) {
			case 0: return 0;
			case 1: return 0;
			case 2: return 2;
			case 3: return 2;
			case 4: return 0;
			case 5: return 0;
			case 6: return 2;
			case 7: return 2;
			default: return -1;
		}
	}


	/**
	 * Hook columns must follow the hooks.add order in the constructor: n0 first, then n2.
	 */
	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0, JerboaDart n2) throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();

		____jme_hooks.addCol(n0);
		____jme_hooks.addCol(n2);
		return applyRule(gmap, ____jme_hooks);
	}


	/**
	 * n8 is α2-linked to n0 and receives the negation of the Boolean that n0 holds at embedding
	 * index 2.
	 */
	private class AddZeroLayerExprRn8orient implements JerboaRuleExpression {

		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern,
			JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
		return !((Boolean) curleftPattern.getNode(0).ebd(2));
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
	/**
	 * Builds a vector from n0's point (embedding 0) and its α0 neighbour's point, then crosses it
	 * with n0's embedding 3 value, so the result is perpendicular to both.
	 */
	private class AddZeroLayerExprRn8normal implements JerboaRuleExpression {

		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern,
			JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
		Point3 p = new Point3(((Point3) curleftPattern.getNode(0).ebd(0)), ((Point3) curleftPattern.getNode(0).alpha(0).ebd(0)));
		Point3 r = p.cross((Point3) curleftPattern.getNode(0).ebd(3));
		return new Normal3(r);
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
	 * Every n7 dart receives the same fixed colour, whatever the matched darts carry.
	 */
	private class AddZeroLayerExprRn7color implements JerboaRuleExpression {

		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern,
			JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
		return new Color3(0.749f,0.749f,0.749f, 0.784f);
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
	/**
	 * n7 takes n0's embedding 2 value unchanged, so along n0–n8–n7 the value is negated once at n8
	 * and restored at n7.
	 */
	private class AddZeroLayerExprRn7orient implements JerboaRuleExpression {

		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern,
			JerboaRuleNode rulenode) throws JerboaException {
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
	/**
	 * n12 copies n2's embedding 2 value; since n12 and n7 are α0-linked, their values differ only
	 * when n0 and n2 carry different values.
	 */
	private class AddZeroLayerExprRn12orient implements JerboaRuleExpression {

		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern,
			JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
		return curleftPattern.getNode(2).ebd(2);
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
	/**
	 * n13 is α2-linked to n2 and receives the negation of n2's embedding 2 value, mirroring n8 on
	 * the n0 side.
	 */
	private class AddZeroLayerExprRn13orient implements JerboaRuleExpression {

		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern,
			JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
		return !((Boolean) curleftPattern.getNode(2).ebd(2));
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


	/**
	 * These read the shared curleftPattern, so they return darts of the most recently stored
	 * pattern only.
	 */
	private JerboaDart n0() {
		return  curleftPattern.getNode(0);
	}
	private JerboaDart n1() {
		return  curleftPattern.getNode(1);
	}
	private JerboaDart n2() {
		return  curleftPattern.getNode(2);
	}
	private JerboaDart n3() {
		return  curleftPattern.getNode(3);
	}

}
