/*
 * Parses command-line text into process arguments with one character scanner, parse. It works in
 * two modes: splitting at unquoted whitespace, or keeping the whole text as exactly one argument.
 */
package com.pelnelio.ide.internal.api.process.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns arguments written as on a command line into the separate arguments a process gets.
 * <p>
 * Quoting: text in double or single quotes is taken literally (spaces included) and the quotes are
 * dropped; <code>\"</code> inside double quotes, and <code>\"</code>/<code>\'</code> outside
 * quotes, give a literal quote. Other backslashes are kept, so Windows paths need no escaping.
 */
public class CommandLineArguments {

	private CommandLineArguments() {
	}

	/**
	 * Splits a command line at unquoted whitespace, e.g. <code>-a "b c" d</code> gives
	 * <code>-a</code>, <code>b c</code>, <code>d</code>.
	 */
	public static List<String> createFromCommandLine(String commandLine) {
		return parse(commandLine, true);
	}

	/**
	 * Takes each given string as one argument and removes its quoting, e.g.
	 * <code>--names="a b,c"</code> gives <code>--names=a b,c</code>. Unquoted whitespace stays part
	 * of the argument.
	 */
	public static List<String> createFromVarArgs(String... args) {
		List<String> result = new ArrayList<String>(args.length);
		for (String arg : args) {
			List<String> parsed = parse(arg, false);
			result.add(parsed.isEmpty() ? "" : parsed.get(0)); //$NON-NLS-1$
		}
		return result;
	}

	private static List<String> parse(String text, boolean splitAtWhitespace) {
		List<String> args = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean inArgument = false;
		// The open quote character, or 0 outside quotes. An unclosed quote runs to the end of the
		// text, and the rest is kept literally.
		char quote = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			char next = i + 1 < text.length() ? text.charAt(i + 1) : 0;
			if (quote != 0) {
				// Only double quotes support this escape. Inside single quotes a backslash is
				// ordinary, so 'a\' gives a\ as the argument.
				if (c == '\\' && quote == '"' && next == '"') {
					current.append('"');
					i++;
				} else if (c == quote) {
					quote = 0;
				} else {
					current.append(c);
				}
			} else if (c == '\\' && (next == '"' || next == '\'')) {
				// Outside quotes, a\"b gives the single argument a"b.
				current.append(next);
				inArgument = true;
				i++;
			} else if (c == '"' || c == '\'') {
				quote = c;
				// Set even for an empty pair, so "" yields one empty argument instead of none.
				inArgument = true;
			} else if (splitAtWhitespace && Character.isWhitespace(c)) {
				if (inArgument) {
					args.add(current.toString());
					current.setLength(0);
					inArgument = false;
				}
			} else {
				current.append(c);
				inArgument = true;
			}
		}
		// Without splitting, one argument is always added, even for empty text; with splitting,
		// blank text gives an empty list.
		if (inArgument || !splitAtWhitespace) {
			args.add(current.toString());
		}
		return args;
	}
}
