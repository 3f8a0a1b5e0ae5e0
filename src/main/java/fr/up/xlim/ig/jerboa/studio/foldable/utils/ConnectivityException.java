package fr.up.xlim.ig.jerboa.studio.foldable.utils;

/**
 * Thrown when a folding step follows an arc that a dart of the fold graph does not have.
 */
public class ConnectivityException extends Exception {

	private static final long serialVersionUID = 3203915738447915251L;

	public ConnectivityException(String message) {
		super(message);
	}

}
