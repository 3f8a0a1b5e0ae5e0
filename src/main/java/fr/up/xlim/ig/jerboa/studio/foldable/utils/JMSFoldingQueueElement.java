package fr.up.xlim.ig.jerboa.studio.foldable.utils;

import fr.up.xlim.ig.jerboa.studio.foldable.JMSRuleNode;

import java.util.Objects;

/**
 * A rule node and a dimension along which the folding still has to extend it. Equal on (node, dim).
 */
public class JMSFoldingQueueElement {

	private JMSRuleNode node;
	private int dim;

	public JMSFoldingQueueElement(JMSRuleNode node, int dim) {
		this.node = node;
		this.dim = dim;
	}

	public JMSRuleNode getNode() {
		return node;
	}

	public int getDim() {
		return dim;
	}

	@Override
	public int hashCode() {
		return Objects.hash(node, dim);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof JMSFoldingQueueElement))
			return false;
		JMSFoldingQueueElement other = (JMSFoldingQueueElement) obj;
		return dim == other.dim && Objects.equals(node, other.node);
	}

}
