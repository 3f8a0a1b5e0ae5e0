/*
 * Marks a topological dart as lying in the left or right graph.
 */
package fr.up.xlim.ig.jerboa.studio.graph;

public enum JMSSideMark {
	Left,Right;
}
