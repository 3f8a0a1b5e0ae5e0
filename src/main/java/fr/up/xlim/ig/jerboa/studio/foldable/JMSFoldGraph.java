package fr.up.xlim.ig.jerboa.studio.foldable;

import fr.up.xlim.ig.jerboa.studio.foldable.managers.JMSFoldingManager;
import fr.up.xlim.ig.jerboa.studio.foldable.utils.ConnectivityException;
import fr.up.xlim.ig.jerboa.studio.foldable.utils.JMSFoldingQueueElement;
import fr.up.xlim.ig.jerboa.studio.graph.JMSTopoDart;
import fr.up.xlim.ig.jerboa.studio.graph.JMSTopoGraph;
import fr.up.xlim.ig.jerboa.studio.graph.extractors.JMSAtomicRuleExtractor;
import fr.up.xlim.ig.jerboa.studio.graph.extractors.JMSDisplayExtractor;
import fr.up.xlim.ig.jerboa.studio.tools.JerboaInferRuleParameters;
import fr.up.xlim.ig.jerboa.studio.tools.orbitGenerator.JerboaOrbitGenerator;
import fr.up.xlim.ig.jerboa.studio.utils.HashCollectionsAuxFunctions;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEModeler;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import up.jerboa.core.JerboaOrbit;

public class JMSFoldGraph extends JMSTopoGraph {

	private boolean isRule;
	private JerboaInferRuleParameters inferRuleParameters;

	/**
	 * Starts with minimum dimension 0; setAsFoldRule later lowers it to -1.
	 */
	public JMSFoldGraph(int maxDim, JerboaInferRuleParameters params) {
		super(0, maxDim);
		this.isRule = false;
		this.inferRuleParameters = params;
	}

	/** Verifie que le graphe est bien construit et pret a etre utilise. */
	public boolean sanityCheck() {
		// Only dimensions 0 to maxDim-1 must be bound; dimension maxDim may stay free.
		for (JMSTopoDart n : getDarts()) {
			for (int i = 0; i < maxDim; i++) {
				if (n.isFree(i))
					return false;
			}
		}
		return true;
	}

	/** Marks the graph as a fold rule and returns the next available node ID plus one. */
	public int setAsFoldRule() {
		this.minDim = -1;
		this.isRule = true;
		return this.nextAvailableNodeID + 1;
	}

	/**
	 * Before the graph is marked as a rule, every dart counts as a left dart.
	 */
	public Collection<Integer> getLeftDartIDs() {
		if (!this.isRule) {
			return this.getDartIDs();
		} else
			return this.getDartIDs().stream().filter(ID -> this.getDart(ID).isInLeftGraph())
					.collect(Collectors.toSet());
	}

	public boolean lhsEmpty() {
		return getLeftDartIDs().isEmpty();
	}

	/**
	 * Renvoie true si chaque brin de la graine est incident a toutes les dimensions de l'orbite, et si ces dimensions
	 * ne sont pas uniquement des boucles lorsque les parametres l'interdisent.
	 */
	private boolean checkSeedImplicitDims(JMSFoldSeed seed) {
		// check becomes true once one dart is not a loop on dimension i. A dimension looped on
		// every dart is rejected when loops are excluded, or when it is maxDim and maxDim is open.
		for (int i : seed.getOrbitDims()) {
			boolean check = false;
			for (JMSTopoDart n : seed.getOrbitDarts()) {
				Set<Integer> incidentDims = n.getIncidentDims();
				// Any orbit dart lacking an orbit dimension rejects the seed at once.
				if (!incidentDims.contains(i))
					return false;
				else {
					check = check || !n.isLoop(i);
				}
			}

			if (this.inferRuleParameters.getExcludeLoops() && !check)
				return false;
			if (i == getMaxDim() && this.inferRuleParameters.getOpenMaxDim() && !check)
				return false;

		}

		return true;
	}

	/**
	 * Renvoie true si la voisinage au dela des implicites explique par les implicites est bien present (ie le graphe
	 * possede bien les voisins annonces).
	 */
	private boolean checkExplicitArcs(JMSRuleNode other) {

		// returns:
		// true if no contradictions (explicit loops / no loops cross liong darts)
		// false if contradiction

		// check loops
		// build lopp set
		HashMap<Integer, Set<Integer>> hslp = new HashMap<Integer, Set<Integer>>();
		HashMap<Integer, Set<Integer>> hsarc = new HashMap<Integer, Set<Integer>>();
		if (!buildExplicitIncidenceSets(other, hslp, hsarc))
			return false;
		// Check if all all darts have same loops such that
		// grouped dart have same loop structure
		if (!compareIncidence(other, hslp))
			return false;
		if (!compareIncidence(other, hsarc))
			return false;

		return true;
	}

