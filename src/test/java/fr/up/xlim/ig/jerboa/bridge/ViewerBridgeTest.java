/*
 * Loads OFF files through ViewerBridge into a fresh inference modeler and checks the GMap
 * afterward. A cube becomes a closed surface with every embedding set, and a second load adds
 * darts rather than replacing them. A malformed or a missing file adds nothing and reports one
 * message per failure to the callback.
 */
package fr.up.xlim.ig.jerboa.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.up.xlim.ig.jerboa.studio.JerboaStudio;
import fr.up.xlim.ig.jerboa.studio.modeler.JerboaModelerStudioWithInference;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;

class ViewerBridgeTest {

	private JerboaModelerStudioWithInference modeler;
	private ViewerBridge bridge;
	private List<String> messages = new ArrayList<>();

	@BeforeEach
	void setUp() throws Exception {
		JerboaStudio studio = new JerboaStudio("JerboaModelerStudio_demo.jme");
		modeler = new JerboaModelerStudioWithInference(studio);
		bridge = new ViewerBridge(studio.new JerboaStudioPart(modeler));
	}

	@Test
	void cubeGivesAClosedSurfaceWithEveryEmbedding() {
		bridge.loadFile(new File("examples/cube.off"), FILEFORMAT.AUTO, messages::add);
		JerboaGMap gmap = modeler.getGMap();
		// Six quadrilateral faces of 8 darts each: 6 × 8 = 48.
		assertEquals(48, gmap.size());
		Set<Object> positions = new HashSet<>();
		for (JerboaDart d : gmap) {
			for (int dim = 0; dim <= 2; dim++) {
				assertFalse(d.isFree(dim));
				assertSame(d, d.alpha(dim).alpha(dim));
			}
			// Sewn in dimensions 0 to 2 but free in 3: one closed surface with no volume glued on.
			assertTrue(d.isFree(3));
			for (int ebd = 0; ebd < 4; ebd++)
				assertNotNull(d.ebd(ebd));
			positions.add(d.ebd(0));
		}
		// The 48 darts share 8 distinct point embeddings, one per corner.
		assertEquals(8, positions.size());
		// Loading again adds a second cube rather than replacing the first.
		bridge.loadFile(new File("examples/cube.off"), FILEFORMAT.OFF, messages::add);
		assertEquals(96, gmap.size());
	}

	@Test
	void unreadableFileAddsNothingAndIsReported(@TempDir Path dir) throws Exception {
		// The header promises 3 vertices and 1 face, but only 2 vertex lines follow, so the read
		// must fail.
		Path bad = Files.writeString(dir.resolve("bad.off"), "OFF\n3 1 0\n0 0 0\n1 0 0\n");
		bridge.loadFile(bad.toFile(), FILEFORMAT.AUTO, messages::add);
		bridge.loadFile(dir.resolve("missing.off").toFile(), FILEFORMAT.AUTO, messages::add);
		assertEquals(0, modeler.getGMap().size());
		assertEquals(2, messages.size());
		// The missing file fails too, giving two messages in all; the malformed file's message
		// comes first.
		assertTrue(messages.get(0).startsWith("Cannot read"));
	}
}
