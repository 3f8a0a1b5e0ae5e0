/*
 * Feeds pattern GMaps, built by hand or by applying registered rules, to the studio's rule
 * generator and checks the inferred editor rules. describe prints a rule's graphs as text.
 * convertToView turns a rule into one that can be registered or applied, and alphas compares the
 * result with a reference GMap. A new studio per test resets patterns and parameters. Within a
 * test both persist, so a changed inference orbit or switch also governs every later infer call.
 * One test drives the Swing window, finding buttons by their text and answering dialogs from a
 * helper thread.
 */
package fr.up.xlim.ig.jerboa.studio.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.up.xlim.ig.jerboa.ebds.Color3;
import fr.up.xlim.ig.jerboa.ebds.Normal3;
import fr.up.xlim.ig.jerboa.ebds.Point3;
import fr.up.xlim.ig.jerboa.studio.JerboaStudio;
import fr.up.xlim.ig.jerboa.studio.generator.GMapStrategyClosed;
import fr.up.xlim.ig.jerboa.studio.generator.heavy.GMapGeneratorStrategy;
import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayDart;
import fr.up.xlim.ig.jerboa.studio.graph.JMSDisplayGraph;
import fr.up.xlim.ig.jerboa.studio.graph.display.JMSKamadaKawai;
import fr.up.xlim.ig.jerboa.studio.instantiation.JMSInstanceGenerator;
import fr.up.xlim.ig.jerboa.studio.modeler.JerboaModelerStudioWithInference;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEArc;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMEGraph;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMENodeKind;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;
import fr.up.xlim.sic.ig.jerboa.viewer.GMapViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;
import up.jerboa.core.JerboaGMapArray;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.rule.JerboaInputHooksGeneric;
import up.jerboa.core.rule.JerboaRowPattern;
import up.jerboa.exception.JerboaException;

/**
 * Rule inference through the studio's own rule generator, editor modeler and modeler: patterns are
 * small GMaps built here, rules are read back from the editor rules the inference returns.
 */
class InferenceTest {

	private static final JerboaOrbit FACE = JerboaOrbit.orbit(0, 1);

	private JerboaStudio studio;
	private JerboaInferRuleGenerator gen;
	private JerboaModelerStudioWithInference modeler;

	@BeforeEach
	void setUp() {
		studio = new JerboaStudio("JerboaModelerStudio_demo.jme");
		gen = studio.getRulegenerator();
		modeler = studio.getModeler();
	}

	/** Square face of 8 darts; role r (alpha0 from even roles) is played by dart (r + shift) % 8. */
	private JerboaGMap square(JerboaGMap g, int shift) {
		// The length before adding becomes the z coordinate, so squares added later to the same
		// GMap lie at other heights.
		int first = g.getLength();
		JerboaDart[] d = g.addNodes(8);
		for (int r = 0; r < 8; r++) {
			// With shift 1, role 0 is played by dart 1 and so on. The face is the same, but its
			// dart IDs are rotated by one, so equal IDs no longer play equal roles.
			JerboaDart x = d[(r + shift) % 8];
			int v = ((r + 1) / 2) % 4;
			x.setEmbedding(0, new Point3(v == 1 || v == 2 ? 1 : 0, v >= 2 ? 1 : 0, first));
			x.setEmbedding(1, new Color3(1, 0, 0, 1));
			x.setEmbedding(2, r % 2 == 0);
			x.setEmbedding(3, new Normal3(0, 0, 1));
			// Role r links by alpha(r % 2) to role r + 1, wrapping 7 to 0: even roles link by
			// alpha0, odd roles by alpha1.
			x.setAlpha(r % 2, d[(r + 1 + shift) % 8]);
		}
		return g;
	}

	private JerboaGMap square() {
		return square(new JerboaGMapArray(modeler), 0);
	}

	private void apply(String rule, JerboaGMap g, JerboaDart hook) throws JerboaException {
		JerboaInputHooksGeneric in = new JerboaInputHooksGeneric();
		// A null hook applies with no column at all, for rules whose left side is empty.
		if (hook != null)
			in.addCol(hook);
		modeler.getRule(rule).applyRule(g, in);
	}

