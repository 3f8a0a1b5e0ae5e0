// Stand-in for the topology kernel's JerboaGMapDuplicateException (small working replacement, not the original).
package up.jerboa.exception;

/**
 * A GMap could not be copied into another one.
 */
public class JerboaGMapDuplicateException extends JerboaException {

	private static final long serialVersionUID = 1L;

	public JerboaGMapDuplicateException(String msg) {
		super(msg);
	}
}
