// Stand-in for the topology kernel's JerboaEmbeddingInfo (small working replacement, not the original).
package up.jerboa.core;

/**
 * An embedding: its name, the orbit that shares one value, the value type, and the ID (slot in each
 * dart) that the modeler gives it at registration.
 */
public class JerboaEmbeddingInfo {

	private final String name;
	private final JerboaOrbit orbit;
	private final Class<?> type;
	private int id = -1;

	public JerboaEmbeddingInfo(String name, JerboaOrbit orbit, Class<?> type) {
		this.name = name;
		this.orbit = orbit;
		this.type = type;
	}

	void setID(int id) {
		this.id = id;
	}

	public int getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public JerboaOrbit getOrbit() {
		return orbit;
	}

	public Class<?> getType() {
		return type;
	}
}
