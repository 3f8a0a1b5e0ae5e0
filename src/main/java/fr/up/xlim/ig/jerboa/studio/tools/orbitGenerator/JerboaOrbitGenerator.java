/*
 * Builds the whole list again on each iterator() call, one orbit per bitmask over maxDim + 1 bits,
 * so there are 2^(maxDim+1) orbits: 16 for maxDim 3.
 */
package fr.up.xlim.ig.jerboa.studio.tools.orbitGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.IntStream;

import up.jerboa.core.JerboaOrbit;

/**
 * Every orbit on the dimensions 0..maxDim, each subset once with its dimensions in increasing
 * order: <>, <0>, <1>, <0, 1>, <2>, ...
 */
public class JerboaOrbitGenerator implements Iterable<JerboaOrbit> {

	private int maxDim;

	public JerboaOrbitGenerator(int maxDim) {
		this.maxDim = maxDim;
	}

	@Override
	public Iterator<JerboaOrbit> iterator() {
		List<JerboaOrbit> orbits = new ArrayList<JerboaOrbit>();
		// Bit d of mask picks dimension d: mask 5 (binary 101) gives <0, 2>.
		for (int mask = 0; mask < (1 << (maxDim + 1)); mask++) {
			final int subset = mask;
			orbits.add(JerboaOrbit.orbit(IntStream.rangeClosed(0, maxDim).filter(d -> (subset & (1 << d)) != 0).toArray()));
		}
		return orbits.iterator();
	}

}
