// Stand-in for the rule editor's modeler model (plain data, not the original editor).
package fr.up.xlim.sic.ig.jerboa.jme.model;

import fr.up.xlim.sic.ig.jerboa.jme.view.JMEElementView;

import java.util.ArrayList;
import java.util.List;

/**
 * The modeler being edited: its name, dimension, rules and the views showing it. Adding or removing
 * a rule marks it modified; update() makes every view reload.
 */
public class JMEModeler implements JMEElement {

	private String name;
	private int dimension;
	private boolean modified;
	private List<JMERule> rules = new ArrayList<>();
	private List<JMEElementView> views = new ArrayList<>();

	public JMEModeler(String name, int dimension) {
		this.name = name;
		this.dimension = dimension;
	}

	@Override
	public String getName() {
		return name;
	}

	public int getDimension() {
		return dimension;
	}

	public boolean isModified() {
		return modified;
	}

	/** The live rule list. */
	public List<JMERule> getInferedRules() {
		return rules;
	}

	public void addInferRule(JMERuleAtomic rule) {
		rules.add(rule);
		modified = true;
	}

	public void removeRule(JMERule rule) {
		rules.remove(rule);
		modified = true;
	}

	/** Reloads every registered view; a copy is walked, so a view may register or leave meanwhile. */
	public void update() {
		for (JMEElementView view : new ArrayList<>(views))
			view.reload();
	}

	public void addView(JMEElementView view) {
		if (!views.contains(view))
			views.add(view);
	}

	public void removeView(JMEElementView view) {
		views.remove(view);
	}
}
