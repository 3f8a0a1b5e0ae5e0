package fr.up.xlim.ig.jerboa.studio.graph.extractors;

import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayDart;
import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayGraph;
import fr.up.xlim.ig.jerboa.studio.graph.display.JMSFruchtermanReingold;
import fr.up.xlim.ig.jerboa.studio.graph.display.JMSRandomDisplay;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEArc;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEGraph;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.HashMap;
import java.util.Map;

/**
 * Lays out the nodes of a rule, each side on its own: one display graph per side, built on the
 * side's nodes and arcs; the positions are written back to the nodes.
 */
public class JMSDisplayExtractor {

	private JMSDisplayGraph left;
	private JMSDisplayGraph right;

	public JMSDisplayExtractor(JMERuleAtomic rule) {
		this.left = buildGraph(rule.getLeft());
		this.right = buildGraph(rule.getRight());
	}

	private static JMSDisplayGraph buildGraph(JMEGraph side) {
		JMSDisplayGraph graph = new JMSDisplayGraph();
		Map<JMENode, JMSDisplayDart> darts = new HashMap<JMENode, JMSDisplayDart>();
		for (JMENode node : side.getNodes())
			darts.put(node, new JMSDisplayDart(graph, node));
		for (JMEArc arc : side.getArcs())
			graph.addArc(darts.get(arc.getSource()), darts.get(arc.getDestination()), arc.getDimension());
		return graph;
	}

	/** Scatters the nodes of each side at random. */
	public void randomDisplay() {
		new JMSRandomDisplay(left).computeDisplay();
		new JMSRandomDisplay(right).computeDisplay();
	}

	/** Force-directed layout of each side, from the current positions (an empty side is skipped). */
	public void fixDisplay() {
		for (JMSDisplayGraph graph : new JMSDisplayGraph[] { left, right }) {
			if (!graph.noDart())
				new JMSFruchtermanReingold(graph).computeDisplay();
		}
	}

}
