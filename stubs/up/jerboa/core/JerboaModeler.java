// Stand-in for the topology kernel's JerboaModeler (small working replacement, not the original).
package up.jerboa.core;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of a modeler: its dimension, its embeddings (IDs 0, 1, ... in registration order), its
 * current GMap and its rules.
 */
public abstract class JerboaModeler {

	private final String name;
	private final int dimension;
	private List<JerboaEmbeddingInfo> embeddings = new ArrayList<>();
	private JerboaGMap gmap;
	protected List<JerboaRuleOperation> rules = new ArrayList<>();

	protected JerboaModeler(String name, int dimension) {
		this.name = name;
		this.dimension = dimension;
		this.gmap = new JerboaGMapArray(this);
	}

	/** Gives the embeddings the IDs 0.. in the given order and starts a fresh, empty GMap. */
	protected void registerEbdsAndResetGMAP(JerboaEmbeddingInfo... ebds) {
		embeddings = new ArrayList<>(Arrays.asList(ebds));
		for (int i = 0; i < ebds.length; i++)
			ebds[i].setID(i);
		gmap = new JerboaGMapArray(this);
	}

	public String getName() {
		return name;
	}

	public int getDimension() {
		return dimension;
	}

	public JerboaGMap getGMap() {
		return gmap;
	}

	public List<JerboaEmbeddingInfo> getAllEmbedding() {
		return embeddings;
	}

	/** The embedding of that name, or null. */
	public JerboaEmbeddingInfo getEmbedding(String name) {
		for (JerboaEmbeddingInfo e : embeddings) {
			if (e.getName().equals(name))
				return e;
		}
		return null;
	}

	/** The live rule list. */
	public List<JerboaRuleOperation> getRules() {
		return rules;
	}

	/** The rule of that name, or null. */
	public JerboaRuleOperation getRule(String name) {
		for (JerboaRuleOperation r : rules) {
			if (r.getName().equals(name))
				return r;
		}
		return null;
	}

	public void registerRule(JerboaRuleOperation rule) {
		rules.add(rule);
	}
}
