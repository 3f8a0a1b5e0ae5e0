/*
 * Generator strategy with no constraint: isClose answers OTHER for any orbit and id, no minimal
 * cell arity is required, and every input hook keeps a quality ratio of 1.
 */
package fr.up.xlim.ig.jerboa.studio.generator;

import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.Random;

import up.jerboa.core.JerboaInputHooks;
import up.jerboa.core.JerboaOrbit;

public class GMapStrategyDumb implements GMapGeneratorStrategy {

	private JMERuleAtomic rule;
	private int hooksizehint;

	public GMapStrategyDumb(JMERuleAtomic rule) {
		this.rule = rule;
		// The hint is drawn once per instance, from 1 to 30, since nextInt(30) yields 0 to 29.
		Random rand = new Random();
		//TODO: adapt value depending on the previous library heuristic
		this.hooksizehint = rand.nextInt(30)+1;
	}

	@Override
	public StrategyKind isClose(JerboaOrbit orbit, int id) {
		return StrategyKind.OTHER;
	}

	@Override
	public int getHookSizeHint() {
		return this.hooksizehint;
	}

	@Override
	public int arityCellDimMin(int dim, int id) {
		return 0;
	}

	@Override
	public float ratioQuality(JerboaInputHooks inputhook) {
		return 1.0f;
	}

}
