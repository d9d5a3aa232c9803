/*
 * Declares the asynchronous flash commands and a separate progress feed. flash starts writing an
 * image and answers through its DoneCommand when it ends. cancelFlash is a second command on the
 * same context, after which the first one's callback reports an error, so a cancelling caller sees
 * both completions. Progress does not come through the command but through listeners registered on
 * the service.
 */
package com.pelnelio.ide.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;

/**
 * Service "FlashSupport": writes an image to a kit (its firmware package) or to an MCU (an
 * application). The device must be connected first.
 */
public interface IFlashSupport extends IBaseSLSService {

	/**
	 * The TCF service name this interface stands for.
	 */
	String NAME = "FlashSupport"; //$NON-NLS-1$

	/**
	 * Told about the progress of every flash operation of the service, on the dispatch thread.
	 */
	interface FlashProgressListener {

		/**
		 * @param operationId
		 *            identifies the flash operation
		 * @param percent
		 *            progress of the current phase, 0 to 100
		 * @param subTaskName
		 *            name of the current phase, such as "Writing"
		 */
		void flashProgress(String operationId, int percent, String subTaskName);
	}

	/**
	 * Writes the image file to the context.
	 *
	 * @param options
	 *            "eraseMode" ("page" or "chip"), "verify" and "lock" (Boolean) for an MCU
	 */
	IToken flash(String contextId, String file, Map<String, Object> options, DoneCommand done);

	/**
	 * Stops the flash operation running on the context; its own command then ends with an error.
	 */
	IToken cancelFlash(String contextId, DoneCommand done);

	/**
	 * A listener hears the progress of every flash operation of the service, not only its
	 * caller's, so it has to compare operationId to follow one operation.
	 */
	void addProgressListener(FlashProgressListener listener);

	/**
	 * Stops progress calls to a listener added through addProgressListener.
	 */
	void removeProgressListener(FlashProgressListener listener);
}
