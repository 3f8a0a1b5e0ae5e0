// Stand-in for the topology kernel's JerboaGMapArray (small working replacement, not the original).
package up.jerboa.core;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import up.jerboa.exception.JerboaException;
import up.jerboa.exception.JerboaGMapDuplicateException;

/**
 * GMap holding its darts in an array indexed by ID; a deleted dart keeps its slot.
 */
public class JerboaGMapArray implements JerboaGMap {

	private final JerboaModeler modeler;
	private final int dimension;
	private final ArrayList<JerboaDart> darts = new ArrayList<>();
	private int live;

	public JerboaGMapArray(JerboaModeler modeler) {
		this.modeler = modeler;
		this.dimension = modeler.getDimension();
	}

	@Override
	public JerboaDart addNode() {
		JerboaDart d = new JerboaDart(this, darts.size(), dimension);
		darts.add(d);
		live++;
		return d;
	}

	@Override
	public JerboaDart[] addNodes(int n) {
		JerboaDart[] res = new JerboaDart[n];
		for (int i = 0; i < n; i++)
			res[i] = addNode();
		return res;
	}

	@Override
	public JerboaDart getNode(int id) {
		if (id < 0 || id >= darts.size() || darts.get(id).isDeleted())
			return null;
		return darts.get(id);
	}

	@Override
	public void delNode(JerboaDart d) {
		if (d.getOwner() == this && !d.isDeleted()) {
			d.delete();
			live--;
		}
	}

	@Override
	public int size() {
		return live;
	}

	@Override
	public int getLength() {
		return darts.size();
	}

	@Override
	public int getDimension() {
		return dimension;
	}

	@Override
	public JerboaModeler getModeler() {
		return modeler;
	}

	@Override
	public List<JerboaDart> orbit(JerboaDart start, JerboaOrbit orbit) throws JerboaException {
		if (start == null || start.isDeleted() || start.getOwner() != this)
			throw new JerboaException("orbit: " + start + " is not a live dart of this GMap");
		for (int d : orbit) {
			if (d > dimension)
				throw new JerboaException("orbit: dimension " + d + " above " + dimension);
		}
		List<JerboaDart> res = new ArrayList<>();
		Map<JerboaDart, Boolean> seen = new IdentityHashMap<>();
		ArrayDeque<JerboaDart> queue = new ArrayDeque<>();
		seen.put(start, true);
		queue.add(start);
		while (!queue.isEmpty()) {
			JerboaDart cur = queue.poll();
			res.add(cur);
			for (int d : orbit) {
				if (d >= 0 && seen.put(cur.alpha(d), true) == null)
					queue.add(cur.alpha(d));
			}
		}
		return res;
	}

	@Override
	public void duplicateInGMap(JerboaGMap target) throws JerboaGMapDuplicateException {
		if (target.getLength() != 0)
			throw new JerboaGMapDuplicateException("duplicateInGMap: the target GMap is not empty");
		if (target.getDimension() != dimension)
			throw new JerboaGMapDuplicateException("duplicateInGMap: dimensions differ");
		JerboaDart[] copies = target.addNodes(darts.size());
		for (JerboaDart d : this) {
			JerboaDart c = copies[d.getID()];
			for (int i = 0; i <= dimension; i++)
				c.setAlpha(i, copies[d.alpha(i).getID()]);
			for (int e = 0; e < modeler.getAllEmbedding().size(); e++)
				c.setEmbedding(e, d.ebd(e));
		}
		for (JerboaDart d : darts) {
			if (d.isDeleted())
				target.delNode(copies[d.getID()]);
		}
	}

	@Override
	public Iterator<JerboaDart> iterator() {
		return darts.stream().filter(d -> !d.isDeleted()).iterator();
	}
}