	private boolean buildExplicitIncidenceSets(JMSRuleNode other, HashMap<Integer, Set<Integer>> hslp,
			HashMap<Integer, Set<Integer>> hsarc) {
		// which darts have loops?
		Set<JMSTopoDart> otherDarts = other.getOrbitDarts();

		for (JMSTopoDart currDart : otherDarts) {
			Set<Integer> incidentDims = currDart.getIncidentDims();
			for (int dim : incidentDims) {
				// Orbit dimensions are implicit to the node; only the other dimensions are sorted
				// into loops and outgoing arcs.
				if (other.orbitDimsContains(dim))
					continue; // only check exceptions not implicit
				JMSTopoDart tmpdart = currDart.getNeighbour(dim);
				// A non-orbit arc that leads to another dart of the same node contradicts the
				// orbit and rejects the node.
				if (currDart.equals(tmpdart))
					HashCollectionsAuxFunctions.addToSetMap(hslp, currDart.getID(), dim); // loop
				else if (otherDarts.contains(tmpdart))
					return false;
				else
					HashCollectionsAuxFunctions.addToSetMap(hsarc, currDart.getID(), dim);
			}
		}
		return true;
	}

	private boolean compareIncidence(JMSRuleNode other, HashMap<Integer, Set<Integer>> incidenceMap) {
		// No dart with this kind of incidence is consistent.
		if (incidenceMap.keySet().size() == 0) // no incidence
			return true;
		// Some darts have entries and others have none, so the darts differ.
		if (incidenceMap.keySet().size() != other.size()) // missing incidence
			return false;

		// Any entry can serve as the reference because all entries must be equal.
		Set<Integer> refSet = incidenceMap.values().iterator().next();

		for (int dartID : incidenceMap.keySet()) {
			Set<Integer> dartIncidence = incidenceMap.get(dartID);

			if (!dartIncidence.equals(refSet))
				return false;
		}
		return true;
	}

	/**
	 * Seed checks run before the seed is added. Each popped node is checked before it is added,
	 * and the first inconsistency aborts the whole folding with false.
	 */
	private boolean tryFolding(JMSFoldingManager data) throws ConnectivityException {

		final JMSFoldSeed seed = data.getSeed();

		// check that implicit dims are compatible
		if (!checkSeedImplicitDims(seed))
			return false;

		// check that explicit dims are compatible
		if (!checkExplicitArcs(seed))
			return false;

		// add seed if compatible
		data.addSeedAsANode();
		if (!data.initQueue(seed))
			return false;

		while (!data.isQueueEmpty()) {
			// get new node to work on
			JMSFoldingQueueElement nodej = data.popQueue();

			// build node to compare
			JMSRuleNode nodeToCheck = data.buildSupportNode(nodej);

			// check that explicit dims are compatible
			if (!checkExplicitArcs(nodeToCheck))
				return false;

			// add compatible node to rule
			data.addNodeToGraph(nodeToCheck, nodej);

			if (!data.updateQueue(nodeToCheck)) // theres inconsistencies
				return false;
		} // while dartQueue not empty

		// the folding graph is built
		if (!data.areAllDartSeen()) {
			System.err.println("The folding graph has not been completely traverse.");
			System.err.println(data.getSeed());
		}
		return true;
	}

	private void buildCreateRule(JMERuleAtomic editorRule) {
		HashMap<JMSTopoDart, JMENode> hmnodes = new HashMap<>();
		// All nodes are created first so that every arc below finds both ends in hmnodes.
		for (JMSTopoDart n : this.getDarts()) {
			JMENode nn = editorRule.getRight().creatNode(0, 0);
			hmnodes.put(n, nn);
		}

		for (JMSTopoDart n : this.getDarts()) {
			Set<Integer> incidentDims = n.getIncidentDims();
			for (int dim : incidentDims) {
				JMSTopoDart tmpn = n.getNeighbour(dim);
				// Each arc is created once, from the lower-ID end. A neighbour with the same ID is
				// a loop.
				if (n.getID() < tmpn.getID())
					editorRule.getRight().creatArc(hmnodes.get(n), hmnodes.get(tmpn), dim);
				else if (n.getID() == tmpn.getID())
					editorRule.getRight().creatLoop(hmnodes.get(n), dim);
			}
		}
	}

