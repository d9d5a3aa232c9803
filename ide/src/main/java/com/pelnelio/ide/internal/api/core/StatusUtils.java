/*
 * Renders a status tree as plain text for messages and logs. Each status gives one line of
 * severity, plug-in, code and message, followed by its exception's stack trace one level deeper.
 * Its children are then rendered recursively one level deeper again, using TextUtils.indent with
 * tabs.
 */
package com.pelnelio.ide.internal.api.core;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;

/**
 * Status helpers.
 */
public class StatusUtils {

	private StatusUtils() {
	}

	/**
	 * Describes the status, its exception's stack trace and its children (indented), one status per
	 * line.
	 */
	public static String statusToString(IStatus status) {
		StringBuilder sb = new StringBuilder();
		append(sb, status, 0);
		return sb.toString();
	}

	private static void append(StringBuilder sb, IStatus status, int level) {
		StringBuilder line = new StringBuilder();
		line.append(severityToString(status.getSeverity())).append(' ');
		line.append(status.getPlugin()).append(" code=").append(status.getCode()).append(": "); //$NON-NLS-1$ //$NON-NLS-2$
		line.append(status.getMessage());
		// Level is the depth in the tree; for an error with one warning child the warning line
		// starts with one tab.
		sb.append(TextUtils.indent(line.toString(), level, "\t")).append('\n'); //$NON-NLS-1$
		if (status.getException() != null) {
			StringWriter trace = new StringWriter();
			status.getException().printStackTrace(new PrintWriter(trace));
			// The trim drops the line break that printStackTrace leaves at the end, so no empty
			// line appears before the next entry.
			sb.append(TextUtils.indent(trace.toString().trim(), level + 1, "\t")).append('\n'); //$NON-NLS-1$
		}
		for (IStatus child : status.getChildren()) {
			append(sb, child, level + 1);
		}
	}

	private static String severityToString(int severity) {
		switch (severity) {
		case IStatus.OK:
			return "OK"; //$NON-NLS-1$
		case IStatus.INFO:
			return "INFO"; //$NON-NLS-1$
		case IStatus.WARNING:
			return "WARNING"; //$NON-NLS-1$
		case IStatus.ERROR:
			return "ERROR"; //$NON-NLS-1$
		case IStatus.CANCEL:
			return "CANCEL"; //$NON-NLS-1$
		default:
			// An unknown severity value is shown as its number instead of failing.
			return "SEVERITY " + severity; //$NON-NLS-1$
		}
	}
}
