// Stand-in for the topology kernel's JerboaOrbit (small working replacement, not the original).
package up.jerboa.core;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

/**
 * Ordered list of dimensions, such as <0,1>. A -1 position is a dimension that is not followed (a
 * rule node label keeps it so that its positions stay in step with its hook's orbit).
 */
public class JerboaOrbit implements Iterable<Integer> {

	private final int[] dims;

	private JerboaOrbit(int[] dims) {
		this.dims = dims;
	}

	/**
	 * Renames base position by position through rename; a dimension the map does not hold becomes
	 * -1.
	 */
	public JerboaOrbit(JerboaOrbit base, Map<Integer, Integer> rename) {
		this.dims = new int[base.size()];
		for (int i = 0; i < dims.length; i++) {
			Integer d = rename.get(base.get(i));
			dims[i] = (d == null) ? -1 : d;
		}
	}

	public static JerboaOrbit orbit(int... dims) {
		return new JerboaOrbit(dims.clone());
	}

	/**
	 * Reads text such as "<1 , 2 >" ("_" stands for -1). Null or blank text, and "<>", give the empty
	 * orbit. Text that is not a list of integers throws NumberFormatException.
	 */
	public static JerboaOrbit parseOrbit(String s) {
		String t = (s == null) ? "" : s.trim();
		if (t.startsWith("<"))
			t = t.substring(1);
		if (t.endsWith(">"))
			t = t.substring(0, t.length() - 1);
		if (t.isBlank())
			return new JerboaOrbit(new int[0]);
		String[] parts = t.split(",");
		int[] dims = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			dims[i] = p.equals("_") ? -1 : Integer.parseInt(p);
		}
		return new JerboaOrbit(dims);
	}

	public int[] tab() {
		return dims.clone();
	}

	public int get(int pos) {
		return dims[pos];
	}

	public int size() {
		return dims.length;
	}

	public boolean contains(int dim) {
		for (int d : dims) {
			if (d == dim)
				return true;
		}
		return false;
	}

	@Override
	public Iterator<Integer> iterator() {
		return Arrays.stream(dims).iterator();
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof JerboaOrbit) && Arrays.equals(dims, ((JerboaOrbit) o).dims);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(dims);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<");
		for (int i = 0; i < dims.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(dims[i] < 0 ? "_" : String.valueOf(dims[i]));
		}
		return sb.append(">").toString();
	}

	/**
	 * Name part made of letters, digits and underscores: <0,1> gives "_0_1", -1 gives "_m1" and the
	 * empty orbit gives "_".
	 */
	public String javaCompliantString() {
		if (dims.length == 0)
			return "_";
		StringBuilder sb = new StringBuilder();
		for (int d : dims)
			sb.append(d < 0 ? "_m" + (-d) : "_" + d);
		return sb.toString();
	}
}
