// Stand-in for the topology kernel's JerboaRuleGenerated, the rule engine (small working replacement, not the original).
package up.jerboa.core.util;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaEmbeddingInfo;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaInputHooks;
import up.jerboa.core.JerboaModeler;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.JerboaRuleOperation;
import up.jerboa.core.JerboaRuleResult;
import up.jerboa.core.rule.JerboaRowPattern;
import up.jerboa.core.rule.JerboaRuleExpression;
import up.jerboa.core.rule.JerboaRuleNode;
import up.jerboa.exception.JerboaException;

/**
 * A rule given by its left and right graphs of orbit-labelled nodes, and the engine that applies it.
 *
 * Rows: the hooks' labels are walked in parallel from the hooked darts, breadth-first over the first
 * hook's orbit; each dart reached from the first hook gives one row, and step p of the walk follows,
 * for each node, the dimension at position p of its own label. A non-hook left node is reached in
 * each row through an explicit left arc. The match is checked, every expression is computed, then
 * the topology is rewritten and the computed values are spread over their embedding orbits.
 */
public abstract class JerboaRuleGenerated extends JerboaRuleOperation {

	protected List<JerboaRuleNode> left = new ArrayList<>();
	protected List<JerboaRuleNode> right = new ArrayList<>();
	protected List<JerboaRuleNode> hooks = new ArrayList<>();

	/** Left index of each hook. */
	private int[] hookIndex;
	/** Left index whose darts each right node keeps, -1 for a created node. */
	private int[] leftOfRight;
	/** Left nodes that some right node keeps; the others lose their darts. */
	private boolean[] leftKept;
	/** {node, fromNode, dim}: in every row, node's dart is fromNode's dart alpha dim. */
	private List<int[]> placement;
	/** Name of a left node that no hook reaches through explicit arcs, or null. */
	private String unreachable;
	/** {node, otherNode, dim}: explicit arcs of each side, each once (a loop has node == otherNode). */
	private List<int[]> leftArcs, rightArcs;
	/** {rightNode, expressionIndex} of every expression, in right node order. */
	private List<int[]> expressions;

	/** One computed value: the row and right node of the dart, the embedding ID, the value. */
	private record Value(int row, int node, int ebd, Object value) {
	}

	public JerboaRuleGenerated(JerboaModeler modeler, String name, String category) {
		super(modeler, name, category);
	}

	/** Left index whose darts right node rightIndex keeps, -1 for a created node. */
	public abstract int reverseAssoc(int rightIndex);

	public abstract int attachedNode(int rightIndex);

	/** Prepares the topological data of the rule; call once every node, hook and arc is declared. */
	protected void computeEfficientTopoStructure() {
		hookIndex = hooks.stream().mapToInt(left::indexOf).toArray();
		leftOfRight = new int[right.size()];
		leftKept = new boolean[left.size()];
		for (int i = 0; i < right.size(); i++) {
			leftOfRight[i] = reverseAssoc(i);
			if (leftOfRight[i] >= 0)
				leftKept[leftOfRight[i]] = true;
		}
		leftArcs = arcs(left);
		rightArcs = arcs(right);

		// Breadth-first from the hooks along the left arcs: the order in which non-hook nodes are
		// placed in a row.
		placement = new ArrayList<>();
		boolean[] placed = new boolean[left.size()];
		ArrayDeque<Integer> queue = new ArrayDeque<>();
		for (int h : hookIndex) {
			placed[h] = true;
			queue.add(h);
		}
		while (!queue.isEmpty()) {
			int a = queue.poll();
			for (int[] arc : leftArcs) {
				int b = (arc[0] == a) ? arc[1] : (arc[1] == a) ? arc[0] : -1;
				if (b >= 0 && !placed[b]) {
					placed[b] = true;
					placement.add(new int[] { b, a, arc[2] });
					queue.add(b);
				}
			}
		}
		unreachable = null;
		for (int n = 0; n < left.size(); n++) {
			if (!placed[n])
				unreachable = left.get(n).getName();
		}
	}

	/** Prepares the list of expressions to compute on each row. */
	protected void computeSpreadOperation() {
		expressions = new ArrayList<>();
		for (int i = 0; i < right.size(); i++) {
			for (int e = 0; e < right.get(i).getExpressions().size(); e++)
				expressions.add(new int[] { i, e });
		}
	}

