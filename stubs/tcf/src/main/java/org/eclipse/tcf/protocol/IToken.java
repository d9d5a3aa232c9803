/*
 * Stand-in for Eclipse TCF (org.eclipse.tcf.core), which is not on Maven Central: only the members the
 * program's device code calls. IToken stands for one command sent to a service.
 */
package org.eclipse.tcf.protocol;

/**
 * Handle of a command that has been sent and not yet answered.
 */
public interface IToken {

	/**
	 * Tries to cancel the command. A command that has not started yet is dropped, and its done
	 * callback gets an error.
	 *
	 * @return true if the command was cancelled, false if it had already started or finished
	 */
	boolean cancel();
}
