// Stand-in for the topology kernel's Pair (small working replacement, not the original).
package up.jerboa.core.util;

/**
 * Immutable pair of two values, equal when both parts are.
 */
public record Pair<L, R>(L l, R r) {
}
