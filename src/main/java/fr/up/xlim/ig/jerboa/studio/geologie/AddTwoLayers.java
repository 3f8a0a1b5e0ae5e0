/*
 * Defines a Jerboa rewriting rule that takes two hooked darts, n0 and n2, each sewn by alpha3 to a
 * partner (n1, n3). Between their <0,1,2> orbits it inserts two new face sheets, n4/n5 and n6/n7,
 * each pair sewn by alpha3. Three bands of side quads built from n8 to n19 tie the old faces and
 * the two sheets together. The constructor builds both patterns and their arcs, reverseAssoc and
 * attachedNode relate right nodes to left nodes and hooks, and applyRule hands the two darts to
 * the generic engine. The engine then runs the inner expression classes once per matched row; each
 * stores that row in curleftPattern before reading embeddings 0, 2 and 3 of its darts.
 */
package fr.up.xlim.ig.jerboa.studio.geologie;

import fr.up.xlim.ig.jerboa.ebds.Color3;
import fr.up.xlim.ig.jerboa.ebds.Normal3;
import fr.up.xlim.ig.jerboa.ebds.Point3;
import fr.up.xlim.ig.jerboa.studio.JerboaModelerStudio;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.JerboaRuleOperation;
import up.jerboa.core.JerboaRuleResult;
import up.jerboa.core.rule.JerboaInputHooksGeneric;
import up.jerboa.core.rule.JerboaRowPattern;
import up.jerboa.core.rule.JerboaRuleExpression;
import up.jerboa.core.rule.JerboaRuleNode;
import up.jerboa.core.util.JerboaRuleGenerated;
import up.jerboa.exception.JerboaException;