	private List<JMERuleAtomic> infer(Map<Integer, Integer> mapping) {
		// Prefix t and category test appear in the rule names, such as tDart0Orbit_0_1, and in the
		// categories checked below.
		return gen.inferAtomicRules(studio.getEditor().getModeler(), modeler, "t", "test", mapping);
	}

	private static JMERuleAtomic find(List<JMERuleAtomic> rules, String name) {
		return rules.stream().filter(r -> r.getName().equals(name)).findFirst().orElseThrow();
	}

	/** Before: a square; after: the square extruded by the registered ExtrudeA3. */
	private List<JMERuleAtomic> inferExtrude() throws JerboaException {
		JerboaGMap g = square();
		// setLeftPattern copies g, so extruding g next leaves the left pattern an 8-dart square
		// while the right pattern gets all 16. The empty mapping then pairs darts of equal ID.
		gen.setLeftPattern(g);
		apply("ExtrudeA3", g, g.getNode(0));
		gen.setRightPattern(g);
		return infer(new HashMap<>());
	}

	/** "name label [HOOK] loops=[..] arcs=[dim:other ..]" for each node of a side. */
	private static List<String> describe(JMEGraph side) {
		List<String> res = new ArrayList<>();
		for (JMENode n : side.getNodes()) {
			TreeSet<Integer> loops = new TreeSet<>();
			TreeSet<String> arcs = new TreeSet<>();
			for (JMEArc a : side.getArcs()) {
				// A loop is listed once, under its source; any other arc is listed at both ends,
				// named by the far node. The TreeSets keep the text independent of arc order.
				if (a.isLoop() && a.getSource() == n)
					loops.add(a.getDimension());
				else if (a.getSource() == n || a.getDestination() == n)
					arcs.add(a.getDimension() + ":" + (a.getSource() == n ? a.getDestination() : a.getSource()).getName());
			}
			res.add(n.getName() + " " + n.getOrbit() + (n.getKind() == JMENodeKind.HOOK ? " HOOK" : "") + " loops="
					+ loops + " arcs=" + arcs);
		}
		return res;
	}

	private static List<String> alphas(JerboaGMap g) {
		List<String> res = new ArrayList<>();
		// One line per dart in iteration order, so two GMaps compare equal only when their IDs and
		// links match dart for dart.
		for (JerboaDart d : g)
			res.add(d.getID() + ":" + d.alpha(0).getID() + "," + d.alpha(1).getID() + "," + d.alpha(2).getID() + ","
					+ d.alpha(3).getID());
		return res;
	}

	@Test
	void wholeGMapInferenceFindsExtrudeA3() throws JerboaException {
		// Seeded at dart 0 with orbit <0, 1>: one hooked face, free in dimensions 2 and 3. It is
		// kept as n0 and sewn by alpha3 to a created twin, n1.
		JMERuleAtomic rule = find(inferExtrude(), "tDart0Orbit_0_1");
		assertEquals("test", rule.getCategory());
		assertEquals(List.of("n0 <0, 1> HOOK loops=[2, 3] arcs=[]"), describe(rule.getLeft()));
		assertEquals(List.of("n1 <0, 1> loops=[2] arcs=[3:n0]", "n0 <0, 1> loops=[2] arcs=[3:n1]"),
				describe(rule.getRight()));
	}

	@Test
	void generatedRuleRewritesLikeExtrudeA3() throws JerboaException {
		JMERuleAtomic rule = find(inferExtrude(), "tDart0Orbit_0_1");
		modeler.registerRule(gen.convertToView(rule));
		// The two squares are built identically, so equal alpha lists mean the inferred rule
		// rewrote the square exactly as ExtrudeA3 did.
		JerboaGMap byHand = square(), byInference = square();
		apply("ExtrudeA3", byHand, byHand.getNode(0));
		apply("tDart0Orbit_0_1", byInference, byInference.getNode(0));
		assertEquals(16, byInference.size());
		assertEquals(alphas(byHand), alphas(byInference));
	}

