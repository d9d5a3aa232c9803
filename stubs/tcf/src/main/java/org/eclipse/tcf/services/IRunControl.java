/*
 * Stand-in for Eclipse TCF (org.eclipse.tcf.core), which is not on Maven Central: only the members the
 * program's device code calls. IRunControl is the TCF service that starts and stops execution contexts.
 */
package org.eclipse.tcf.services;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

/**
 * Controls the execution of contexts such as an MCU core.
 */
public interface IRunControl extends IService {

	String NAME = "RunControl"; //$NON-NLS-1$

	/**
	 * Resume mode: run normally.
	 */
	int RM_RESUME = 0;

	/**
	 * A context whose execution can be controlled.
	 */
	interface RunControlContext {

		String getID();

		/**
		 * Resumes execution.
		 *
		 * @param mode
		 *            how to run, {@link IRunControl#RM_RESUME}
		 * @param count
		 *            how many times to repeat the mode; ignored for RM_RESUME
		 * @param done
		 *            called on the dispatch thread when the command completes
		 */
		IToken resume(int mode, int count, DoneCommand done);
	}

	/**
	 * Completion of a run control command.
	 */
	interface DoneCommand {

		/**
		 * @param error
		 *            null when the command succeeded
		 */
		void doneCommand(IToken token, Exception error);
	}
}
