/*
 * Summarises a rule node by its orbit and by which graph dimensions are loops or arcs to other
 * nodes. Two nodes with the same orbit and the same loop and arc sets compare equal and hash
 * alike. The sets are filled once, in the constructor.
 */
package fr.up.xlim.ig.jerboa.studio.foldable;

import java.util.HashSet;

import up.jerboa.core.JerboaOrbit;

public class JMSRuleNodeSignature {

	private JerboaOrbit dartOrbit;
	private HashSet<Integer> loops;
	private HashSet<Integer> arcs;

	public JMSRuleNodeSignature(JMSRuleNode n) {
		this.dartOrbit = n.getOrbit();
		this.loops = new HashSet<>();
		this.arcs = new HashSet<>();
		for (int dim : n.getGraph().getDims()) {
			if (n.hasNeighbour(dim)) {
				// A neighbour equal to the node itself counts as a loop. Dimensions with no
				// neighbour go into neither set.
				if (n.getNeighbour(dim).equals(n))
					loops.add(dim);
				else
					arcs.add(dim);
			}
		}
	}

	public HashSet<Integer> getArcs() {
		return this.arcs;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash uses the same three fields that equals compares, so equal signatures always get
		// equal hashes.
		result = prime * result + ((arcs == null) ? 0 : arcs.hashCode());
		result = prime * result + ((dartOrbit == null) ? 0 : dartOrbit.hashCode());
		result = prime * result + ((loops == null) ? 0 : loops.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		JMSRuleNodeSignature other = (JMSRuleNodeSignature) obj;
		if (this.dartOrbit == null) {
			if (other.dartOrbit != null)
				return false;
		} else if (!this.dartOrbit.equals(other.dartOrbit))
			return false;
		if (this.arcs == null) {
			if (other.arcs != null)
				return false;
		} else if (!this.arcs.equals(other.arcs))
			return false;
		if (this.loops == null) {
			if (other.loops != null)
				return false;
		} else if (!this.loops.equals(other.loops))
			return false;
		return true;
	}

}
