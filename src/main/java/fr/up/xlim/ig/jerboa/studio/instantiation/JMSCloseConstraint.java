/*
 * Represents the need for a dart to be non-free on one dimension, as tested by isFree.
 * constraintsFromOrbit turns an orbit into one such constraint per dimension up to a bound.
 */
package fr.up.xlim.ig.jerboa.studio.instantiation;

import java.util.ArrayList;
import java.util.List;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaOrbit;

public class JMSCloseConstraint implements JMSLocalConstraint {

	private int dim;
	
	private JMSCloseConstraint(int dim) {
		this.dim = dim;
	}
	
	/**
	 * Keeps orbit order and drops dimensions above maxDim; e.g. orbit <0,1,3> with maxDim 2 gives
	 * constraints on dims 0 and 1.
	 */
	public static List<JMSCloseConstraint> constraintsFromOrbit(JerboaOrbit orbit, int maxDim) {
		List<JMSCloseConstraint> constraints = new ArrayList<JMSCloseConstraint>();
		for (int dim : orbit) {
			if (dim <= maxDim) {
				constraints.add(new JMSCloseConstraint(dim));				
			}
		}
		return constraints;
	}
	
	public int getDim() {
		return dim;
	}
	
	@Override
	public boolean isVerifiedOnDart(JerboaDart dart) {
		return !dart.isFree(dim);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JMSCloseConstraint [dim=");
		builder.append(dim);
		builder.append("]");
		return builder.toString();
	}
	
}
