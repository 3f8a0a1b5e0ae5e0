package fr.up.xlim.ig.jerboa.studio.instantiation;

import java.util.ArrayList;
import java.util.List;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaOrbit;

public class JMSCycleConstraint implements JMSLocalConstraint {
	
	private int i;
	private int j;
	
	/**
	 * The smaller index goes to i, so (3,1) and (1,3) build the same constraint.
	 */
	private JMSCycleConstraint(int i, int j) {
		this.i = i < j ? i : j;
		this.j = i < j ? j : i;
	}
	
	/**
	 * To build the list of cycle constraints associated with a given dimension from an orbit
	 * The list can later be used to detect fail to satisfy cycle constraints on a dart
	 */
	public static List<JMSCycleConstraint> constraintsFromOrbit(JerboaOrbit orbit, int dim) {
		List<JMSCycleConstraint> constraints = new ArrayList<JMSCycleConstraint>();
		// Only orbit dimensions at least two away from dim give a constraint. For example, dim 1
		// with orbit <0,1,2,3> gives only (1,3); dim itself and its neighbours give none.
		for (int dimI : orbit) {
			if (dimI + 2 <= dim) {
				constraints.add(new JMSCycleConstraint(dimI, dim));				
			}
			if (dim + 2 <= dimI) {
				constraints.add(new JMSCycleConstraint(dim, dimI));				
			}
		}
		return constraints;
	}
	
	public int getI() {
		return i;
	}

	public int getJ() {
		return j;
	}

	@Override
	public boolean isVerifiedOnDart(JerboaDart dart) {
		// Checks that following alpha i alpha j alpha i alpha j the local dart is retrieved (alpha i < j given as double precaution)
		if (dart == dart.alpha(i).alpha(j).alpha(i).alpha(j)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("JMSCycleConstraint [i=");
		builder.append(i);
		builder.append(", j=");
		builder.append(j);
		builder.append("]");
		return builder.toString();
	}
	
}
