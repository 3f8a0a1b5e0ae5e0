/*
 * Holds two values as one hashable key; equals and hashCode combine source then target through
 * Objects, so either end may be null.
 */
package fr.up.xlim.ig.jerboa.studio.graph;

import java.util.Objects;

/**
 * Ordered pair (source, target); (a, b) and (b, a) are different paths.
 */
public class Path<T> {

	private T source;
	private T target;

	public Path(T source, T target) {
		this.source = source;
		this.target = target;
	}

	public T getSource() {
		return source;
	}

	public T getTarget() {
		return target;
	}

	@Override
	public int hashCode() {
		return Objects.hash(source, target);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Path))
			return false;
		Path<?> other = (Path<?>) obj;
		// Objects.equals counts two null ends as equal, matching Objects.hash, which also accepts
		// nulls.
		return Objects.equals(source, other.source) && Objects.equals(target, other.target);
	}

}
