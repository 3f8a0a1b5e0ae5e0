/*
 * A per-dart check, implemented by JMSCloseConstraint and JMSCycleConstraint.
 */
package fr.up.xlim.ig.jerboa.studio.instantiation;

import up.jerboa.core.JerboaDart;

public interface JMSLocalConstraint {
	public boolean isVerifiedOnDart(JerboaDart dart);
	public String toString();
}
