/*
 * Applies the modeler's registered rules through the kernel's rule engine to hand-built squares,
 * then checks the sewing and embeddings. Embeddings follow square: 0 is the position, 1 the color,
 * 2 an orientation flag and 3 the normal. setUp gives each test a fresh modeler and GMap. apply
 * turns hooks into columns; assertInvolutions and assertAll check the result, and state snapshots
 * the whole GMap. The geology test calls setUp itself between layers so that each layer starts
 * from an empty GMap.
 */
package fr.up.xlim.ig.jerboa.studio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.up.xlim.ig.jerboa.ebds.Color3;
import fr.up.xlim.ig.jerboa.ebds.Normal3;
import fr.up.xlim.ig.jerboa.ebds.Point3;
import fr.up.xlim.ig.jerboa.studio.color.SetColorFace;
import fr.up.xlim.ig.jerboa.studio.color.SetColorVolume;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.JerboaRuleResult;
import up.jerboa.core.rule.JerboaInputHooksGeneric;
import up.jerboa.exception.JerboaException;

/**
 * The first commit's rules, as the studio's modeler registers them, applied by the kernel's rule
 * engine on small GMaps built here.
 */
class RulesTest {

	/**
	 * PURPLE and GREY are compared with the colors that the layer and volume rules write, so they
	 * must equal them exactly.
	 */
	private static final Color3 RED = new Color3(1, 0, 0, 1), BLUE = new Color3(0, 0, 1, 1), GREEN = new Color3(0, 1, 0, 1);
	private static final Color3 PURPLE = new Color3(0.514f, 0.298f, 0.984f, 1.0f), GREY = new Color3(0.749f, 0.749f, 0.749f, 0.784f);
	private static final JerboaOrbit FACE = JerboaOrbit.orbit(0, 1);

	private JerboaModelerStudio m;
	private JerboaGMap g;

	@BeforeEach
	void setUp() throws JerboaException {
		m = new JerboaModelerStudio();
		g = m.getGMap();
	}

	/** Unit square of 8 darts at height z: d0 at (0,0), orient true on even darts, normal (0,0,1). */
	private JerboaDart square(double z, Color3 c) {
		JerboaDart[] d = g.addNodes(8);
		for (int i = 0; i < 8; i++) {
			// Corner index of dart i: 0→0, 1 and 2→1, 3 and 4→2, 5 and 6→3, 7→0. Each alpha0 pair
			// (2k, 2k+1) therefore joins two corners, and each alpha1 pair (2k+1, 2k+2) shares
			// one.
			int v = ((i + 1) / 2) % 4;
			// Corners 0 to 3 are (0,0), (1,0), (1,1) and (0,1): counterclockwise seen from +z,
			// which matches the normal (0,0,1).
			d[i].setEmbedding(0, new Point3(v == 1 || v == 2 ? 1 : 0, v >= 2 ? 1 : 0, z));
			d[i].setEmbedding(1, c);
			d[i].setEmbedding(2, i % 2 == 0);
			d[i].setEmbedding(3, new Normal3(0, 0, 1));
			// Only one side of each link is set here: even darts by alpha0 and odd darts by alpha1
			// to the next dart, 7 wrapping to 0. Alpha2 and alpha3 are never touched.
			if (i % 2 == 0)
				d[i].setAlpha(0, d[i + 1]);
			else
				d[i].setAlpha(1, d[(i + 1) % 8]);
		}
		return d[0];
	}

	/**
	 * Each hook becomes its own column, in argument order.
	 */
	private JerboaRuleResult apply(String rule, JerboaDart... hooks) throws JerboaException {
		JerboaInputHooksGeneric in = new JerboaInputHooksGeneric();
		for (JerboaDart d : hooks)
			in.addCol(d);
		return m.getRule(rule).applyRule(g, in);
	}