	private List<int[]> arcs(List<JerboaRuleNode> nodes) {
		List<int[]> res = new ArrayList<>();
		for (int a = 0; a < nodes.size(); a++) {
			for (int d = 0; d <= modeler.getDimension(); d++) {
				int b = nodes.indexOf(nodes.get(a).alpha(d));
				if (b >= a)
					res.add(new int[] { a, b, d });
			}
		}
		return res;
	}

	/** Dimension at position p of the node's label, -1 when the label has none there. */
	private static int dimAt(JerboaRuleNode node, int p) {
		JerboaOrbit label = node.getOrbit();
		return p < label.size() ? label.get(p) : -1;
	}

	@Override
	public JerboaRuleResult apply(JerboaGMap gmap, JerboaInputHooks in) throws JerboaException {
		if (in.sizeCol() != hooks.size())
			throw new JerboaException(name + ": " + hooks.size() + " hook(s) expected, " + in.sizeCol() + " given");
		if (unreachable != null)
			throw new JerboaException(name + ": left node " + unreachable + " is reached from no hook");

		List<JerboaDart[]> rows = new ArrayList<>();
		List<int[]> next = new ArrayList<>();
		buildRows(gmap, in, rows, next);
		checkMatch(rows, next);
		List<Value> values = computeExpressions(gmap, rows);
		List<JerboaDart[]> out = rewrite(gmap, rows, next);
		spreadEmbeddings(gmap, out, values);

		List<List<JerboaDart>> res = new ArrayList<>();
		for (JerboaDart[] o : out)
			res.add(Arrays.asList(o));
		return new JerboaRuleResult(res);
	}

	/**
	 * Fills rows (the dart of each left node, by left index) and next (next[r][p]: the row reached
	 * from row r at position p of the first hook's label, -1 for a -1 position).
	 */
	private void buildRows(JerboaGMap gmap, JerboaInputHooks in, List<JerboaDart[]> rows, List<int[]> next)
			throws JerboaException {
		JerboaDart[] first = new JerboaDart[left.size()];
		for (int k = 0; k < hookIndex.length; k++) {
			JerboaDart d = in.dart(k);
			if (d == null || d.isDeleted() || d.getOwner() != gmap)
				throw new JerboaException(name + ": hook " + hooks.get(k).getName() + " is not a live dart of the GMap");
			first[hookIndex[k]] = d;
		}
		rows.add(first);
		if (hookIndex.length == 0) {
			next.add(new int[0]);
		} else {
			int h0 = hookIndex[0];
			JerboaOrbit label0 = left.get(h0).getOrbit();
			Map<JerboaDart, Integer> rowOf = new HashMap<>();
			rowOf.put(first[h0], 0);
			// rows grows while it is read: breadth-first over the first hook's orbit.
			for (int r = 0; r < rows.size(); r++) {
				JerboaDart[] row = rows.get(r);
				int[] step = new int[label0.size()];
				for (int p = 0; p < step.length; p++) {
					step[p] = -1;
					if (label0.get(p) < 0)
						continue;
					Integer r2 = rowOf.get(row[h0].alpha(label0.get(p)));
					if (r2 == null) {
						JerboaDart[] nrow = new JerboaDart[left.size()];
						for (int h : hookIndex) {
							int dim = dimAt(left.get(h), p);
							if (dim < 0)
								throw new JerboaException(name + ": hook " + left.get(h).getName() + " is out of step with "
										+ left.get(h0).getName() + " at position " + p);
							nrow[h] = row[h].alpha(dim);
						}
						r2 = rows.size();
						rows.add(nrow);
						rowOf.put(nrow[h0], r2);
					}
					step[p] = r2;
				}
				next.add(step);
			}
		}
		for (JerboaDart[] row : rows) {
			for (int[] pl : placement)
				row[pl[0]] = row[pl[1]].alpha(pl[2]);
		}
	}

