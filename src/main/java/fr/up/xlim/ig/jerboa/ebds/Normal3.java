package fr.up.xlim.ig.jerboa.ebds;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaModeler;

/**
 * Normal embedding of a face.
 */
public class Normal3 extends Point3 {

	public Normal3(double x, double y, double z) {
		super(x, y, z);
	}

	public Normal3(Point3 p) {
		super(p);
	}

	/**
	 * Unit normal of the face (orbit <0,1>) of dart, by Newell's method over the position embedding.
	 * The face is walked from a dart whose orient is true, along alpha0 then alpha1, so every dart of
	 * the face gives the same normal.
	 */
	public static Normal3 computeNewellMethod(JerboaDart dart) {
		JerboaModeler modeler = dart.getOwner().getModeler();
		int position = modeler.getEmbedding("position").getID();
		int orient = modeler.getEmbedding("orient").getID();
		JerboaDart start = Boolean.FALSE.equals(dart.ebd(orient)) ? dart.alpha(0) : dart;
		Normal3 n = new Normal3(0, 0, 0);
		JerboaDart cur = start;
		do {
			Point3 p = (Point3) cur.ebd(position);
			Point3 q = (Point3) cur.alpha(0).ebd(position);
			n.x += (p.y - q.y) * (p.z + q.z);
			n.y += (p.z - q.z) * (p.x + q.x);
			n.z += (p.x - q.x) * (p.y + q.y);
			cur = cur.alpha(0).alpha(1);
		} while (cur != start);
		double norm = n.norm();
		return norm == 0 ? n : (Normal3) n.scale(1.0 / norm);
	}
}
