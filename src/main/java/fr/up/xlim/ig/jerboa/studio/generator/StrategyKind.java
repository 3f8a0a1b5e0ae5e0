/*
 * Answer a strategy gives about generating a node inside an orbit.
 */
package fr.up.xlim.ig.jerboa.studio.generator;

public enum StrategyKind {
	MUST,
	MUSTNOT,
	OTHER;
}
