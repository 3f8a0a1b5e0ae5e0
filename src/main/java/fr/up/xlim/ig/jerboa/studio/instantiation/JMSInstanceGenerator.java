/*
 * Grows a random example of a rule's hook orbit inside a G-map, then rewrites that example into
 * the rule's left-hand pattern by applying an auxiliary rule. inferInstance resets the table of
 * pending arcs and reads the orbit from the rule's first hook. It then grows darts from node 0
 * with random arcs until a size hint is reached or nothing is left to link, repairing broken (i,j)
 * cycles after each arc. The nonExtended map is the state shared by addNode, addArc and canExtend.
 */
package fr.up.xlim.ig.jerboa.studio.instantiation;

import fr.up.xlim.ig.jerboa.studio.generator.GMapGeneratorStrategy;
import fr.up.xlim.ig.jerboa.studio.tools.JerboaInferRuleGenerator;
import fr.up.xlim.ig.jerboa.studio.utils.HashCollectionsAuxFunctions;
import fr.up.xlim.ig.jerboa.utils.JerboaRuleGeneratedImpl;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENodeKind;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.rule.JerboaInputHooksAtomic;
import up.jerboa.exception.JerboaException;

public class JMSInstanceGenerator {
	
	private JerboaGMap gmap;
	/**
	 * For each dart, the orbit dimensions this generator has not yet linked; random growth picks
	 * only from its keys.
	 */
	private HashMap<JerboaDart, Set<Integer>> nonExtended;
	private JMERuleAtomic rule;
	private JerboaOrbit instantiationOrbit;
	private GMapGeneratorStrategy strategy;
	private JerboaInferRuleGenerator rulegenerator;
	
	public JMSInstanceGenerator(JerboaInferRuleGenerator rulegenerator, JerboaGMap gmap, JMERuleAtomic rule, GMapGeneratorStrategy strategy) {
		this.rulegenerator = rulegenerator;
		this.gmap = gmap;
		this.rule = rule;
		this.strategy = strategy;
	}
	
	private void setInstantiationOrbit() {
		this.instantiationOrbit = rule.getHooks().get(0).getOrbit();
	}
	
	private void resetInstantiation() {
		this.nonExtended = new HashMap<JerboaDart, Set<Integer>>();
	}
	
	/**
	 * Every dart created here is registered with the full orbit, so it can later be chosen for
	 * extension.
	 */
	private JerboaDart addNode() {
		JerboaDart newDart = this.gmap.addNode();
		this.nonExtended.put(newDart, Arrays.stream(this.instantiationOrbit.tab()).boxed().collect(Collectors.toSet()));  // This dart as no arcs, it needs all kinds of arcs
		return newDart;
	}
	
	/**
	 * Removes the dimension from both darts' pending sets so neither is picked again for that
	 * dimension.
	 */
	private void addArc(JerboaDart dart, JerboaDart newDart, int dimToExtend) {
		dart.setAlpha(dimToExtend, newDart);
		HashCollectionsAuxFunctions.removeFromSetMap(this.nonExtended, dart, dimToExtend);
		HashCollectionsAuxFunctions.removeFromSetMap(this.nonExtended, newDart, dimToExtend);
	}

