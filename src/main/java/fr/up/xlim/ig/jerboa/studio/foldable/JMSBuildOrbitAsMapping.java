/*
 * Builds a JerboaOrbit for a fold seed by pairing each of the seed's orbit dimensions with a
 * neighbour dimension of the rule node's associated dart. buildNeighborhood picks the
 * neighbourhood variant from the inference parameters. buildOrbitAsSeedMapping then pairs
 * dimensions greedily, trying the identity pairing first and otherwise the first free dimension
 * that checkMapping accepts. A seed dimension that finds no partner is left out of the map passed
 * to the orbit.
 */
package fr.up.xlim.ig.jerboa.studio.foldable;

import fr.up.xlim.ig.jerboa.studio.graph.JMSTopoDart;
import fr.up.xlim.ig.jerboa.studio.tools.JerboaInferRuleParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import up.jerboa.core.JerboaOrbit;

public class JMSBuildOrbitAsMapping {

	private JMSRuleNode ruleNode;
	private JerboaInferRuleParameters inferParams;

	public JMSBuildOrbitAsMapping(JMSRuleNode ruleNode, JerboaInferRuleParameters inferParams) {
		this.ruleNode = ruleNode;
		this.inferParams = inferParams;
	}

	private Map<Integer, JMSTopoDart> buildNeighborhood() {
		Map<Integer, JMSTopoDart> neighbourhood = null;
		if (inferParams.getExcludeLoops())
			neighbourhood = this.ruleNode.getAssocDart().getNeighbourhoodUpToLoops();
		else if (inferParams.getOpenMaxDim())
			neighbourhood = this.ruleNode.getAssocDart().getNeighbourhoodUpToOpenedMaxDim();
		else
			neighbourhood = this.ruleNode.getAssocDart().getNeighbourhood();
		// Key -1 is dropped so it can never be offered as a mapping target.
		neighbourhood.remove(-1);
		return neighbourhood;
	}

	public JerboaOrbit buildOrbitAsSeedMapping(JMSFoldSeed seed) {
		Map<Integer, JMSTopoDart> neighbourhood = buildNeighborhood();
		Set<Integer> seedOrbitDims = seed.getOrbitDims();
		HashMap<Integer, Integer> dimensionMap = new HashMap<>();

		// Direct mode is driven by the seed's dimensions, so each one is tried in turn; the other
		// branch is driven by the dart's neighbourhood dimensions instead.
		if (inferParams.getDirectMapping()) {
			for (int seedOrbitDim : seed.getOrbitDims()) {
				// Check if seed dim is bijective to dart dim. If it is, add it right away
				if (neighbourhood.containsKey(seedOrbitDim) && !dimensionMap.containsValue(seedOrbitDim)) {
					if (checkMapping(seedOrbitDim, seedOrbitDim, seed, neighbourhood)) {
						dimensionMap.put(seedOrbitDim, seedOrbitDim);
						continue;
					}
				}
				// The bijection has failed, try other dims
				for (int mappingToDim : neighbourhood.keySet()) {
					// Skipping targets already used keeps the map one-to-one, so no two seed
					// dimensions share a dart dimension.
					if (dimensionMap.containsValue(mappingToDim) || dimensionMap.containsKey(seedOrbitDim))
						continue;
					if (checkMapping(seedOrbitDim, mappingToDim, seed, neighbourhood)) {
						dimensionMap.put(seedOrbitDim, mappingToDim);
						break;
					}
				}
			}
		} else {
			for (int mappingToDim : neighbourhood.keySet()) {
				// Check if dart's dim is bijective to seed's dim. If it is, add it right away
				if (seedOrbitDims.contains(mappingToDim) && !dimensionMap.containsKey(mappingToDim)) {
					if (checkMapping(mappingToDim, mappingToDim, seed, neighbourhood)) {
						dimensionMap.put(mappingToDim, mappingToDim);
						continue;
					}
				}
				// The bijection has failed, try the other dims
				for (int seedOrbitDim : seedOrbitDims) {
					if (dimensionMap.containsValue(mappingToDim) || dimensionMap.containsKey(seedOrbitDim))
						continue;
					if (checkMapping(seedOrbitDim, mappingToDim, seed, neighbourhood)) {
						dimensionMap.put(seedOrbitDim, mappingToDim);
						break;
					}
				}
			}
		}
		return new JerboaOrbit(seed.getOrbit(), dimensionMap);
	}

	private boolean checkMapping(int sourceDim, int targetDim, JMSFoldSeed seed,
			Map<Integer, JMSTopoDart> neighbourhood) {
		// Each seed dart's sourceDim neighbour, mapped to its seed equivalent, must equal the
		// targetDim neighbour of that dart's own seed equivalent. One mismatch rejects the pair,
		// and an empty dart set accepts it.
		for (JMSTopoDart seedDart : seed.getOrbitDarts()) {
			if (!ruleNode.getSeedEquivalent(seedDart.getNeighbour(sourceDim)).equals(
					ruleNode.getSeedEquivalent(seedDart).getNeighbour(targetDim)))
				return false;
		}
		return true;
	}

}