	private void assertInvolutions() {
		for (JerboaDart d : g) {
			for (int k = 0; k <= 3; k++)
				assertSame(d, d.alpha(k).alpha(k));
		}
	}

	private void assertAll(JerboaDart d, JerboaOrbit orbit, int ebd, Object value) throws JerboaException {
		for (JerboaDart x : g.orbit(d, orbit))
			assertEquals(value, x.ebd(ebd), x + " ebd " + ebd);
	}

	/**
	 * One line per dart with its ID, its four neighbour IDs and its four embeddings, in iteration
	 * order. Comparing two snapshots shows whether a failed rule changed anything.
	 */
	private String state() {
		StringBuilder sb = new StringBuilder();
		for (JerboaDart d : g) {
			sb.append(d.getID());
			for (int k = 0; k <= 3; k++)
				sb.append(' ').append(d.alpha(k).getID());
			for (int e = 0; e < 4; e++)
				sb.append(' ').append(d.ebd(e));
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	void setColorFaceAndVolumeColorOnlyTheHookedCell() throws JerboaException {
		JerboaDart a = square(0, RED), b = square(1, BLUE);
		// Extruding a first gives it a side face. Row 0, column 1 is a dart of that face, and its
		// color must survive the face recoloring below.
		JerboaDart side = apply("ExtrudeA2", a).get(0).get(1);
		Object sideColor = side.ebd(1);
		((SetColorFace) m.getRule("SetColorFace")).applyRule(g, a, GREEN);
		assertAll(a, FACE, 1, GREEN);
		assertAll(side, FACE, 1, sideColor);
		((SetColorVolume) m.getRule("SetColorVolume")).applyRule(g, a, GREY);
		// a's volume is its 8 square darts plus the 2 that ExtrudeA2 added. b is a separate
		// component and keeps BLUE.
		assertEquals(10, g.orbit(a, JerboaOrbit.orbit(0, 1, 2)).size());
		assertAll(a, JerboaOrbit.orbit(0, 1, 2), 1, GREY);
		assertAll(b, FACE, 1, BLUE);
	}

	@Test
	void extrudeA1JoinsAnOpenDartByAlpha1() throws JerboaException {
		JerboaDart[] e = g.addNodes(2);
		e[0].setAlpha(0, e[1]);
		for (JerboaDart d : e) {
			// x equals the dart ID, so e[0] sits at the origin in the fresh GMap; only e[0] gets
			// orientation true.
			d.setEmbedding(0, new Point3(d.getID(), 0, 0));
			d.setEmbedding(1, RED);
			d.setEmbedding(2, d == e[0]);
		}
		JerboaDart n1 = apply("ExtrudeA1", e[0]).get(0).get(1);
		// ExtrudeA1 adds one dart, sewn to the hook by alpha1. It copies the hook's position and
		// color and takes the opposite orientation.
		assertEquals(3, g.size());
		assertSame(e[0], n1.alpha(1));
		assertTrue(n1.isFree(0) && n1.isFree(2) && n1.isFree(3));
		assertEquals(false, n1.ebd(2));
		assertEquals(new Point3(0, 0, 0), n1.ebd(0));
		assertEquals(RED, n1.ebd(1));
		assertInvolutions();
	}

	@Test
	void extrudeA2SewsAnEdgeByAlpha2() throws JerboaException {
		JerboaDart a = square(0, RED);
		JerboaRuleResult res = apply("ExtrudeA2", a);
		// One row per dart of the hooked edge: 2 rows and 2 new darts, so 8 + 2 = 10.
		assertEquals(2, res.size());
		assertEquals(10, g.size());
		for (List<JerboaDart> row : List.of(res.get(0), res.get(1))) {
			JerboaDart n0 = row.get(0), n1 = row.get(1);
			assertSame(n0, n1.alpha(2));
			// The new darts repeat the edge by alpha0, each sewn by alpha2 to its source;
			// orientation flips, while position and normal are copied.
			assertSame(n0.alpha(0), n1.alpha(0).alpha(2));
			assertTrue(n1.isFree(1) && n1.isFree(3));
			assertEquals(!(Boolean) n0.ebd(2), n1.ebd(2));
			assertEquals(n0.ebd(0), n1.ebd(0));
			assertEquals(n0.ebd(3), n1.ebd(3));
		}
		assertEquals(res.get(0).get(1).ebd(1), res.get(1).get(1).ebd(1));
		assertInvolutions();
	}

	@Test
	void extrudeA3SewsATwinFaceByAlpha3() throws JerboaException {
		JerboaDart a = square(0, RED);
		JerboaRuleResult res = apply("ExtrudeA3", a);
		// One row per face dart: 8 rows and 8 twin darts, 16 in all.
		assertEquals(8, res.size());
		assertEquals(16, g.size());
		for (int r = 0; r < 8; r++) {
			JerboaDart n0 = res.get(r).get(0), n1 = res.get(r).get(1);
			assertSame(n0, n1.alpha(3));
			// The twin face copies the alpha0 and alpha1 links across alpha3. It stays free in
			// alpha2, flips orientation and gets the negated normal.
			assertSame(n0.alpha(0).alpha(3), n1.alpha(0));
			assertSame(n0.alpha(1).alpha(3), n1.alpha(1));
			assertTrue(n1.isFree(2));
			assertEquals(!(Boolean) n0.ebd(2), n1.ebd(2));
			assertEquals(n0.ebd(0), n1.ebd(0));
			assertEquals(new Normal3(0, 0, -1), n1.ebd(3));
			assertEquals(new Normal3(0, 0, 1), n0.ebd(3));
		}
		assertAll(res.get(0).get(1), FACE, 1, res.get(0).get(1).ebd(1));
		assertInvolutions();
	}

	@Test
	void duplicateCopiesTheComponentApart() throws JerboaException {
		JerboaDart a = square(0, RED);
		square(1, BLUE);
		JerboaRuleResult res = apply("Duplicate", a);
		// Only a's component is copied: 8 + 8 + 8 = 24, with b untouched.
		assertEquals(24, g.size());
		Map<JerboaDart, JerboaDart> copy = new HashMap<>();
		for (int r = 0; r < res.size(); r++)
			copy.put(res.get(r).get(0), res.get(r).get(1));
		// One copy per original dart, so the loop below checks that copying commutes with every
		// alpha.
		assertEquals(8, copy.size());
		for (Map.Entry<JerboaDart, JerboaDart> c : copy.entrySet()) {
			assertNotSame(c.getKey(), c.getValue());
			for (int k = 0; k <= 3; k++)
				assertSame(copy.get(c.getKey().alpha(k)), c.getValue().alpha(k));
			for (int e = 0; e < 4; e++)
				assertEquals(c.getKey().ebd(e), c.getValue().ebd(e));
		}
	}

	@Test
	void newellAndFlipNormalsByFaceAndComponent() throws JerboaException {
		JerboaDart a = square(0, RED);
		// Normals are cleared so that NewellNormalFace must compute them; the square's
		// counterclockwise corners give (0,0,1).
		for (JerboaDart d : g)
			d.setEmbedding(3, null);
		apply("NewellNormalFace", a);
		assertAll(a, FACE, 3, new Normal3(0, 0, 1));
		JerboaDart t = apply("ExtrudeA3", a).get(0).get(1);
		for (JerboaDart d : g)
			d.setEmbedding(3, new Normal3(9, 9, 9));
		apply("NewellNormalConnex", a);
		assertAll(a, FACE, 3, new Normal3(0, 0, 1));
		assertAll(t, FACE, 3, new Normal3(0, 0, -1));
		// FlipNormalFace turns only a's face, so both faces now read (0,0,-1). FlipNormalConnex
		// from t then flips both.
		apply("FlipNormalFace", a);
		assertAll(a, FACE, 3, new Normal3(0, 0, -1));
		assertAll(t, FACE, 3, new Normal3(0, 0, -1));
		apply("FlipNormalConnex", t);
		assertAll(a, FACE, 3, new Normal3(0, 0, 1));
		assertAll(t, FACE, 3, new Normal3(0, 0, 1));
	}

	/** Squares at z=0 and z=1, each sewn by alpha3 to a twin, joined by the rule: 8 rows. */
	private JerboaRuleResult layer(String rule, int addedPerRow) throws JerboaException {
		JerboaDart a = square(0, RED), b = square(1, BLUE);
		apply("ExtrudeA3", a);
		apply("ExtrudeA3", b);
		JerboaRuleResult res = apply(rule, a, b);
		assertEquals(8, res.size());
		// Two squares and their two twins make 32 darts; the rule adds addedPerRow darts in each
		// of the 8 rows.
		assertEquals(32 + 8 * addedPerRow, g.size());
		assertInvolutions();
		return res;
	}

	private static Point3 pos(List<JerboaDart> row, int node) {
		return (Point3) row.get(node).ebd(0);
	}

	@Test
	void geologyLayersFillBetweenTwoSewnSquares() throws JerboaException {
		JerboaRuleResult zero = layer("AddZeroLayer", 4);
		for (int r = 0; r < 8; r++) {
			List<JerboaDart> row = zero.get(r);
			// Row columns follow the rule's right nodes. Node 4 is sewn by alpha2 to hooked node
			// 0, and the new darts 5 and 6 copy the positions of nodes 0 and 2.
			assertSame(row.get(4), row.get(0).alpha(2));
			assertSame(row.get(6), row.get(5).alpha(0));
			assertEquals(pos(row, 0), pos(row, 5));
			assertEquals(pos(row, 2), pos(row, 6));
			assertEquals(GREY, row.get(5).ebd(1));
		}
		setUp();
		JerboaRuleResult one = layer("AddOneLayer", 10);
		for (int r = 0; r < 8; r++) {
			List<JerboaDart> row = one.get(r);
			// The middle layer sits halfway between nodes 0 and 4, and node 2 takes the same
			// position.
			assertEquals(Point3.middle(pos(row, 0), pos(row, 4)), pos(row, 12));
			assertEquals(pos(row, 12), pos(row, 2));
			assertEquals(PURPLE, row.get(2).ebd(1));
			assertEquals(GREY, row.get(12).ebd(1));
		}
		setUp();
		JerboaRuleResult two = layer("AddTwoLayers", 16);
		for (int r = 0; r < 8; r++) {
			List<JerboaDart> row = two.get(r);
			// Two layers split the gap by barycenters weighted 0.52 and 0.48.
			assertEquals(Point3.barycenter(pos(row, 0), 0.52, pos(row, 6), 0.48), pos(row, 2));
			assertEquals(Point3.barycenter(pos(row, 6), 0.52, pos(row, 1), 0.48), pos(row, 5));
			assertEquals(PURPLE, row.get(2).ebd(1));
			assertEquals(GREY, row.get(8).ebd(1));
		}
	}

	@Test
	void unmatchedHooksThrowAndLeaveTheGMapUnchanged() {
		JerboaDart a = square(0, RED), b = square(1, BLUE);
		String before = state();
		// Closed square: alpha1 is not free, as ExtrudeA1's left loop requires.
		assertThrows(JerboaException.class, () -> apply("ExtrudeA1", a));
		// layer passes AddZeroLayer two hooks; with only one it must throw.
		assertThrows(JerboaException.class, () -> apply("AddZeroLayer", a));
		// No alpha3 twin: n1 would be n0 itself.
		assertThrows(JerboaException.class, () -> apply("AddZeroLayer", a, b));
		// No failed application changed any ID, link or embedding.
		assertEquals(before, state());
	}
}
