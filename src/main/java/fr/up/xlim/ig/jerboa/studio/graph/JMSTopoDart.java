/*
 * Topological dart of a rule graph with a settable integer ID, a Left or Right side mark and a map
 * from label to neighbour dart. It registers itself with its JMSTopoGraph on construction. Its
 * queries return copies of the neighbourhood filtered by excluded labels, by loops, or by the loop
 * on the graph's maxDim.
 */
package fr.up.xlim.ig.jerboa.studio.graph;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JMSTopoDart implements JMSDart<Integer> {

	protected HashMap<Integer, JMSTopoDart> neighbours;	
	protected int ID;
	protected JMSTopoGraph graph;
	protected JMSSideMark mark;
	
	/**
	 * ID is set before graph.addDart, so the dart's hash and equality are ready when the graph
	 * receives it.
	 */
	public JMSTopoDart(JMSTopoGraph graph, int ID, JMSSideMark mark) {
		this.ID = ID;
		this.mark = mark;
		this.graph = graph;
		this.graph.addDart(this);
		this.neighbours = new HashMap<Integer, JMSTopoDart>();
	}

	
	/**
	 * Darts built without a mark default to the left side.
	 */
	public JMSTopoDart(JMSTopoGraph graph, int ID) {
		this(graph, ID, JMSSideMark.Left);
	}
	
	public int getID() {
		return ID;
	}
	
	/**
	 * hashCode depends on ID, so changing it while the dart sits in a hash-based collection makes
	 * that collection lose track of it.
	 */
	public void setID(int ID) {
		this.ID = ID;
	}
	
	public JMSTopoGraph getGraph() {
		return graph;
	}
	
	public JMSSideMark getMark() {
		return this.mark;
	}
	
	public void setMark(JMSSideMark mark) {
		this.mark = mark;
	}
	
	public boolean isInLeftGraph() {
		if(mark == JMSSideMark.Left) {
			return true;
		}
		return false;
	}
	
	public boolean isInRightGraph() {
		if(mark == JMSSideMark.Right) {
			return true;
		}
		return false;
	}
	
	
	
	/**
	 * Non-JMSTopoDart arguments are ignored; an existing arc with the same label is overwritten.
	 */
	@Override
	public void addArc(JMSDart<Integer> dart, Integer label) {
		if(dart instanceof JMSTopoDart == false) {
			return;
		}
		neighbours.put(label, (JMSTopoDart)dart);
	}

	@Override
	public boolean removeArc(Integer label) {
		if(neighbours.remove(label) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Removes the arc only if label maps to a dart with an equal ID; a dart of another class makes
	 * the cast throw ClassCastException.
	 */
	@Override
	public boolean removeArc(JMSDart<Integer> dart, Integer label) {
		return neighbours.remove(label, (JMSTopoDart)dart);
	}

	@Override
	public boolean hasNeighbour(Integer dim) {
		return neighbours.containsKey(dim);
	}

	@Override
	public JMSTopoDart getNeighbour(Integer dim) {
		return neighbours.get(dim);
	}

	@Override
	public int hashCode() {
		return ID;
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
		JMSTopoDart other = (JMSTopoDart) obj;
		if (ID != other.ID) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{Node"+ID);
		sb.append("\tm="+mark);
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
		return this.neighbours.keySet();
	}

	public Map<Integer, JMSTopoDart> getNeighbourhood() {
		return new HashMap<Integer, JMSTopoDart>(neighbours);
	}

	
	/**
	 * Copies every arc whose label is not in excludedDims, loops included.
	 */
	public Map<Integer, JMSTopoDart> getNeighbourhoodUpTo(
			Collection<Integer> excludedDims) {
		HashMap<Integer, JMSTopoDart> neighboursUpTo = 
				new HashMap<Integer, JMSTopoDart>();
		for(Integer dim : getIncidentDims()) {
			if(!excludedDims.contains(dim)) {
			  neighboursUpTo.put(dim, getNeighbour(dim));
			}
		}
		return neighboursUpTo;
	}
	
	
	/**
	 * A loop is an arc to a dart with this dart's ID; for example arcs {0→self, 2→dart 7} give
	 * {0}.
	 */
	public Set<Integer> getLoops() {
		HashSet<Integer> loops = new HashSet<Integer>();
		for(Integer dim : getIncidentDims()) {
			if(getNeighbour(dim).getID() == ID) {
		  		loops.add(dim);
			}
		}
		return loops;
	}
	
	
	/**
	 * Same as getLoops, but labels in excludedDims are skipped even when they are loops.
	 */
	public Set<Integer> getLoopsUpTo(Collection<Integer> excludedDims) {
		HashSet<Integer> loops = new HashSet<Integer>();
		for(Integer dim : getIncidentDims()) {
			if(getNeighbour(dim).getID() == ID && !excludedDims.contains(dim)) {
		  		loops.add(dim);
			}
		}
		return loops;
	}
	
	public Map<Integer, JMSTopoDart> getNeighbourhoodUpToLoops() {
		HashMap<Integer, JMSTopoDart> neighboursUpTo = new HashMap<Integer, JMSTopoDart>();
		for(Integer dim : getIncidentDims()) {
			if(getNeighbour(dim).getID() != ID) {
		  		neighboursUpTo.put(dim, getNeighbour(dim));
			}
		}
		return neighboursUpTo;
	}
	
	/**
	 * Returns the neighbourhood of this dart only up to the loop labelled by maxDim,
	 * if it exists. If it does not exist, this method returns the neighbourhood of the dart.
	 */
	public Map<Integer, JMSTopoDart> getNeighbourhoodUpToOpenedMaxDim() {
		// Example with maxDim 3: arcs {0→self, 3→self} give {0→self}, while an arc 3→dart 4 is
		// kept because only a maxDim arc back to this ID is dropped.
		HashMap<Integer, JMSTopoDart> neighboursUpTo = new HashMap<Integer, JMSTopoDart>();
		for(Integer dim : getIncidentDims()) {
			if(!(dim == getGraph().getMaxDim() && getNeighbour(dim).getID() == ID)) {
		  		neighboursUpTo.put(dim, getNeighbour(dim));
			}
		}
		return neighboursUpTo;
	}
	
	

}
