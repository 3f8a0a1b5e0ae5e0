package fr.up.xlim.ig.jerboa.studio.foldable.managers;

import fr.up.xlim.ig.jerboa.studio.foldable.JMSFoldSeed;
import fr.up.xlim.ig.jerboa.studio.foldable.JMSRuleNode;
import fr.up.xlim.ig.jerboa.studio.foldable.utils.JMSFoldingQueueElement;
import fr.up.xlim.ig.jerboa.studio.graph.JMSTopoDart;

import java.util.ArrayDeque;
import java.util.Set;

/**
 * Builds the worklist of (node, dimension) pairs for folding and links rule nodes whose darts turn
 * out to be neighbours.
 */
public class JMSQueueManager {

	private JMSFoldingManager foldingManager;
	private ArrayDeque<JMSFoldingQueueElement> queue;

	public JMSQueueManager(JMSFoldingManager foldingManager) {
		this.foldingManager = foldingManager;
		this.queue = new ArrayDeque<>();
	}

	public boolean isQueueEmpty() {
		return this.queue.isEmpty();
	}

	public JMSFoldingQueueElement popQueue() {
		// ArrayDeque.pop throws NoSuchElementException when empty, so check isQueueEmpty first.
		return this.queue.pop();
	}

	/**
	 * Queues one element per arc-extension dimension of the seed; always returns true.
	 */
	public boolean initQueue(final JMSFoldSeed seed) {
		Set<Integer> arcExtension = seed.dimsForArcExtension();

		for (int dim : arcExtension) {
			JMSFoldingQueueElement toAdd = new JMSFoldingQueueElement(seed, dim);
			this.queue.add(toAdd);
		}

		return true;
	}

	/**
	 * Returns false at the first dimension that fails a check; elements queued and arcs added for
	 * earlier dimensions stay in place.
	 */
	public boolean updateQueue(final JMSRuleNode node) {
		Set<Integer> arcExtension = node.dimsForArcExtension();

		for (int dim : arcExtension) {
			//creation of couple (element of the queue) from the previous one
			JMSFoldingQueueElement toAdd = new JMSFoldingQueueElement(node, dim);

			JMSTopoDart dartNeighbor = node.getAssocDart().getNeighbour(dim);
			JMSRuleNode mappedNode = this.foldingManager.nodeFromDart(dartNeighbor);

			//Si les voisins ne correspondent pas ou que il en manque alors on ne rajoute pas le couple
			if (!this.checkDartNeighbours(node, dim, mappedNode)) {
				return false;
			}

			//Si le noeud n'est pas encore mappé
			if (mappedNode == null) {
				//Ajout de la structure a la queue
				this.queue.add(toAdd);
			}
			else{
				// The mapped node's own associated dart must be exactly the neighbour dart, not
				// just another dart of its orbit.
				if (!mappedNode.getAssocDart().equals(dartNeighbor))
					return false;

				//sinon si on a eu deja créé le noeud correspondant on l'ajoute a la regle de folde s'il a le meme brin que le brin voisin
				//TODO: Ne pas supprimer l'element de pile mais le marquer/le positionner de sorte a ce qu'il ne soit plus traité immédiatement
				JMSFoldingQueueElement toRemove = new JMSFoldingQueueElement(mappedNode, dim);

				//actualisation de la queue
				this.queue.remove(toRemove);
				//actualisaiton du foldage de la regle
				this.foldingManager.getRuleGraph().addArc(node, mappedNode, dim);
			}
		}
		return true;
	}

	/**
	 * If mappedNode is null, no orbit dart may have a mapped neighbour along dim; otherwise every
	 * neighbour must map to mappedNode itself.
	 */
	private boolean checkDartNeighbours(final JMSRuleNode node, int dim, JMSRuleNode mappedNode) {
		for (JMSTopoDart dart : node.getOrbitDarts()) {
			JMSTopoDart neighbourDart = dart.getNeighbour(dim);

			if (mappedNode == null && this.foldingManager.hasNode(neighbourDart)) {
				return false;
			}

			if (mappedNode == null && !this.foldingManager.hasNode(neighbourDart)) {
				continue;
			}

			if (mappedNode != null && !this.foldingManager.hasNode(neighbourDart)) {
				return false;
			}

			JMSRuleNode neighbourNode = this.foldingManager.nodeFromDart(neighbourDart);
			if (!neighbourNode.equals(mappedNode)) {
				return false;
			}
		}
		return true;
	}
}
