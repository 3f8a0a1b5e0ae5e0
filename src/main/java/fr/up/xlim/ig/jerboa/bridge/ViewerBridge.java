package fr.up.xlim.ig.jerboa.bridge;

import fr.up.xlim.ig.jerboa.ebds.Color3;
import fr.up.xlim.ig.jerboa.ebds.Normal3;
import fr.up.xlim.ig.jerboa.ebds.Point3;
import fr.up.xlim.ig.jerboa.studio.JerboaModelerStudio;
import fr.up.xlim.ig.jerboa.studio.JerboaStudio.JerboaStudioPart;
import fr.up.xlim.sic.ig.jerboa.trigger.tools.JerboaMonitorInfo;
import fr.up.xlim.sic.ig.jerboa.viewer.GMapViewerBridge;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import up.jerboa.core.JerboaDart;
import up.jerboa.core.JerboaGMap;

/**
 * Links a viewer to one part of the studio: files are loaded into the part's modeler GMap, added to
 * what it already holds.
 */
public class ViewerBridge implements GMapViewerBridge {

	private JerboaStudioPart part;

	public ViewerBridge(JerboaStudioPart part) {
		this.part = part;
	}

	@Override
	public void load(File file, JerboaMonitorInfo worker) {
		loadFile(file, FILEFORMAT.AUTO, worker);
	}

	public void loadFile(File file, FILEFORMAT format, JerboaMonitorInfo worker) {
		if (format == FILEFORMAT.AUTO && file.getName().toLowerCase().endsWith(".off"))
			format = FILEFORMAT.OFF;
		if (format != FILEFORMAT.OFF) {
			worker.setMessage("Unknown file format: " + file);
			return;
		}
		try {
			loadOFF(file);
			worker.setMessage("Loaded " + file);
		} catch (IOException | RuntimeException e) {
			worker.setMessage("Cannot read " + file + ": " + e);
		}
	}

	/**
	 * Reads the whole file before any dart is made, so a file that cannot be read adds nothing. Each
	 * face of k vertices gives 2k darts: alpha0 along its edges, alpha1 at its corners, alpha2 with
	 * the face on the other side of an edge, alpha3 free.
	 */
	private void loadOFF(File file) throws IOException {
		List<String[]> lines = new ArrayList<>();
		for (String line : Files.readAllLines(file.toPath())) {
			int comment = line.indexOf('#');
			String text = (comment >= 0 ? line.substring(0, comment) : line).trim();
			if (!text.isEmpty())
				lines.add(text.split("\\s+"));
		}
		if (lines.isEmpty() || !lines.get(0)[0].endsWith("OFF"))
			throw new IOException("missing OFF header");
		int row = lines.get(0).length > 1 ? 0 : 1;
		String[] counts = lines.get(row);
		int first = row == 0 ? 1 : 0;
		int nbVertices = Integer.parseInt(counts[first]);
		int nbFaces = Integer.parseInt(counts[first + 1]);
		Point3[] vertices = new Point3[nbVertices];
		for (int i = 0; i < nbVertices; i++) {
			String[] v = lines.get(row + 1 + i);
			vertices[i] = new Point3(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]));
		}
		int[][] faces = new int[nbFaces][];
		for (int f = 0; f < nbFaces; f++) {
			String[] t = lines.get(row + 1 + nbVertices + f);
			faces[f] = new int[Integer.parseInt(t[0])];
			for (int i = 0; i < faces[f].length; i++) {
				faces[f][i] = Integer.parseInt(t[i + 1]);
				if (faces[f][i] < 0 || faces[f][i] >= nbVertices)
					throw new IOException("vertex index out of range in face " + f);
			}
		}
		buildFaces(vertices, faces);
	}

	private void buildFaces(Point3[] vertices, int[][] faces) {
		JerboaModelerStudio modeler = part.getModeler();
		JerboaGMap gmap = modeler.getGMap();
		int position = modeler.getPosition().getID();
		int orient = modeler.getOrient().getID();
		// Key "u v" of an edge from vertex u to vertex v -> its dart at u and its dart at v.
		Map<String, JerboaDart[]> edges = new HashMap<>();
		for (int[] face : faces) {
			int k = face.length;
			JerboaDart[] darts = gmap.addNodes(2 * k);
			Color3 color = Color3.randomColor();
			for (int i = 0; i < k; i++) {
				JerboaDart a = darts[2 * i];
				JerboaDart b = darts[2 * i + 1];
				int u = face[i];
				int v = face[(i + 1) % k];
				a.setAlpha(0, b);
				b.setAlpha(1, darts[(2 * i + 2) % (2 * k)]);
				a.setEmbedding(position, vertices[u]);
				b.setEmbedding(position, vertices[v]);
				a.setEmbedding(orient, true);
				b.setEmbedding(orient, false);
				JerboaDart[] twin = edges.remove(v + " " + u);
				if (twin != null) {
					a.setAlpha(2, twin[1]);
					b.setAlpha(2, twin[0]);
				} else
					edges.put(u + " " + v, new JerboaDart[] { a, b });
			}
			Normal3 normal = Normal3.computeNewellMethod(darts[0]);
			for (JerboaDart d : darts) {
				d.setEmbedding(modeler.getColor().getID(), color);
				d.setEmbedding(modeler.getNormal().getID(), normal);
			}
		}
	}
}
