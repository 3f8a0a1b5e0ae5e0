package fr.up.xlim.ig.jerboa.studio.tools.orbitGenerator;

import java.util.Iterator;
import java.util.NoSuchElementException;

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
		return new Iterator<JerboaOrbit>() {
			private int mask = 0;

			@Override
			public boolean hasNext() {
				return mask < (1 << (maxDim + 1));
			}

			@Override
			public JerboaOrbit next() {
				if (!hasNext())
					throw new NoSuchElementException();
				int[] dims = new int[Integer.bitCount(mask)];
				int k = 0;
				for (int d = 0; d <= maxDim; d++) {
					if ((mask & (1 << d)) != 0)
						dims[k++] = d;
				}
				mask++;
				return JerboaOrbit.orbit(dims);
			}
		};
	}

}
