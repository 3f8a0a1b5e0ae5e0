// Stand-in for the rule editor's node kinds (plain data, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model;

/** A rule node is plain, or a hook: a left node that takes one input dart. */
public enum JMENodeKind {
	SIMPLE, HOOK
}
