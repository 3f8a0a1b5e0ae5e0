package fr.up.xlim.ig.jerboa.studio.foldable.managers;

import fr.up.xlim.ig.jerboa.studio.foldable.JMSBuildOrbitAsMapping;
import fr.up.xlim.ig.jerboa.studio.foldable.JMSFoldGraph;
import fr.up.xlim.ig.jerboa.studio.foldable.JMSFoldSeed;
import fr.up.xlim.ig.jerboa.studio.foldable.JMSRuleGraph;
import fr.up.xlim.ig.jerboa.studio.foldable.JMSRuleNode;
import fr.up.xlim.ig.jerboa.studio.foldable.utils.ConnectivityException;
import fr.up.xlim.ig.jerboa.studio.foldable.utils.JMSFoldingQueueElement;
import fr.up.xlim.ig.jerboa.studio.graph.JMSTopoDart;
import fr.up.xlim.ig.jerboa.studio.tools.JerboaInferRuleParameters;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import up.jerboa.core.JerboaOrbit;

/**
 * State of one folding of the fold graph from a seed (a dart and an orbit): the rule graph built so
 * far, which rule node holds each dart of the fold graph, and the work queue.
 */
public class JMSFoldingManager {

	private JMSFoldGraph foldGraph;
	private JerboaInferRuleParameters params;
	private JMSRuleGraph ruleGraph;
	private JMSFoldSeed seed;
	private Map<JMSTopoDart, JMSRuleNode> dartToNode;
	private JMSQueueManager queueManager;
	private int nextNodeID;

	public JMSFoldingManager(JMSFoldGraph foldGraph, JMSTopoDart dart, JerboaOrbit orbit, String ruleName,
			JerboaInferRuleParameters params) {
		this.foldGraph = foldGraph;
		this.params = params;
		this.ruleGraph = new JMSRuleGraph(ruleName, foldGraph.getMaxDim());
		this.seed = new JMSFoldSeed(ruleGraph, 0, dart, orbit);
		this.nextNodeID = 1;
		this.dartToNode = new HashMap<JMSTopoDart, JMSRuleNode>();
		this.queueManager = new JMSQueueManager(this);
	}

	public JMSFoldSeed getSeed() {
		return seed;
	}

	public JMSRuleGraph getRuleGraph() {
		return ruleGraph;
	}

	public void addSeedAsANode() {
		addNode(seed);
	}

	public boolean initQueue(JMSFoldSeed seed) {
		return queueManager.initQueue(seed);
	}

	public boolean isQueueEmpty() {
		return queueManager.isQueueEmpty();
	}

	public JMSFoldingQueueElement popQueue() {
		return queueManager.popQueue();
	}

	public boolean updateQueue(JMSRuleNode node) {
		return queueManager.updateQueue(node);
	}

	/**
	 * The node one arc away from the element's node along the element's dimension: its assoc dart
	 * and every seed equivalent move along that arc. Its label maps the seed orbit onto its own
	 * dimensions. It is not in the rule graph yet.
	 */
	public JMSRuleNode buildSupportNode(JMSFoldingQueueElement element) throws ConnectivityException {
		JMSRuleNode from = element.getNode();
		int dim = element.getDim();
		LinkedHashMap<JMSTopoDart, JMSTopoDart> equivalents = new LinkedHashMap<JMSTopoDart, JMSTopoDart>();
		for (JMSTopoDart seedDart : seed.getOrbitDarts())
			equivalents.put(seedDart, step(from.getSeedEquivalent(seedDart), dim));
		JMSRuleNode node = new JMSRuleNode(ruleGraph, nextNodeID++, step(from.getAssocDart(), dim), equivalents);
		node.setOrbit(new JMSBuildOrbitAsMapping(node, params).buildOrbitAsSeedMapping(seed));
		return node;
	}

	private JMSTopoDart step(JMSTopoDart dart, int dim) throws ConnectivityException {
		JMSTopoDart next = dart.getNeighbour(dim);
		if (next == null)
			throw new ConnectivityException("Dart " + dart.getID() + " has no arc at dimension " + dim + ".");
		return next;
	}

	/** Adds node to the rule graph with its loops, and its arc to the element's node. */
	public void addNodeToGraph(JMSRuleNode node, JMSFoldingQueueElement element) {
		addNode(node);
		ruleGraph.addArc(node, element.getNode(), element.getDim());
	}

	/**
	 * Puts node in the rule graph, maps its darts to it, and gives it a loop at every dimension
	 * outside its label where each of its darts is its own neighbour.
	 */
	private void addNode(JMSRuleNode node) {
		ruleGraph.addDart(node);
		for (JMSTopoDart dart : node.getOrbitDarts())
			dartToNode.put(dart, node);
		for (int dim : ruleGraph.getDims()) {
			if (node.orbitDimsContains(dim))
				continue;
			boolean loop = true;
			for (JMSTopoDart dart : node.getOrbitDarts())
				loop = loop && dart.isLoop(dim);
			if (loop)
				ruleGraph.addArc(node, node, dim);
		}
	}

	/** The rule node holding dart, or null. */
	public JMSRuleNode nodeFromDart(JMSTopoDart dart) {
		return dartToNode.get(dart);
	}

	public boolean hasNode(JMSTopoDart dart) {
		return dartToNode.containsKey(dart);
	}

	/** True when every dart of the fold graph is held by a rule node. */
	public boolean areAllDartSeen() {
		return dartToNode.keySet().containsAll(foldGraph.getDarts());
	}

}
