/*
 * Holds the state of a generation loop over one rule: its first hook node, an attempt counter and
 * the last row id seen. mustContinue counts each call and answers true up to the 99th call while
 * the pattern has at most 100 rows; getAlphaIdx resets the counter when the row id changes, then
 * returns a random position in the hook's orbit whose alpha is free in that row.
 */
package fr.up.xlim.ig.jerboa.studio.generator.heavy;

import fr.up.xlim.sic.ig.jerboa.jme.model.JMENode;
import fr.up.xlim.sic.ig.jerboa.jme.model.JMERuleAtomic;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import up.jerboa.core.JerboaOrbit;
import up.jerboa.core.rule.JerboaRowPattern;

public class GMapGeneratorStrategy {

	private JMERuleAtomic rule;
	private JMENode hook;
	private Random rand;
	private int attempt;
	private int lastRowID;

	public GMapGeneratorStrategy(JMERuleAtomic rule) {
		this.rule = rule;
		this.rand = new Random();
		// With no hooks, hook stays null, so mustContinue always answers false and getAlphaIdx
		// always returns -1.
		if(this.rule.getHooks().size()>0)
			this.hook = this.rule.getHooks().get(0);
		this.attempt = 0;
		this.lastRowID = 0;
	}

	public boolean mustContinue(ArrayList<JerboaRowPattern> pattern) {
		this.attempt++;
		int size = pattern.size();
		if(rule != null && this.hook != null && size <= 100 && this.attempt < 100)
			return true;
		return false;
	}

	public int getAlphaIdx(int rowid, JerboaRowPattern row) {
		if(this.hook == null)
			return -1;
		if(rowid != this.lastRowID) {
			attempt = 0;
			this.lastRowID = rowid;
		}

		JerboaOrbit orbit = this.hook.getOrbit();
		// Positions of the orbit's entries; negative entries are dropped.
		List<Integer> lorb = IntStream.range(0, orbit.size()).filter(i -> orbit.get(i) >= 0).boxed().collect(Collectors.toList());

		// Each candidate is tried at most once; returns its position in the orbit, -1 when none is free.
		while(lorb.size() > 0) {
			int alphaidx = lorb.remove(rand.nextInt(lorb.size()));
			int alpha = orbit.get(alphaidx);
			if(row.get(this.hook.getID()).isFree(alpha)) {
				return alphaidx;
			}
		}
		return -1;
	}

}
