/*
 * Turns integer result codes into readable status messages by using each code as a position in a
 * fixed table.
 */
package up.xlim.ig.jerboa.transmitter.utils;

public class TransmitterCodeError {
	/**
	 * Codes are array indices, so reordering or inserting entries changes what every existing code
	 * means.
	 */
	static public final String[] ERROR_MESSAGE = {
		"NO CHANGE",
		"SUCCESS",
		"KO",
		"KO: The wanted gmap does not exist in the current situation",
		"KO: The wanted dart does not exist in the current gmap",
		"KO: Mispell enumdarts IN THE URL",
		"SUCCESS: Not all the wanted darts are in the result case",
		"KO: The index of the wanted embedding does bot exist in the current situation",
		"KO: The name of the wanted embedding does bot exist in the current situation",
		"KO: The name of the wanted rule does bot exist in the current situation",
		"KO: the URL does not have a pattern"};


	
	/**
	 * Valid codes run from 0 to 10; any other value throws ArrayIndexOutOfBoundsException.
	 */
	static public String getMessage(int errCode) {return ERROR_MESSAGE[errCode];}	
}
