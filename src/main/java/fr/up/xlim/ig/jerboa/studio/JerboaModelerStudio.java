/*
 * Sets up a dimension-3 modeler with four embeddings and thirteen rules; the getters hand out the
 * embedding infos, whose IDs callers use to read and write dart embeddings.
 */
package fr.up.xlim.ig.jerboa.studio;

import fr.up.xlim.ig.jerboa.ebds.Color3;
import fr.up.xlim.ig.jerboa.ebds.Normal3;
import fr.up.xlim.ig.jerboa.ebds.Point3;
import fr.up.xlim.ig.jerboa.studio.color.SetColorFace;
import fr.up.xlim.ig.jerboa.studio.color.SetColorVolume;
import fr.up.xlim.ig.jerboa.studio.duplication.Duplicate;
import fr.up.xlim.ig.jerboa.studio.extrusion.ExtrudeA1;
import fr.up.xlim.ig.jerboa.studio.extrusion.ExtrudeA2;
import fr.up.xlim.ig.jerboa.studio.extrusion.ExtrudeA3;
import fr.up.xlim.ig.jerboa.studio.geologie.AddOneLayer;
import fr.up.xlim.ig.jerboa.studio.geologie.AddTwoLayers;
import fr.up.xlim.ig.jerboa.studio.geologie.AddZeroLayer;
import fr.up.xlim.ig.jerboa.studio.normal.FlipNormalConnex;
import fr.up.xlim.ig.jerboa.studio.normal.FlipNormalFace;
import fr.up.xlim.ig.jerboa.studio.normal.NewellNormalConnex;
import fr.up.xlim.ig.jerboa.studio.normal.NewellNormalFace;

import up.jerboa.core.JerboaEmbeddingInfo;
import up.jerboa.core.JerboaModeler;
import up.jerboa.core.JerboaOrbit;
import up.jerboa.exception.JerboaException;

/**
 * Modeler of dimension 3 shared by the studio's viewers. The embedding IDs follow the declaration
 * order: 0 position, 1 color, 2 orient, 3 normal (Duplicate reads them by these numbers).
 */
public class JerboaModelerStudio extends JerboaModeler {

	/**
	 * Assigned once in the constructor and protected, so subclasses can read them directly.
	 */
	protected JerboaEmbeddingInfo position;
	protected JerboaEmbeddingInfo color;
	protected JerboaEmbeddingInfo orient;
	protected JerboaEmbeddingInfo normal;

	public JerboaModelerStudio() throws JerboaException {
		super("JerboaModelerStudio", 3);

		// Orbit <1,2,3>: every dart reachable through alpha1, alpha2 and alpha3 shares one point,
		// so there is one point per vertex.
		position = new JerboaEmbeddingInfo("position", JerboaOrbit.orbit(1,2,3), Point3.class);
		// Color and normal use orbit <0,1>, so every dart of a face shares the same value.
		color = new JerboaEmbeddingInfo("color", JerboaOrbit.orbit(0,1), Color3.class);
		// The empty orbit makes orient belong to each dart alone, one Boolean per dart.
		orient = new JerboaEmbeddingInfo("orient", JerboaOrbit.orbit(), Boolean.class);
		normal = new JerboaEmbeddingInfo("normal", JerboaOrbit.orbit(0,1), Normal3.class);
		// The argument order here fixes the IDs given in the class comment, so reordering these
		// four changes the numbers Duplicate reads.
		registerEbdsAndResetGMAP(position, color, orient, normal);

		// Each rule is built with this modeler after the embeddings are registered; the
		// constructor passes on a JerboaException from either step.
		registerRule(new SetColorFace(this));
		registerRule(new SetColorVolume(this));
		registerRule(new ExtrudeA1(this));
		registerRule(new ExtrudeA2(this));
		registerRule(new ExtrudeA3(this));
		registerRule(new Duplicate(this));
		registerRule(new FlipNormalFace(this));
		registerRule(new FlipNormalConnex(this));
		registerRule(new NewellNormalFace(this));
		registerRule(new NewellNormalConnex(this));
		registerRule(new AddZeroLayer(this));
		registerRule(new AddOneLayer(this));
		registerRule(new AddTwoLayers(this));
	}

	public JerboaEmbeddingInfo getPosition() {
		return position;
	}

	public JerboaEmbeddingInfo getColor() {
		return color;
	}

	public JerboaEmbeddingInfo getOrient() {
		return orient;
	}

	public JerboaEmbeddingInfo getNormal() {
		return normal;
	}
}
