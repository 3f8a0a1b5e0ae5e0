/*
 * A pending cycle repair: the dart whose (i,j) cycle constraint failed, plus which of the two
 * dimensions was just linked on it (dimToExtend).
 */
package fr.up.xlim.ig.jerboa.studio.instantiation;

import up.jerboa.core.JerboaDart;

public class JMSCycleNeedFix extends JMSLocalConstraintNeedFix {
	int dimToExtend; 

	public JMSCycleNeedFix(JMSCycleConstraint constraint, JerboaDart dart, int dimToExtend) {
		super(constraint, dart);
		this.dimToExtend = dimToExtend;
	}

	@Override
	public JMSCycleConstraint getConstraint() {
		return (JMSCycleConstraint)this.constraint;
	}

	public int getDimToExtend() {
		return dimToExtend;
	}

	/**
	 * The other dimension of the pair; e.g. i=0, j=2, dimToExtend=2 gives 0+2-2=0.
	 */
	public int getDimNotToExtend() {
		return getConstraint().getI() + getConstraint().getJ() - dimToExtend;
	}	
}
