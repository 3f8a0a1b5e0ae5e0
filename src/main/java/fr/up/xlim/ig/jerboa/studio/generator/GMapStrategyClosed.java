/*
 * Generator strategy that forces every relation: isClose answers MUST for any orbit and id, cells
 * need at least 3 embeddings, and every input hook keeps a quality ratio of 1.
 */
package fr.up.xlim.ig.jerboa.studio.generator;

import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.Random;

import up.jerboa.core.JerboaInputHooks;
import up.jerboa.core.JerboaOrbit;

public class GMapStrategyClosed implements GMapGeneratorStrategy {

	private JMERuleAtomic rule;
	private int hooksizehint;

	public GMapStrategyClosed(JMERuleAtomic rule) {
		this.rule = rule;
		// The hint is drawn once per instance; nextInt(30) yields 0 to 29, so the hint spans 1 to
		// 30.
		Random rand = new Random();
		//TODO: adapt value depending on the previous library heuristic
		this.hooksizehint = rand.nextInt(30)+1;
	}

	@Override
	public StrategyKind isClose(JerboaOrbit orbit, int id) {
		return StrategyKind.MUST;
	}

	@Override
	public int getHookSizeHint() {
		return this.hooksizehint;
	}

	@Override
	public int arityCellDimMin(int dim, int id) {
		return 3;
	}

	@Override
	public float ratioQuality(JerboaInputHooks inputhook) {
		return 1.0f;
	}

}
