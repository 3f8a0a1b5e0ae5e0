// Stand-in for the topology kernel's JerboaDart (small working replacement, not the original).
package up.jerboa.core;

import java.util.Arrays;

/**
 * A dart of a GMap: one link per dimension 0..n (itself when free) and one value slot per
 * embedding ID. Equality is identity.
 */
public class JerboaDart {

	private final JerboaGMap owner;
	private final int id;
	private final JerboaDart[] alphas;
	private Object[] ebds = new Object[0];
	private boolean deleted;

	JerboaDart(JerboaGMap owner, int id, int dimension) {
		this.owner = owner;
		this.id = id;
		this.alphas = new JerboaDart[dimension + 1];
		Arrays.fill(alphas, this);
	}

	public int getID() {
		return id;
	}

	public JerboaDart alpha(int dim) {
		return alphas[dim];
	}

	/**
	 * Links this dart and other in dim (both ends). Previous partners of either become free, so every
	 * alpha stays an involution. setAlpha(dim, this) frees this dart in dim.
	 */
	public JerboaDart setAlpha(int dim, JerboaDart other) {
		alphas[dim].alphas[dim] = alphas[dim];
		other.alphas[dim].alphas[dim] = other.alphas[dim];
		alphas[dim] = other;
		other.alphas[dim] = this;
		return this;
	}

	public boolean isFree(int dim) {
		return alphas[dim] == this;
	}

	public boolean isDeleted() {
		return deleted;
	}

	/** Unlinks the dart in every dimension and marks it deleted (called by its GMap). */
	void delete() {
		for (int d = 0; d < alphas.length; d++)
			setAlpha(d, this);
		deleted = true;
	}

	public Object ebd(int ebdID) {
		return ebdID < ebds.length ? ebds[ebdID] : null;
	}

	public void setEmbedding(int ebdID, Object value) {
		if (ebdID >= ebds.length)
			ebds = Arrays.copyOf(ebds, ebdID + 1);
		ebds[ebdID] = value;
	}

	public JerboaGMap getOwner() {
		return owner;
	}

	@Override
	public String toString() {
		return "Dart" + id;
	}
}
