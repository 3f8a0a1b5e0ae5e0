// Stand-in for the topology kernel's JerboaException (small working replacement, not the original).
package up.jerboa.exception;

/**
 * Checked failure of a kernel operation, such as a rule whose left pattern does not match.
 */
public class JerboaException extends Exception {

	private static final long serialVersionUID = 1L;

	public JerboaException(String msg) {
		super(msg);
	}
}
