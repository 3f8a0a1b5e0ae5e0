/*
 * Recolors one volume: the hooked dart's orbit over alphas 0, 1 and 2 is matched and kept, and
 * only its color embedding is replaced. applyRule records the requested Color3 in select, builds a
 * one-dart hook collection and delegates to the engine. The engine's right-hand expression returns
 * select as the new value. Left and right nodes declare the same orbit and no alpha links, so the
 * rule adds and unlinks nothing.
 */
package fr.up.xlim.ig.jerboa.studio.color;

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

public class SetColorVolume extends JerboaRuleGenerated {

	/**
	 * Pattern saved by the color expression on each compute; null before the first run, and read
	 * by n0().
	 */
	private transient JerboaRowPattern curleftPattern;
	protected Color3 select;


	public SetColorVolume(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "SetColorVolume", "color");

		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2), 3);

		this.left.add(ln0);
		hooks.add(ln0);

		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2), 3, new SetColorVolumeExprRn0color());

		this.right.add(rn0);
 
		this.computeEfficientTopoStructure();
		this.computeSpreadOperation();

	}
 
	@Override
	public int reverseAssoc(int i) {
		switch (i) {
			case 0 : return 0;
			default : return -1;
		}
	}

	@Override
	public int attachedNode(int i) {
		switch(i) {
			case 0 : return 0;
			default : return -1;
		}
	}
 
	private class SetColorVolumeExprRn0color implements JerboaRuleExpression {

		
		/**
		 * Apart from saving the pattern, compute ignores its inputs, so the result is the current
		 * select regardless of the dart.
		 */
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return select;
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

	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0
	, Color3 select) throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
		____jme_hooks.addCol(n0);

		// Stored before delegating, since the expression reads the field during application; each
		// later call overwrites the previous color.
		this.setSelect(select);

		return this.applyRule(gmap, ____jme_hooks);
	}
	private JerboaDart n0() {
		 return curleftPattern.getNode(0);
	}
	public Color3 getSelect() {
		return this.select;
	}

	public void setSelect(Color3 select) {
		this.select = select;
	}
}