public class AddTwoLayers extends JerboaRuleGenerated {
	/**
	 * Row of the left pattern being evaluated, written by every expression's compute just before
	 * it reads it, so its value is whatever row was handled last; transient keeps it out of
	 * serialized state.
	 */
	private transient JerboaRowPattern curleftPattern ;
	/**
	 * Builds the rule as two node lists plus alpha arcs. The second constructor argument of each
	 * node is its index within its own pattern: left indices run 0 to 3, right indices 0 to 19,
	 * and these are the keys used by reverseAssoc and attachedNode.
	 */
	public AddTwoLayers(JerboaModelerStudio modeler) throws JerboaException {
		super(modeler, "AddTwoLayers", "geologie");
		// Every left node matches a whole <0,1,2> orbit, and the engine pairs darts of the four
		// orbits row by row, so the orbits of n0, n1, n2 and n3 must share the same shape for a
		// match.
		JerboaRuleNode ln0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,2), 3);
		JerboaRuleNode ln1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(0,1,2), 3);
		JerboaRuleNode ln2 = new JerboaRuleNode("n2", 2, JerboaOrbit.orbit(0,1,2), 3);
		JerboaRuleNode ln3 = new JerboaRuleNode("n3", 3, JerboaOrbit.orbit(0,1,2), 3);

		this.left.add(ln0);
		this.left.add(ln1);
		this.left.add(ln2);
		this.left.add(ln3);

		// Hook order is n0 then n2; applyRule adds its columns in this same order.
		this.hooks.add(ln0);
		this.hooks.add(ln2);

		// The match requires n0 and n2 each to have an alpha3 neighbour, n1 and n3 respectively.
		ln1.setAlpha(3, ln0);
		ln2.setAlpha(3, ln3);
		// n0 and n2 keep their darts but lose the alpha2 links inside their orbits (the -1 in the
		// third slot), which frees each dart's alpha2 for the new side faces. n1 and n3 keep their
		// full orbit and their alpha3 links.
		JerboaRuleNode rn0 = new JerboaRuleNode("n0", 0, JerboaOrbit.orbit(0,1,-1), 3);
		JerboaRuleNode rn1 = new JerboaRuleNode("n1", 1, JerboaOrbit.orbit(0,1,2), 3);
		// The four new sheet nodes copy the <0,1> structure of the matched faces. Only n4 and n7
		// carry a position expression; n5 and n6 get none here.
		JerboaRuleNode rn4 = new JerboaRuleNode("n4", 2, JerboaOrbit.orbit(0,1,-1), 3, new AddTwoLayersExprRn4color(), new AddTwoLayersExprRn4position(), new AddTwoLayersExprRn4orient(), new AddTwoLayersExprRn4normal());
		JerboaRuleNode rn5 = new JerboaRuleNode("n5", 3, JerboaOrbit.orbit(0,1,-1), 3, new AddTwoLayersExprRn5color(), new AddTwoLayersExprRn5orient(), new AddTwoLayersExprRn5normal());
		JerboaRuleNode rn6 = new JerboaRuleNode("n6", 4, JerboaOrbit.orbit(0,1,-1), 3, new AddTwoLayersExprRn6color(), new AddTwoLayersExprRn6orient(), new AddTwoLayersExprRn6normal());
		JerboaRuleNode rn7 = new JerboaRuleNode("n7", 5, JerboaOrbit.orbit(0,1,-1), 3, new AddTwoLayersExprRn7color(), new AddTwoLayersExprRn7position(), new AddTwoLayersExprRn7normal(), new AddTwoLayersExprRn7orient());
		JerboaRuleNode rn2 = new JerboaRuleNode("n2", 6, JerboaOrbit.orbit(0,1,-1), 3);
		JerboaRuleNode rn3 = new JerboaRuleNode("n3", 7, JerboaOrbit.orbit(0,1,2), 3);
		// For each created node, the orbit says what each link of the matched <0,1,2> orbit
		// becomes, slot by slot, with -1 dropping it. For n8, alpha0 stays alpha0, alpha1 is
		// dropped and alpha2 becomes alpha3.
		JerboaRuleNode rn8 = new JerboaRuleNode("n8", 8, JerboaOrbit.orbit(0,-1,3), 3, new AddTwoLayersExprRn8color(), new AddTwoLayersExprRn8orient(), new AddTwoLayersExprRn8normal());
		JerboaRuleNode rn9 = new JerboaRuleNode("n9", 9, JerboaOrbit.orbit(0,-1,3), 3, new AddTwoLayersExprRn9orient(), new AddTwoLayersExprRn9normal());
		JerboaRuleNode rn10 = new JerboaRuleNode("n10", 10, JerboaOrbit.orbit(0,-1,3), 3, new AddTwoLayersExprRn10orient());
		// Here alpha0 is dropped, alpha1 becomes alpha2 and alpha2 becomes alpha3, so side quads
		// next to each other along an old edge meet by alpha2.
		JerboaRuleNode rn11 = new JerboaRuleNode("n11", 11, JerboaOrbit.orbit(-1,2,3), 3, new AddTwoLayersExprRn11orient());
		JerboaRuleNode rn12 = new JerboaRuleNode("n12", 12, JerboaOrbit.orbit(-1,2,3), 3, new AddTwoLayersExprRn12orient());
		JerboaRuleNode rn13 = new JerboaRuleNode("n13", 13, JerboaOrbit.orbit(-1,2,3), 3, new AddTwoLayersExprRn13orient(), new AddTwoLayersExprRn13normal());
		JerboaRuleNode rn14 = new JerboaRuleNode("n14", 14, JerboaOrbit.orbit(-1,2,3), 3, new AddTwoLayersExprRn14orient());
		JerboaRuleNode rn15 = new JerboaRuleNode("n15", 15, JerboaOrbit.orbit(-1,2,3), 3, new AddTwoLayersExprRn15orient());
		JerboaRuleNode rn16 = new JerboaRuleNode("n16", 16, JerboaOrbit.orbit(-1,2,3), 3, new AddTwoLayersExprRn16orient());
		JerboaRuleNode rn17 = new JerboaRuleNode("n17", 17, JerboaOrbit.orbit(0,-1,3), 3, new AddTwoLayersExprRn17orient());
		JerboaRuleNode rn18 = new JerboaRuleNode("n18", 18, JerboaOrbit.orbit(0,-1,3), 3, new AddTwoLayersExprRn18color());
		JerboaRuleNode rn19 = new JerboaRuleNode("n19", 19, JerboaOrbit.orbit(0,-1,3), 3, new AddTwoLayersExprRn19color(), new AddTwoLayersExprRn19orient());

		this.right.add(rn0);
		this.right.add(rn1);
		this.right.add(rn4);
		this.right.add(rn5);
		this.right.add(rn6);
		this.right.add(rn7);
		this.right.add(rn2);
		this.right.add(rn3);
		this.right.add(rn8);
		this.right.add(rn9);
		this.right.add(rn10);
		this.right.add(rn11);
		this.right.add(rn12);
		this.right.add(rn13);
		this.right.add(rn14);
		this.right.add(rn15);
		this.right.add(rn16);
		this.right.add(rn17);
		this.right.add(rn18);
		this.right.add(rn19);

		// The first four arcs keep the alpha3 pairs: the old n1–n0 and n2–n3, and the new n4–n5
		// and n6–n7.
		rn1.setAlpha(3, rn0);
		rn4.setAlpha(3, rn5);
		rn6.setAlpha(3, rn7);
		rn2.setAlpha(3, rn3);
		// Following these arcs gives one chain per row: n0 –a2– n8 –a1– n11 –a0– n14 –a1– n17 –a2–
		// n4, then n5 –a2– n9 … n18 –a2– n6, then n7 –a2– n10 … n19 –a2– n2. Each middle run, with
		// the alpha0 carried by n8/n17-type orbits, closes an eight-dart quad.
		rn8.setAlpha(2, rn0);
		rn9.setAlpha(2, rn5);
		rn10.setAlpha(2, rn7);
		rn11.setAlpha(1, rn8);
		rn12.setAlpha(1, rn9);
		rn13.setAlpha(1, rn10);
		rn14.setAlpha(0, rn11);
		rn15.setAlpha(0, rn12);
		rn16.setAlpha(0, rn13);
		rn17.setAlpha(1, rn14);
		rn17.setAlpha(2, rn4);
		rn18.setAlpha(1, rn15);
		rn18.setAlpha(2, rn6);
		rn19.setAlpha(1, rn16);
		rn19.setAlpha(2, rn2);

		// Called last, once both patterns and every arc above are in place.
		this.computeEfficientTopoStructure();
		this.computeSpreadOperation();
	}
	/**
	 * Maps a right index to the left index whose darts it reuses, or -1 for a created node. For
	 * example, right index 6 (n2) gives left index 2, and right index 2 (n4) gives -1.
	 */
	public int reverseAssoc(int i) {
		switch(i) {
		case 0 : return 0;
		case 1 : return 1;
		case 2 : return -1;
		case 3 : return -1;
		case 4 : return -1;
		case 5 : return -1;
		case 6 : return 2;
		case 7 : return 3;
		case 8 : return -1;
		case 9 : return -1;
		case 10 : return -1;
		case 11 : return -1;
		case 12 : return -1;
		case 13 : return -1;
		case 14 : return -1;
		case 15 : return -1;
		case 16 : return -1;
		case 17 : return -1;
		case 18 : return -1;
		case 19 : return -1;

		}
		return -1;
	}

	/**
	 * n0 and n1 go with hook n0, n2 and n3 with hook n2, and a created node with the hook whose side
	 * it is nearer to through the right arcs. Any other index gives -1.
	 */
	public int attachedNode(int i) {
		// The switch key is the right index, not the node name: index 2 is n4 and index 6 is n2.
		// The values 0 and 2 are the left indices of the two hooks.
		switch(i) {
		case 0 : return 0;
		case 1 : return 0;
		case 2 : return 0;
		case 3 : return 0;
		case 4 : return 2;
		case 5 : return 2;
		case 6 : return 2;
		case 7 : return 2;
		case 8 : return 0;
		case 9 : return 0;
		case 10 : return 2;
		case 11 : return 0;
		case 12 : return 0;
		case 13 : return 2;
		case 14 : return 0;
		case 15 : return 2;
		case 16 : return 2;
		case 17 : return 0;
		case 18 : return 2;
		case 19 : return 2;
		}
		return -1;
	}

	/**
	 * Wraps the two darts as hook columns and applies the rule through the generic entry point. n0
	 * must match the first hook and n2 the second.
	 */
	public JerboaRuleResult applyRule(JerboaGMap gmap, JerboaDart n0, JerboaDart n2) throws JerboaException {
		JerboaInputHooksGeneric ____jme_hooks = new JerboaInputHooksGeneric();
		// The order of addCol must match the order of the hooks list, n0 and then n2; swapping the
		// two calls would exchange which orbit plays each role.
		____jme_hooks.addCol(n0);
		____jme_hooks.addCol(n2);
		return applyRule(gmap, ____jme_hooks);  
	}
	/**
	 * Gives n4 a fixed four-component colour. The same constant is also used for n5, n6 and n7.
	 */
	private class AddTwoLayersExprRn4color implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return new Color3(0.514f,0.298f,0.984f,1.0f);
		}
		@Override
		public String getName(){
			return "color";
		}

		@Override
		public int getEmbedding() {
			// Looks up the colour embedding's id on the modeler each time; every expression of
			// this rule resolves its id the same way, through the getter that matches its getName.
			return ((JerboaModelerStudio)modeler).getColor().getID();
			
		}
	}


	private class AddTwoLayersExprRn4position implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Weighted 0.52 on n0 and 0.48 on n2, so the new sheet sits a little nearer n0. With
			// n0 at x = 0 and n2 at x = 10, n4 lands at x = 4.8.
			return Point3.barycenter(((Point3) curleftPattern.getNode(0).ebd(0)),0.52, ((Point3) curleftPattern.getNode(2).ebd(0)),0.48);
		}
		@Override
		public String getName(){
			return "position";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getPosition().getID();
			
		}
	}


	private class AddTwoLayersExprRn4orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n4's orient flag is a copy of the row's n0 flag. Along the chain from n8 to n4, each
			// created node's flag flips from the one before, so n4 ends on n0's value.
			return curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn4normal implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Copies n0's normal into a new Normal3 and negates it, so n4 faces the other way from
			// n0.
			Normal3 n = new Normal3((Normal3) curleftPattern.getNode(0).ebd(3));
			n.scale(-1);
			return n;
		}
		@Override
		public String getName(){
			return "normal";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getNormal().getID();
			
		}
	}


	private class AddTwoLayersExprRn5color implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return new Color3(0.514f,0.298f,0.984f,1.0f);
		}
		@Override
		public String getName(){
			return "color";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getColor().getID();
			
		}
	}


	private class AddTwoLayersExprRn5orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n5 sits across alpha3 from n4, so its flag is the negation of n4's value, which is
			// n0's flag.
			return !(Boolean) curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn5normal implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n5 takes n0's normal unchanged, the opposite of n4's negated one, so the two sides
			// of the alpha3 pair point in opposite directions.
			return curleftPattern.getNode(0).ebd(3);
		}
		@Override
		public String getName(){
			return "normal";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getNormal().getID();
			
		}
	}


	private class AddTwoLayersExprRn6color implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return new Color3(0.514f,0.298f,0.984f,1.0f);
		}
		@Override
		public String getName(){
			return "color";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getColor().getID();
			
		}
	}


	private class AddTwoLayersExprRn6orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn6normal implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n6 reads its normal from the n2 side, while n4 and n5 read theirs from n0.
			return curleftPattern.getNode(2).ebd(3);
		}
		@Override
		public String getName(){
			return "normal";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getNormal().getID();
			
		}
	}


	private class AddTwoLayersExprRn7color implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return new Color3(0.514f,0.298f,0.984f,1.0f);
		}
		@Override
		public String getName(){
			return "color";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getColor().getID();
			
		}
	}


	private class AddTwoLayersExprRn7position implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Weighted 0.52 on n2 and 0.48 on n1. With n2 at x = 10 and n1 at x = 0, n7 lands at x
			// = 5.2, giving two sheets 0.4 apart when n4 is at 4.8.
			return Point3.barycenter(((Point3) curleftPattern.getNode(2).ebd(0)),0.52, ((Point3) curleftPattern.getNode(1).ebd(0)),0.48);
		}
		@Override
		public String getName(){
			return "position";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getPosition().getID();
			
		}
	}


	private class AddTwoLayersExprRn7normal implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Same copy-and-negate as for n4, but from n2's normal, so n7 faces away from n2.
			Normal3 n = new Normal3((Normal3) curleftPattern.getNode(2).ebd(3));
			n.scale(-1);
			return n;
		}
		@Override
		public String getName(){
			return "normal";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getNormal().getID();
			
		}
	}


	private class AddTwoLayersExprRn7orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n7's flag is the opposite of n2's. Since n6 holds n0's flag, the pair n6/n7 differs
			// only when n0 and n2 agree in that row.
			return !(Boolean) curleftPattern.getNode(2).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn8color implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// The side quads n8, n18 and n19 share a second constant colour, different from the
			// sheet colour. The other side nodes get no colour expression in this rule.
			return new Color3(0.749f,0.749f,0.749f,0.784f);
		}
		@Override
		public String getName(){
			return "color";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getColor().getID();
			
		}
	}


	private class AddTwoLayersExprRn8orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn8normal implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Builds a Point3 from the position of the row's n0 dart and that of its alpha0
			// neighbour, crosses it with n0's normal, and wraps the result as the normal of this
			// side face.
			Point3 p = new Point3((Point3) curleftPattern.getNode(0).ebd(0),(Point3) curleftPattern.getNode(0).alpha(0).ebd(0));
			Point3 r = p.cross(((Point3) curleftPattern.getNode(0).ebd(3)));
			return new Normal3(r);
		}
		@Override
		public String getName(){
			return "normal";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getNormal().getID();
			
		}
	}


	private class AddTwoLayersExprRn9orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn9normal implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Same formula as for n8, and also read from n0, so both the n8 band and the n9 band
			// take their normal from the n0 side.
			Point3 p = new Point3((Point3) curleftPattern.getNode(0).ebd(0),(Point3) curleftPattern.getNode(0).alpha(0).ebd(0));
			Point3 r = p.cross(((Point3) curleftPattern.getNode(0).ebd(3)));
			return new Normal3(r);
		}
		@Override
		public String getName(){
			return "normal";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getNormal().getID();
			
		}
	}


	private class AddTwoLayersExprRn10orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n10 is alpha2 next to n7, whose flag is the negation of n2's, so n10 takes n2's flag
			// back.
			return curleftPattern.getNode(2).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn11orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n11 is one alpha1 step from n8, which holds n0's flag, so it takes the negation.
			return !(Boolean) curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn12orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			return !(Boolean) curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn13orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// On the n2 band, n13 is one alpha1 step from n10, which holds n2's flag, so it takes
			// the opposite.
			return !(Boolean) curleftPattern.getNode(2).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn13normal implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Same cross-product formula as for n8, but taken from the row's n2 dart, its alpha0
			// neighbour and n2's normal.
			Point3 p = new Point3((Point3) curleftPattern.getNode(2).ebd(0),(Point3) curleftPattern.getNode(2).alpha(0).ebd(0));
			Point3 r = p.cross(((Point3) curleftPattern.getNode(2).ebd(3)));
			return new Normal3(r);
		}
		@Override
		public String getName(){
			return "normal";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getNormal().getID();
			
		}
	}


	private class AddTwoLayersExprRn14orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// An alpha0 step from n11, which holds the negated flag, brings n14 back to n0's
			// value.
			return curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn15orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n15 follows n12, the negation of n0's flag, by alpha0, so it is back on n0's value.
			return curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn16orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n16 follows n13 by alpha0 and so returns to n2's value.
			return curleftPattern.getNode(2).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn17orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n17 is alpha1 from n14 and alpha2 from n4, both holding n0's flag, so it takes the
			// negation and keeps both steps alternating.
			return !(Boolean) curleftPattern.getNode(0).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	private class AddTwoLayersExprRn18color implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Same side-face colour as n8.
			return new Color3(0.749f,0.749f,0.749f,0.784f);
		}
		@Override
		public String getName(){
			return "color";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getColor().getID();
			
		}
	}


	private class AddTwoLayersExprRn19color implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// Same side-face colour as n8 and n18.
			return new Color3(0.749f,0.749f,0.749f,0.784f);
		}
		@Override
		public String getName(){
			return "color";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getColor().getID();
			
		}
	}


	private class AddTwoLayersExprRn19orient implements JerboaRuleExpression {
		@Override
		public Object compute(JerboaGMap gmap, JerboaRuleOperation rule, JerboaRowPattern leftPattern, JerboaRuleNode rulenode) throws JerboaException {
			curleftPattern = leftPattern;
			// n19 sits between n16 and n2, both on n2's flag, so it takes the negation.
			return !(Boolean) curleftPattern.getNode(2).ebd(2);
		}
		@Override
		public String getName(){
			return "orient";
		}

		@Override
		public int getEmbedding() {
			return ((JerboaModelerStudio)modeler).getOrient().getID();
			
		}
	}


	/**
	 * These read slots 0 to 3 of curleftPattern, so they return darts of whichever row an
	 * expression stored last.
	 */
	private JerboaDart n0() {
		return curleftPattern.getNode(0);
	}

	private JerboaDart n1() {
		return curleftPattern.getNode(1);
	}

	private JerboaDart n2() {
		return curleftPattern.getNode(2);
	}

	private JerboaDart n3() {
		return curleftPattern.getNode(3);
	}
}
