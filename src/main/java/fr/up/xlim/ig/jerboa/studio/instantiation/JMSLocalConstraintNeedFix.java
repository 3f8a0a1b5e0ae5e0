/*
 * Pairs a local constraint with the dart on which it failed, so a repair queue can recheck and fix
 * it later; toString shows both.
 */
package fr.up.xlim.ig.jerboa.studio.instantiation;

import up.jerboa.core.JerboaDart;

public abstract class JMSLocalConstraintNeedFix {
	protected JMSLocalConstraint constraint;
	protected JerboaDart dart;
	
	public JMSLocalConstraintNeedFix(JMSLocalConstraint constraint, JerboaDart dart) {
		this.constraint = constraint;
		this.dart = dart;
	}
	

	/**
	 * Subclasses narrow this return type, as JMSCycleNeedFix does with a cast.
	 */
	public JMSLocalConstraint getConstraint() {
		return constraint;
	}

	public JerboaDart getDart() {
		return dart;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JMSConstraintNeedFix [constraint=");
		builder.append(constraint);
		builder.append(", dart=");
		builder.append(dart);
		builder.append("]");
		return builder.toString();
	}
		
}
