/*
 * Wraps MessageDialog.openQuestion, which blocks until the user answers; closing the dialog
 * without choosing counts as no.
 */
package com.pelnelio.ide.internal.api.ui;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog helpers.
 */
public class DialogUtils {

	private DialogUtils() {
	}

	/**
	 * Asks a yes/no question and returns true for yes.
	 */
	public static boolean showQuestionDialog(Shell shell, String title, String message) {
		return MessageDialog.openQuestion(shell, title, message);
	}
}
