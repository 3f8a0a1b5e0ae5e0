/*
 * Holds the four inference switches and the target orbit text. The generator's Parameters menu
 * sets each check box from a getter and calls the setter on every click; the generator reads the
 * values when it runs, so a change applies to the next inference.
 */
package fr.up.xlim.ig.jerboa.studio.tools;

import up.jerboa.core.JerboaOrbit;

/**
 * Switches of the rule inference, and the optional target orbit typed by the user (blank for every
 * orbit).
 */
public class JerboaInferRuleParameters {

	private boolean excludeLoops = false;
	private boolean openMaxDim = false;
	private boolean directMapping = false;
	private boolean display = false;
	private String inferenceOrbit = "";

	public boolean getExcludeLoops() {
		return excludeLoops;
	}

	public void setExcludeLoops(boolean excludeLoops) {
		this.excludeLoops = excludeLoops;
	}

	public boolean getOpenMaxDim() {
		return openMaxDim;
	}

	public void setOpenMaxDim(boolean openMaxDim) {
		this.openMaxDim = openMaxDim;
	}

	public boolean getDirectMapping() {
		return directMapping;
	}

	public void setDirectMapping(boolean directMapping) {
		this.directMapping = directMapping;
	}

	public boolean getDisplay() {
		return display;
	}

	public void setDisplay(boolean display) {
		this.display = display;
	}

	public void setInferenceOrbit(String inferenceOrbit) {
		this.inferenceOrbit = inferenceOrbit;
	}

	/**
	 * Null, empty or whitespace-only text all mean no target orbit; convertInferenceOrbit parses
	 * the raw text as it is, so check this first.
	 */
	public boolean hasInferenceOrbit() {
		return inferenceOrbit != null && !inferenceOrbit.isBlank();
	}

	public JerboaOrbit convertInferenceOrbit() {
		return JerboaOrbit.parseOrbit(inferenceOrbit);
	}

}
