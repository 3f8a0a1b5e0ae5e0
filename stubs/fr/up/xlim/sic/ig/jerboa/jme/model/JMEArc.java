// Stand-in for the rule editor's arc model (plain data, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model;

/** An explicit arc of a rule graph in one dimension; source and destination are equal for a loop. */
public class JMEArc {

	private JMENode source;
	private JMENode destination;
	private int dimension;

	JMEArc(JMENode source, JMENode destination, int dimension) {
		this.source = source;
		this.destination = destination;
		this.dimension = dimension;
	}

	public JMENode getSource() {
		return source;
	}

	public JMENode getDestination() {
		return destination;
	}

	public int getDimension() {
		return dimension;
	}

	public boolean isLoop() {
		return source == destination;
	}
}
