// Stand-in for the tools' console task monitor (plain stand-in, not the original tools).
package fr.up.xlim.sic.ig.jerboa.trigger.tools;

/** Prints each message of a task on the standard output. */
public class JerboaMonitorInfoConsole implements JerboaMonitorInfo {

	@Override
	public void setMessage(String msg) {
		System.out.println(msg);
	}
}