	/** Trouve tous les motifs du graphe et ajoute les regles correspondantes a rules */
	public void buildFoldings(JMEModeler moded, String prefix, String category, ArrayList<JMERuleAtomic> rules)
			throws ConnectivityException {
		final long startTime = System.nanoTime();
		// A graph with no dart gives no rule. A graph with darts but no left dart gives a single
		// creation rule.
		if (this.noDart()) {
			System.err.println("Empty LHS and RHS, no rule can be infered.");
			return;
		} else if (this.lhsEmpty()) {
			System.err.println("Empty LHS, building a creation rule.");
			creationRule(moded, prefix, category, rules);
			return;
		}
		ArrayList<JMSRuleGraph> foldedRepr = new ArrayList<>();
		HashMap<Integer, Set<JerboaOrbit>> hasARule = new HashMap<>();

		// A given inference orbit restricts the search to that orbit. Otherwise every orbit the
		// generator yields for maxDim is tried on each left dart.
		if (this.inferRuleParameters.hasInferenceOrbit()) {
			JerboaOrbit specificOrbit = this.inferRuleParameters.convertInferenceOrbit();
			for (int id : this.getLeftDartIDs()) {
				tryOrbit(prefix, foldedRepr, hasARule, id, specificOrbit);
			}
		} else {
			for (int id : this.getLeftDartIDs()) {
				for (final JerboaOrbit orbit : new JerboaOrbitGenerator(this.maxDim)) {
					tryOrbit(prefix, foldedRepr, hasARule, id, orbit);
				}
			}
		}

		final long endTime = System.nanoTime();
		// Converts nanoseconds to milliseconds with truncation: 2_500_000 ns prints 2ms.
		System.out.println("Infered all folded representations for " + category + " in "
				+ ((endTime - startTime) / 1_000_000) + "ms.");

		exportFoldedGraphsToRules(moded, category, rules, foldedRepr);
	}

	private void creationRule(JMEModeler moded, String prefix, String category, ArrayList<JMERuleAtomic> rules) {
		final long startTime = System.nanoTime();
		String ruleName = prefix + "CreatRule";
		JMERuleAtomic rule = new JMERuleAtomic(moded, ruleName);
		rule.setCategory(category);
		buildCreateRule(rule);
		rules.add(rule);
		final long endTime = System.nanoTime();
		System.out.println(
				"Built creation rule for " + category + " in " + ((endTime - startTime) / 1_000_000) + "ms.");
	}

	/**
	 * Skips a (dart, orbit) pair already covered by an earlier full orbit node.
	 */
	private void tryOrbit(String prefix, ArrayList<JMSRuleGraph> foldedRepr,
			HashMap<Integer, Set<JerboaOrbit>> hasARule, int id, JerboaOrbit orbit) throws ConnectivityException {
		// check if orbit already found a fold mapping
		if (!HashCollectionsAuxFunctions.containsSetMap(hasARule, id, orbit)) {
			// process the potential fold mapping
			String ruleName = prefix + "Dart" + id + "Orbit" + orbit.javaCompliantString();
			JMSFoldingManager data = new JMSFoldingManager(this, this.getDart(id), orbit, ruleName,
					this.inferRuleParameters);
			if (tryFolding(data))
				addIfNotIsomorphic(foldedRepr, data);
			// Marking runs even when folding failed, using whatever rule graph the manager holds.
			markEquivalentSeeds(hasARule, data);
		} // id, orbit has already a rule
	}

	/**
	 * On the first isomorphic match the earlier representation is kept. The check is linear in the
	 * number already kept.
	 */
	private void addIfNotIsomorphic(ArrayList<JMSRuleGraph> foldedRepr, JMSFoldingManager data) {
		boolean toAdd = true;
		JMSRuleGraph foldedRule = data.getRuleGraph();
		for (JMSRuleGraph folding : foldedRepr) {
			if (folding.isIsomorphic(foldedRule)) {
				toAdd = false;
				break;
			}
		}
		if (toAdd)
			foldedRepr.add(foldedRule);
	}

	private void markEquivalentSeeds(HashMap<Integer, Set<JerboaOrbit>> hasARule, JMSFoldingManager data) {
		for (JMSRuleNode jrn : data.getRuleGraph().getDarts()) {
			Collection<Integer> orbitDartIDs = jrn.getOrbitDartIDs();
			// Only full orbit nodes of the left graph mark their darts, so the same orbit is not
			// tried again on those darts.
			if (jrn.isOrbitFull() && jrn.isInLeftGraph()) {
				for (int orbitDartID : orbitDartIDs) {
					hasARule.computeIfAbsent(orbitDartID, k -> new HashSet<>()).add(jrn.getOrbit());
				}
			}
		}
	}

	private void exportFoldedGraphsToRules(JMEModeler moded, String category, ArrayList<JMERuleAtomic> rules,
			ArrayList<JMSRuleGraph> foldedRepr) {
		for (JMSRuleGraph frg : foldedRepr) {
			JMERuleAtomic rule = JMSAtomicRuleExtractor.buildJMERuleFromFoldedGraph(moded, category, frg);
			JMSDisplayExtractor display = new JMSDisplayExtractor(rule);
			// Positions are always randomised first; fixDisplay runs on top only when display is
			// requested.
			display.randomDisplay();
			if (this.inferRuleParameters.getDisplay())
				display.fixDisplay();
			rules.add(rule);
		}
	}

}
