package fr.up.xlim.ig.jerboa.bridge;

/**
 * File formats the viewer bridge loads. AUTO picks the format from the file's extension.
 */
public enum FILEFORMAT {
	AUTO,
	OFF;
}
