package com.pelnelio.ide.tcf.services;

import org.eclipse.tcf.protocol.IService;
import org.eclipse.tcf.protocol.IToken;

/**
 * Base of the device agent's services. Their commands answer on the TCF dispatch thread.
 */
public interface IBaseSLSService extends IService {

	/**
	 * Completion of a command that returns no data.
	 */
	interface DoneCommand {

		/**
		 * @param error
		 *            null when the command succeeded
		 */
		void doneCommand(IToken token, Exception error);
	}
}