	/**
	 * True while the G-map holds fewer than size darts and some dart still has a key in
	 * nonExtended. The repair loop in instantiateHook never consults it, so the final size can
	 * exceed the hint.
	 */
	private boolean canExtend(int size) {
		if (this.gmap.size() < size && !this.nonExtended.keySet().isEmpty()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The order matters: resetInstantiation and setInstantiationOrbit must run before
	 * instantiateHook, because addNode reads both nonExtended and instantiationOrbit.
	 */
	public void inferInstance() {
		resetInstantiation();
		setInstantiationOrbit();
		
		// The strategy's hint is the dart count that canExtend compares against.
		int size = this.strategy.getHookSizeHint();
		instantiateHook(size);
		
		JMERuleAtomic auxRule = new JMERuleAtomic(this.rule.getModeler(), "auxInstance" + this.rule.getName());
		auxRule.setUpdateExprs(false);
		auxRule.setCategory("aux");
		// The left side is a single hook node carrying the orbit, with a loop on every dimension
		// from 0 up to the G-map dimension that is outside the orbit; e.g. orbit <0,1> in
		// dimension 3 gives loops on 2 and 3.
		JMENode hookNode = auxRule.getLeft().creatNode(0, 0);
		hookNode.setOrbit(this.instantiationOrbit);
		for (int dim = 0; dim <= this.gmap.getDimension(); dim++) {
			if (!this.instantiationOrbit.contains(dim)) {
				auxRule.getLeft().creatLoop(hookNode, dim);
			}
		}
		hookNode.setKind(JMENodeKind.HOOK);
		// The right side is the original rule's left pattern, so applying auxRule turns the
		// generated orbit into that pattern.
		auxRule.setRight(this.rule.getLeft());
		
		JerboaRuleGeneratedImpl ruleop = this.rulegenerator.convertToView(auxRule);
		
		try {
			// The hook is node 0, the first dart instantiateHook created. On failure the generated
			// orbit stays in gmap and the failure is thrown to the caller.
			ruleop.apply(this.gmap, new JerboaInputHooksAtomic(Arrays.asList(gmap.getNode(0))));
		} catch (JerboaException e) {
			// The JerboaException is kept as the cause so the rule engine's reason stays visible.
			throw new IllegalStateException(auxRule.getName() + " does not apply to the generated instance", e);
		}
		
	}
	
	private void instantiateHook(int size) {
		addNode();  // At this point it creates the node index 0 of the gmap
		while (canExtend(size)) {
			// A random dart that has a pending dimension is picked, along with one of those
			// dimensions, and is then joined to a fresh dart on that dimension.
			JerboaDart dart1 = HashCollectionsAuxFunctions.getRandomSetElement(this.nonExtended.keySet());
			int dimToExtend = HashCollectionsAuxFunctions.getRandomSetElement(this.nonExtended.get(dart1));
			JerboaDart newDart = addNode();  // dart2
			addArc(dart1, newDart, dimToExtend);
			// Each orbit dimension at least two away from dimToExtend yields one pair; e.g. orbit
			// <0,1,2,3> with dimToExtend 2 gives only (0,2).
			List<JMSCycleConstraint> newDartConstraints = JMSCycleConstraint.constraintsFromOrbit(this.instantiationOrbit, dimToExtend); // contraintes de cycle sur le nouveau brin
			// Failing cycles are handled first in, first out: add appends and pop takes the head.
			ArrayDeque<JMSCycleNeedFix> needFix = new ArrayDeque<JMSCycleNeedFix>();
			
			for (JMSCycleConstraint constraint: newDartConstraints) {
				if (!constraint.isVerifiedOnDart(newDart)) {
					JMSCycleNeedFix cycleToFix = new JMSCycleNeedFix(constraint, newDart, dimToExtend);
					needFix.add(cycleToFix);
				}
			}

			while (!needFix.isEmpty()) {
				JMSCycleNeedFix curr = needFix.pop();
				JMSCycleConstraint constraint = curr.getConstraint();
				JerboaDart previousDart = curr.getDart();
				// An earlier repair may already have closed this cycle, so it is rechecked before
				// any change.
				if (constraint.isVerifiedOnDart(previousDart))
					continue;
				
				int existsOnPreviousNode = curr.getDimToExtend();
				int missingOnPreviousNode = curr.getDimNotToExtend();
				
				JerboaDart closingCycle = null;
				
				// Reuse the neighbour on the missing dimension if there is one, otherwise create
				// and link it; the first test only reads, so exactly one branch runs.
				if (!previousDart.isFree(missingOnPreviousNode)) {
					closingCycle = previousDart.alpha(missingOnPreviousNode);
				}
				
				if (previousDart.isFree(missingOnPreviousNode)) {
					closingCycle = addNode();
					addArc(previousDart, closingCycle, missingOnPreviousNode);
				}

				// Walking the linked dimension and then the missing one from previousDart reaches
				// the dart facing closingCycle. The link added next completes the four-step walk
				// back to previousDart.
				JerboaDart oppositeDart = previousDart.alpha(existsOnPreviousNode).alpha(missingOnPreviousNode); 
				addArc(oppositeDart, closingCycle, existsOnPreviousNode);
				
				// The new link on closingCycle can break its own cycles, so those involving
				// existsOnPreviousNode are queued. The loop ends once no queued cycle fails.
				List<JMSCycleConstraint> closingCycleConstraintsFromOpposite = JMSCycleConstraint.constraintsFromOrbit(this.instantiationOrbit, existsOnPreviousNode);
				for (JMSCycleConstraint constraintFromOpposite: closingCycleConstraintsFromOpposite) {
					if (!constraintFromOpposite.isVerifiedOnDart(closingCycle)) {
						JMSCycleNeedFix cycleToFixFromOpposite = new JMSCycleNeedFix(constraintFromOpposite, closingCycle, existsOnPreviousNode);
						needFix.add(cycleToFixFromOpposite);
					}
				}
			}
			
		}
	}
	
	private void closeFaces() {
		Set<JerboaDart> seen = new HashSet<JerboaDart>();
		for (JerboaDart dart: this.gmap) {
			if (seen.contains(dart))
				continue;
			
		}
	}
	
	/**
	 * Prints the id, then for each dimension from 0 to the G-map dimension the neighbour's id,
	 * flagging deleted neighbours with D. E.g. dart 5 whose alphas all point to itself in
	 * dimension 1 gives NID(5)  { a0 -> 5 a1 -> 5}.
	 */
	public static String printDart(JerboaDart dart) {
		StringBuilder sb = new StringBuilder();
		sb.append("NID(").append(dart.getID()).append(") ");
		sb.append(" {");
		for (int i = 0; i <= dart.getOwner().getDimension(); i++) {
			sb.append(" a").append(i);
			if (dart.alpha(i).isDeleted())
				sb.append(" D");
			sb.append(" -> ").append(dart.alpha(i).getID());
		}
		sb.append("}");
		return sb.toString();
	}
	
	/**
	 * Lists every dart of the G-map, including any that existed before generation, with one
	 * printDart line each.
	 */
	public String printInferedInstance() {
		StringBuilder sb = new StringBuilder();
		sb.append("Infered instance :\n");
		for (JerboaDart dart: this.gmap) {
			sb.append(printDart(dart) + "\n");
		}
		return sb.toString();
	}
	
}
