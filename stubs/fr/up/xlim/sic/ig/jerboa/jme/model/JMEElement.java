// Stand-in for the rule editor's element model (plain data, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model;

/** Anything of the editor's model that has a name: modeler, rule, node. */
public interface JMEElement {

	String getName();
}
