// Stand-in for the tools' task monitor interface (plain interface, not the original tools).
package fr.up.xlim.sic.ig.jerboa.trigger.tools;

/** Receives the messages of a long task. */
public interface JerboaMonitorInfo {

	void setMessage(String msg);
}