	/** Labels followed from row to row, explicit arcs and loops held, no dart matched twice. */
	private void checkMatch(List<JerboaDart[]> rows, List<int[]> next) throws JerboaException {
		Set<JerboaDart> seen = new HashSet<>();
		for (int r = 0; r < rows.size(); r++) {
			JerboaDart[] row = rows.get(r);
			int[] step = next.get(r);
			for (int n = 0; n < left.size(); n++) {
				if (!seen.add(row[n]))
					throw new JerboaException(name + ": " + row[n] + " is matched twice");
				for (int p = 0; p < step.length; p++) {
					int dim = dimAt(left.get(n), p);
					if (step[p] >= 0 && dim >= 0 && rows.get(step[p])[n] != row[n].alpha(dim))
						throw new JerboaException(name + ": at " + row[n] + ", node " + left.get(n).getName()
								+ " does not follow its orbit " + left.get(n).getOrbit());
				}
			}
			for (int[] arc : leftArcs) {
				if (row[arc[0]].alpha(arc[2]) != row[arc[1]])
					throw new JerboaException(name + ": " + row[arc[0]] + " does not hold the "
							+ (arc[0] == arc[1] ? "loop" : "arc") + " alpha" + arc[2] + " of node " + left.get(arc[0]).getName());
			}
		}
	}

	/** Every expression on every row, before anything changes. */
	private List<Value> computeExpressions(JerboaGMap gmap, List<JerboaDart[]> rows) throws JerboaException {
		List<Value> values = new ArrayList<>();
		for (int r = 0; r < rows.size(); r++) {
			JerboaRowPattern pattern = new JerboaRowPattern(left.size());
			for (int n = 0; n < left.size(); n++)
				pattern.setNode(n, rows.get(r)[n]);
			for (int[] ex : expressions) {
				JerboaRuleNode node = right.get(ex[0]);
				JerboaRuleExpression expr = node.getExpressions().get(ex[1]);
				values.add(new Value(r, ex[0], expr.getEmbedding(), expr.compute(gmap, this, pattern, node)));
			}
		}
		return values;
	}

	/** Deletes, creates and links darts; returns the dart of each right node, per row. */
	private List<JerboaDart[]> rewrite(JerboaGMap gmap, List<JerboaDart[]> rows, List<int[]> next) {
		for (JerboaDart[] row : rows) {
			for (int n = 0; n < left.size(); n++) {
				if (!leftKept[n])
					gmap.delNode(row[n]);
			}
		}
		List<JerboaDart[]> out = new ArrayList<>();
		for (JerboaDart[] row : rows) {
			JerboaDart[] o = new JerboaDart[right.size()];
			for (int i = 0; i < o.length; i++)
				o[i] = (leftOfRight[i] >= 0) ? row[leftOfRight[i]] : gmap.addNode();
			out.add(o);
		}
		for (int r = 0; r < out.size(); r++) {
			int[] step = next.get(r);
			for (int i = 0; i < right.size(); i++) {
				for (int p = 0; p < step.length; p++) {
					int dim = dimAt(right.get(i), p);
					if (dim >= 0 && step[p] >= 0)
						out.get(r)[i].setAlpha(dim, out.get(step[p])[i]);
				}
			}
			for (int[] arc : rightArcs)
				out.get(r)[arc[0]].setAlpha(arc[2], out.get(r)[arc[1]]);
		}
		return out;
	}

	/**
	 * Writes each value on the embedding orbit of its dart (the first value reaching an orbit is
	 * kept), then gives every right-hand dart still without a value the one found on its embedding
	 * orbit.
	 */
	private void spreadEmbeddings(JerboaGMap gmap, List<JerboaDart[]> out, List<Value> values) throws JerboaException {
		List<JerboaEmbeddingInfo> ebds = modeler.getAllEmbedding();
		List<Set<JerboaDart>> written = new ArrayList<>();
		for (int e = 0; e < ebds.size(); e++)
			written.add(new HashSet<>());
		for (Value v : values) {
			JerboaDart d = out.get(v.row())[v.node()];
			if (written.get(v.ebd()).contains(d))
				continue;
			for (JerboaDart x : gmap.orbit(d, ebds.get(v.ebd()).getOrbit())) {
				x.setEmbedding(v.ebd(), v.value());
				written.get(v.ebd()).add(x);
			}
		}
		for (JerboaDart[] o : out) {
			for (JerboaDart d : o) {
				for (int e = 0; e < ebds.size(); e++) {
					if (d.ebd(e) != null)
						continue;
					List<JerboaDart> orbit = gmap.orbit(d, ebds.get(e).getOrbit());
					Object value = null;
					for (JerboaDart x : orbit) {
						if (value == null)
							value = x.ebd(e);
					}
					for (JerboaDart x : orbit) {
						if (value != null && x.ebd(e) == null)
							x.setEmbedding(e, value);
					}
				}
			}
		}
	}
}
