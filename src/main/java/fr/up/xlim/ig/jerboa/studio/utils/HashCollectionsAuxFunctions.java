package fr.up.xlim.ig.jerboa.studio.utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Helpers for maps whose values are sets (a key maps to a set of values).
 */
public class HashCollectionsAuxFunctions {

	private static final Random random = new Random();

	/** Adds value to the set of key, creating the set if needed. */
	public static <K, V> void addToSetMap(Map<K, Set<V>> map, K key, V value) {
		map.computeIfAbsent(key, k -> new HashSet<V>()).add(value);
	}

	public static <K, V> boolean containsSetMap(Map<K, Set<V>> map, K key, V value) {
		Set<V> set = map.get(key);
		return set != null && set.contains(value);
	}

	/** Removes value from the set of key; a key whose set becomes empty is removed. */
	public static <K, V> void removeFromSetMap(Map<K, Set<V>> map, K key, V value) {
		Set<V> set = map.get(key);
		if (set == null)
			return;
		set.remove(value);
		if (set.isEmpty())
			map.remove(key);
	}

	/** A uniformly chosen element of a non-empty set. */
	public static <T> T getRandomSetElement(Set<T> set) {
		Iterator<T> it = set.iterator();
		for (int i = random.nextInt(set.size()); i > 0; i--)
			it.next();
		return it.next();
	}

}
