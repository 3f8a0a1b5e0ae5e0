package fr.up.xlim.ig.jerboa.studio.tools;

import fr.up.xlim.ig.jerboa.studio.JerboaModelerStudio;
import fr.up.xlim.ig.jerboa.studio.JerboaStudio;
import fr.up.xlim.ig.jerboa.studio.foldable.JMSFoldGraph;
import fr.up.xlim.ig.jerboa.studio.foldable.utils.ConnectivityException;
import fr.up.xlim.ig.jerboa.studio.graph.JMSSideMark;
import fr.up.xlim.ig.jerboa.studio.graph.JMSTopoDart;
import fr.up.xlim.ig.jerboa.utils.JerboaRuleGeneratedImpl;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEModeler;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERule;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaGMapArray;
import up.jerboa.exception.JerboaGMapDuplicateException;

/**
 * Infers atomic rules from a left (before) and a right (after) pattern GMap, and turns editor rules
 * into rules the modeler can apply.
 */
public class JerboaInferRuleGenerator {

	private JerboaStudio studio;
	private JerboaInferRuleParameters parameters;
	private JerboaGMap leftPattern;
	private JerboaGMap rightPattern;

	/** The studio's modeler and editor may not exist yet: they are only read later. */
	public JerboaInferRuleGenerator(JerboaStudio studio) {
		this.studio = studio;
		this.parameters = new JerboaInferRuleParameters();
	}

	/** Keeps a copy of gmap (same dart IDs): the user goes on changing gmap. */
	public void setLeftPattern(JerboaGMap gmap) throws JerboaGMapDuplicateException {
		this.leftPattern = copy(gmap);
	}

	public void setRightPattern(JerboaGMap gmap) throws JerboaGMapDuplicateException {
		this.rightPattern = copy(gmap);
	}

	public void setLeftPatternRaw(JerboaGMap gmap) {
		this.leftPattern = gmap;
	}

	public void setRightPatternRaw(JerboaGMap gmap) {
		this.rightPattern = gmap;
	}

	private JerboaGMap copy(JerboaGMap gmap) throws JerboaGMapDuplicateException {
		JerboaGMap copy = new JerboaGMapArray(studio.getModeler());
		gmap.duplicateInGMap(copy);
		return copy;
	}

	public JerboaInferRuleParameters getParameters() {
		return parameters;
	}

	/** Adds a "Parameters" menu with one check box per switch to the editor's menu bar. */
	public void addParameters() {
		JMenu menu = new JMenu("Parameters");
		addSwitch(menu, "Exclude loops", parameters::getExcludeLoops, parameters::setExcludeLoops);
		addSwitch(menu, "Open max dimension", parameters::getOpenMaxDim, parameters::setOpenMaxDim);
		addSwitch(menu, "Direct mapping", parameters::getDirectMapping, parameters::setDirectMapping);
		addSwitch(menu, "Display (force-directed layout)", parameters::getDisplay, parameters::setDisplay);
		studio.getEditor().menuBar.add(menu);
	}

	private void addSwitch(JMenu menu, String text, Supplier<Boolean> getter, Consumer<Boolean> setter) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(text, getter.get());
		item.addActionListener(e -> setter.accept(item.isSelected()));
		menu.add(item);
	}

	/**
	 * Folds the left and right patterns into rules. The fold graph holds one dart per left dart (same
	 * ID) and per right dart (ID shifted past the left ones), linked by alpha0..alphaN (a free dart
	 * is its own neighbour), and -1 arcs from each left dart to the right dart it stays as: given by
	 * mapping (left ID -> right ID) or, when mapping is empty, the right dart of the same ID. A null
	 * pattern is an empty GMap, a null prefix or category is "".
	 */
	public List<JMERuleAtomic> inferAtomicRules(JMEModeler editorModeler, JerboaModelerStudio modeler, String prefix,
			String category, Map<Integer, Integer> mapping) {
		prefix = (prefix == null) ? "" : prefix;
		category = (category == null) ? "" : category;
		int dim = modeler.getDimension();
		JMSFoldGraph graph = new JMSFoldGraph(dim, parameters);

		addPattern(graph, leftPattern, JMSSideMark.Left, 0, dim);
		int offset = graph.setAsFoldRule();
		addPattern(graph, rightPattern, JMSSideMark.Right, offset, dim);

		if (leftPattern != null && rightPattern != null) {
			if (mapping == null || mapping.isEmpty()) {
				for (JerboaDart d : leftPattern)
					link(graph, d.getID(), d.getID() + offset);
			} else {
				for (Map.Entry<Integer, Integer> e : mapping.entrySet())
					link(graph, e.getKey(), e.getValue() + offset);
			}
		}

		ArrayList<JMERuleAtomic> rules = new ArrayList<JMERuleAtomic>();
		try {
			graph.buildFoldings(editorModeler, prefix, category, rules);
		} catch (ConnectivityException e) {
			e.printStackTrace();
		}
		return rules;
	}

	private static void addPattern(JMSFoldGraph graph, JerboaGMap gmap, JMSSideMark mark, int offset, int dim) {
		if (gmap == null)
			return;
		for (JerboaDart d : gmap)
			new JMSTopoDart(graph, d.getID() + offset, mark);
		for (JerboaDart d : gmap) {
			for (int i = 0; i <= dim; i++)
				graph.addArc(graph.getDart(d.getID() + offset), graph.getDart(d.alpha(i).getID() + offset), i);
		}
	}

	/** -1 arc between the left dart leftID and the fold dart rightID, when both exist. */
	private static void link(JMSFoldGraph graph, int leftID, int rightID) {
		JMSTopoDart l = graph.getDart(leftID);
		JMSTopoDart r = graph.getDart(rightID);
		if (l != null && r != null && l.isInLeftGraph() && r.isInRightGraph())
			graph.addArc(l, r, -1);
	}

	public JerboaRuleGeneratedImpl convertToView(JMERule rule) {
		return new JerboaRuleGeneratedImpl(studio.getModeler(), (JMERuleAtomic) rule);
	}

}
