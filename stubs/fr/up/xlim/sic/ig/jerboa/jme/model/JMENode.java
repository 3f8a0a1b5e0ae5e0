// Stand-in for the rule editor's node model (plain data, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model;

import up.jerboa.core.JerboaOrbit;

/** A node of a rule graph: ID, name, drawing position, orbit label and kind. */
public class JMENode implements JMEElement {

	private int id;
	private String name;
	private int x;
	private int y;
	private JerboaOrbit orbit = JerboaOrbit.orbit();
	private JMENodeKind kind = JMENodeKind.SIMPLE;

	JMENode(int id, int x, int y) {
		this.id = id;
		this.name = "n" + id;
		this.x = x;
		this.y = y;
	}

	public int getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public JerboaOrbit getOrbit() {
		return orbit;
	}

	public void setOrbit(JerboaOrbit orbit) {
		this.orbit = orbit;
	}

	public JMENodeKind getKind() {
		return kind;
	}

	public void setKind(JMENodeKind kind) {
		this.kind = kind;
	}
}
