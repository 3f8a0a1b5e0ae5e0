/*
 * Graph-view dart that wraps a JMENode: its ID and screen position are read from and written to
 * that node, while arcs to other display darts live in a map keyed by label. Equality and hashing
 * use the node's ID, and the neighbourhood queries build fresh maps or sets from the arc map.
 */
package fr.up.xlim.ig.jerboa.studio.graph;

import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JMSDisplayDart implements JMSDart<Integer> {

	protected HashMap<Integer, JMSDisplayDart> neighbours;
	protected JMSDisplayGraph graph;
	
	private JMENode displayedNode;

	/**
	 * displayedNode is set before graph.addDart so that getID, hashCode and equals already work
	 * when the graph receives this dart.
	 */
	public JMSDisplayDart(JMSDisplayGraph graph, JMENode displayedNode) {
		this.displayedNode = displayedNode;
		this.graph = graph;
		this.graph.addDart(this);
		this.neighbours = new HashMap<Integer, JMSDisplayDart>();
	}

	public int getID() {
		return displayedNode.getID();
	}

	public int getX() {
		return displayedNode.getX();
	}

  public int getY() {
    return displayedNode.getY();
  }

  public void setPosition(int x, int y) {
    displayedNode.setPosition(x, y);
  }

	public JMSDisplayGraph getGraph() {
		return graph;
	}

	@Override
	public void addArc(JMSDart<Integer> dart, Integer label) {
		// Darts of other JMSDart types are ignored without error; a second arc with the same label
		// replaces the first.
		if(!(dart instanceof JMSDisplayDart)) {
			return;
		}
		neighbours.put(label, (JMSDisplayDart)dart);
	}

	@Override
	public boolean removeArc(Integer label) {
		if(neighbours.remove(label) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Map.remove(key, value) removes the arc only when label maps to a dart equal to dart, that is
	 * one with the same ID; a dart of another type makes the cast throw ClassCastException.
	 */
	@Override
	public boolean removeArc(JMSDart<Integer> dart, Integer label) {
		return neighbours.remove(label, (JMSDisplayDart)dart);
	}

	@Override
	public boolean hasNeighbour(Integer dim) {
		return neighbours.containsKey(dim);
	}

	@Override
	public JMSDisplayDart getNeighbour(Integer dim) {
		return neighbours.get(dim);
	}

	/**
	 * Two darts wrapping nodes with the same ID are equal and hash alike, whichever graph holds
	 * them.
	 */
	@Override
	public int hashCode() {
		return getID();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		JMSDisplayDart other = (JMSDisplayDart) obj;
		if (getID() != other.getID()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{Node"+getID());
		for(int dim : neighbours.keySet()) {
			sb.append("\td="+dim+":"+getNeighbour(dim).getID());
		}
		sb.append("}");
		return sb.toString();
	}


	public boolean isFree(Integer label) {
		return !hasNeighbour(label);
	}

  public boolean isLoop(Integer label) {
    if(hasNeighbour(label) && getNeighbour(label) == this) {
      return true;
    }
    return false;
  }

	/**
	 * @return the set of dimension d such that this->alpha[d] != null.
	 */
	public Set<Integer> getIncidentDims() {
		// This is the live key view of the arc map, so removing a label from it removes that arc.
		return this.neighbours.keySet();
	}

	public Map<Integer, JMSDisplayDart> getNeighbourhood() {
		return new HashMap<Integer, JMSDisplayDart>(neighbours);
	}

	public Set<JMSDisplayDart> getNeighbours() {
		return new HashSet<JMSDisplayDart>(neighbours.values());
	}

	/**
	 * Loops are detected by ID, so a neighbour with this dart's ID is left out; for example arcs
	 * {0→self, 1→dart 5} give {1→dart 5}.
	 */
	public Map<Integer, JMSDisplayDart> getNeighbourhoodUpToLoops() {
		HashMap<Integer, JMSDisplayDart> neighboursUpTo = new HashMap<Integer, JMSDisplayDart>();
		for(Integer dim : getIncidentDims()) {
			if(getNeighbour(dim).getID() != getID()) {
		  		neighboursUpTo.put(dim, getNeighbour(dim));
			}
		}
		return neighboursUpTo;
	}

	public Set<JMSDisplayDart> getNeighboursUpToLoops() {
		HashSet<JMSDisplayDart> neighboursUpTo = new HashSet<JMSDisplayDart>();
		for(Integer dim : getIncidentDims()) {
			if(getNeighbour(dim).getID() != getID()) {
		  		neighboursUpTo.add(getNeighbour(dim));
			}
		}
		return neighboursUpTo;
	}

}