	@Test
	void partInferenceFollowsTheMapping() {
		gen.setLeftPatternRaw(square(new JerboaGMapArray(modeler), 0));
		// Raw patterns are used as given. The right square plays each role one dart later, and the
		// mapping r to r + 1 pairs each dart with the dart of the same role.
		gen.setRightPatternRaw(square(new JerboaGMapArray(modeler), 1));
		// A target orbit limits inference to one seed orbit, hence a single rule.
		gen.getParameters().setInferenceOrbit("<0,1>");
		Map<Integer, Integer> mapping = new HashMap<>();
		for (int r = 0; r < 8; r++)
			mapping.put(r, (r + 1) % 8);
		List<JMERuleAtomic> rules = infer(mapping);
		assertEquals(1, rules.size());
		assertEquals(List.of("n0 <0, 1> loops=[2, 3] arcs=[]"), describe(rules.get(0).getRight()));
		// Without the mapping, equal IDs pair each dart with its neighbour's image: alpha0 and
		// alpha1 swap.
		assertEquals(List.of("n0 <1, 0> loops=[2, 3] arcs=[]"), describe(infer(new HashMap<>()).get(0).getRight()));
	}

	/** The components of type type under c, depth first in layout order. */
	private static <T extends Component> List<T> components(Container c, Class<T> type) {
		List<T> res = new ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				res.add(type.cast(child));
			if (child instanceof Container)
				res.addAll(components((Container) child, type));
		}
		return res;
	}

	private static AbstractButton button(Container c, String text, int index) {
		// Returns the index-th button with that text, counted depth first in layout order.
		return components(c, AbstractButton.class).stream().filter(b -> text.equals(b.getText())).toList().get(index);
	}

	@Test
	void partInferenceCopiesADartListedTwiceOnce() {
		Container frame = (Container) studio.getWindowViewer();
		// The window's other GMapViewer, besides the studio's own, is filled as the right pattern.
		GMapViewer right = components(frame, GMapViewer.class).stream().filter(v -> v != studio.getViewer()).findFirst().orElseThrow();
		square(modeler.getGMap(), 0);
		square(right.getGMap(), 0);
		// The left square is listed twice.
		button(frame, "Add All", 0).doClick();
		// The first Add All is pressed twice and the second once. The inferred rule must still
		// hold each left dart once, as the single n0 below shows.
		button(frame, "Add All", 0).doClick();
		button(frame, "Add All", 1).doClick();
		gen.getParameters().setInferenceOrbit("<0,1>");
		// Presses OK on the category and prefix dialogs that Inference opens.
		Thread answer = new Thread(() -> {
			// Runs apart from the test thread, which is busy inside the Inference click. It posts
			// each OK click onto the Swing event thread and loops until interrupted.
			while (true) {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing())
						SwingUtilities.invokeLater(() -> button((JDialog) w, "OK", 0).doClick());
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		answer.start();
		try {
			button(frame, "Inference", 0).doClick();
		} finally {
			// Stops the helper even when the click throws. The interrupt makes sleep throw
			// InterruptedException, which returns from the loop.
			answer.interrupt();
		}
		// Inference started from the window leaves its rules in the editor modeler, read back
		// here.
		List<?> rules = studio.getEditor().getModeler().getInferedRules();
		assertEquals(1, rules.size());
		assertEquals(List.of("n0 <0, 1> loops=[2, 3] arcs=[]"), describe(((JMERuleAtomic) rules.get(0)).getRight()));
	}

	@Test
	void parametersChangeTheNextInference() throws JerboaException {
		List<JMERuleAtomic> all = inferExtrude();
		// With loops allowed, some rule hooks an orbit holding dimension 2, which is free on the
		// square.
		assertTrue(all.stream().anyMatch(r -> r.getHooks().get(0).getOrbit().contains(2)));

		// The menu is found by its text; if addParameters never ran, menu stays null and getItem
		// throws.
		JMenu menu = null;
		for (int i = 0; i < studio.getEditor().menuBar.getMenuCount(); i++) {
			if ("Parameters".equals(studio.getEditor().menuBar.getMenu(i).getText()))
				menu = studio.getEditor().menuBar.getMenu(i);
		}
		// Item 0 is Exclude loops, the first switch the menu adds. doClick toggles it and fires
		// the listener that writes the parameter.
		JCheckBoxMenuItem excludeLoops = (JCheckBoxMenuItem) menu.getItem(0);
		excludeLoops.doClick();
		assertTrue(gen.getParameters().getExcludeLoops());
		List<JMERuleAtomic> noLoops = infer(new HashMap<>());
		assertFalse(noLoops.isEmpty());
		// Excluding loops drops every rule whose hook orbit holds the free dimensions 2 or 3,
		// leaving fewer rules but not none.
		assertTrue(noLoops.size() < all.size());
		for (JMERuleAtomic r : noLoops) {
			JerboaOrbit hook = r.getHooks().get(0).getOrbit();
			assertFalse(hook.contains(2) || hook.contains(3), r.getName());
		}

		// A second click turns exclusion off again, so only the target orbit restricts this run;
		// the spaces in it parse like <0,1>.
		excludeLoops.doClick();
		gen.getParameters().setInferenceOrbit("<0, 1>");
		List<JMERuleAtomic> faces = infer(new HashMap<>());
		assertEquals(1, faces.size());
		assertEquals(FACE, faces.get(0).getHooks().get(0).getOrbit());
	}

	@Test
	void generatedInstanceMatchesTheRule() throws JerboaException {
		JMERuleAtomic rule = find(inferExtrude(), "tDart0Orbit_0");
		// The square's 8 darts fall into 4 <0> orbits, one left node each.
		assertEquals(4, rule.getLeft().getNodes().size());
		JerboaGMap g = new JerboaGMapArray(modeler);
		// Generates a GMap for the rule's left side; the test expects its size to be a multiple of
		// the 4 left nodes.
		new JMSInstanceGenerator(gen, g, rule, new GMapStrategyClosed(rule)).inferInstance();
		int instance = g.size();
		assertEquals(0, instance % 4);
		JerboaInputHooksGeneric in = new JerboaInputHooksGeneric();
		in.addCol(g.getNode(0));
		gen.convertToView(rule).applyRule(g, in);
		// The rule gives each dart a twin, doubling the size.
		assertEquals(2 * instance, g.size());
	}

	@Test
	void heavyStrategyGivesThePositionOfAFreeDimension() {
		JMERuleAtomic rule = new JMERuleAtomic(studio.getEditor().getModeler(), "grow");
		JMENode hook = rule.getLeft().creatNode(0, 0);
		hook.setOrbit(JerboaOrbit.orbit(0, -1, 3));
		hook.setKind(JMENodeKind.HOOK);
		JerboaDart[] d = new JerboaGMapArray(modeler).addNodes(2);
		d[0].setAlpha(0, d[1]);
		JerboaRowPattern row = new JerboaRowPattern(1);
		// The question is asked 20 times below, so any varying answer would show.
		row.setNode(hook.getID(), d[0]);
		// alpha0 is linked and -1 is no dimension: only alpha3, at position 2, can be extended.
		for (int i = 0; i < 20; i++)
			assertEquals(2, new GMapGeneratorStrategy(rule).getAlphaIdx(0, row));
	}

	@Test
	void kamadaKawaiSpreadsLinkedDartsToTheSpringLength() {
		JMERuleAtomic rule = new JMERuleAtomic(studio.getEditor().getModeler(), "layout");
		// The expected spring length is 5, within 1.5.
		JMSDisplayGraph graph = new JMSDisplayGraph();
		// Path a -0- b -1- c, with a and b starting at the same place.
		JMSDisplayDart a = new JMSDisplayDart(graph, rule.getLeft().creatNode(0, 0));
		JMSDisplayDart b = new JMSDisplayDart(graph, rule.getLeft().creatNode(0, 0));
		JMSDisplayDart c = new JMSDisplayDart(graph, rule.getLeft().creatNode(40, 0));
		graph.addArc(a, b, 0);
		graph.addArc(b, c, 1);
		new JMSKamadaKawai(graph).computeDisplay();
		assertEquals(5, Math.hypot(a.getX() - b.getX(), a.getY() - b.getY()), 1.5);
		assertEquals(5, Math.hypot(b.getX() - c.getX(), b.getY() - c.getY()), 1.5);
	}

	@Test
	void emptyLeftPatternGivesOneCreationRule() throws JerboaException {
		// A null left pattern is skipped and no -1 arcs are made, so the only rule has an empty
		// left side and creates the whole right square.
		gen.setLeftPatternRaw(null);
		gen.setRightPatternRaw(square());
		List<JMERuleAtomic> rules = infer(new HashMap<>());
		assertEquals(1, rules.size());
		assertEquals("tCreatRule", rules.get(0).getName());
		assertTrue(rules.get(0).getLeft().getNodes().isEmpty());
		modeler.registerRule(gen.convertToView(rules.get(0)));
		JerboaGMap created = new JerboaGMapArray(modeler);
		apply("tCreatRule", created, null);
		// Applied with no hook to an empty GMap, the rule rebuilds a square equal to a fresh one,
		// link for link.
		assertEquals(alphas(square()), alphas(created));
	}

	@Test
	void isomorphicFoldingsAreKeptOnce() throws JerboaException {
		gen.getParameters().setInferenceOrbit("<0,1>");
		// Two squares in one GMap, 16 darts. With equal patterns both squares fold the same way,
		// so one rule is kept.
		JerboaGMap two = square(square(), 0);
		gen.setLeftPattern(two);
		gen.setRightPattern(two);
		assertEquals(1, infer(new HashMap<>()).size());
		// Extruding only the first square makes the two squares' outcomes differ, giving one rule
		// seeded at dart 0 and one at dart 8, the second square's first dart.
		apply("ExtrudeA3", two, two.getNode(0));
		gen.setRightPattern(two);
		assertEquals(List.of("tDart0Orbit_0_1", "tDart8Orbit_0_1"),
				infer(new HashMap<>()).stream().map(JMERuleAtomic::getName).toList());
	}

	@Test
	void seedWhoseDartsDisagreeGivesNoRule() {
		// Path 1 -a0- 0 -a1- 2 -a0- 3: in each <0> orbit one dart has an alpha1 arc, the other a loop.
		JerboaGMap g = new JerboaGMapArray(modeler);
		JerboaDart[] d = g.addNodes(4);
		d[0].setAlpha(0, d[1]);
		d[0].setAlpha(1, d[2]);
		d[2].setAlpha(0, d[3]);
		gen.setLeftPatternRaw(g);
		gen.setRightPatternRaw(g);
		gen.getParameters().setInferenceOrbit("<0>");
		assertTrue(infer(new HashMap<>()).isEmpty());
		// In the <1> orbit {0, 2} both darts agree: the seed's node is the first left node and the hook.
		gen.getParameters().setInferenceOrbit("<1>");
		assertEquals(List.of("n0 <1> HOOK loops=[2, 3] arcs=[0:n1]", "n1 <_> loops=[1, 2, 3] arcs=[0:n0]"),
				describe(find(infer(new HashMap<>()), "tDart0Orbit_1").getLeft()));
	}

	@Test
	void eachLeftComponentGetsAHook() throws JerboaException {
		// Two edges sewn along alpha2: the rule has two left components, so two hooks.
		JerboaGMap g = new JerboaGMapArray(modeler);
		JerboaDart[] d = g.addNodes(4);
		d[0].setAlpha(0, d[1]);
		d[2].setAlpha(0, d[3]);
		// The left pattern is copied before the alpha2 sewing, so it holds two separate edges
		// while the right pattern holds them sewn.
		gen.setLeftPattern(g);
		d[0].setAlpha(2, d[2]);
		d[1].setAlpha(2, d[3]);
		gen.setRightPattern(g);
		gen.getParameters().setInferenceOrbit("<0>");
		JMERuleAtomic rule = find(infer(new HashMap<>()), "tDart0Orbit_0");
		// Two left components need two hooks, each passed as its own column when the rule is
		// applied.
		assertEquals(2, rule.getHooks().size());

		JerboaGMap h = new JerboaGMapArray(modeler);
		JerboaDart[] e = h.addNodes(4);
		e[0].setAlpha(0, e[1]);
		e[2].setAlpha(0, e[3]);
		JerboaInputHooksGeneric in = new JerboaInputHooksGeneric();
		in.addCol(e[0]);
		in.addCol(e[2]);
		// Hooks e[0] and e[2], one per edge: sewing h this way must reproduce g link for link.
		gen.convertToView(rule).applyRule(h, in);
		assertEquals(alphas(g), alphas(h));
	}

}
