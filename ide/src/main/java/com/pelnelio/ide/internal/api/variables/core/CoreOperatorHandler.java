/*
 * Answers the env and sysprop operators of variable references by reading the process environment
 * or the Java system properties. The lookup argument is not used.
 */
package com.pelnelio.ide.internal.api.variables.core;

/**
 * The basic operators:
 * <ul>
 * <li><code>env:NAME</code> - the value of the environment variable NAME,</li>
 * <li><code>sysprop:NAME</code> - the value of the Java system property NAME.</li>
 * </ul>
 */
public class CoreOperatorHandler implements IOperatorHandler {

	public static final CoreOperatorHandler INSTANCE = new CoreOperatorHandler();

	public static final String OP_ENV = "env"; //$NON-NLS-1$

	public static final String OP_SYSPROP = "sysprop"; //$NON-NLS-1$

	protected CoreOperatorHandler() {
	}

	@Override
	public Object evaluate(String operator, String argument, IVariableLookup lookup) {
		if (OP_ENV.equals(operator)) {
			return System.getenv(argument);
		}
		if (OP_SYSPROP.equals(operator)) {
			return System.getProperty(argument);
		}
		// Any other operator gives null. The engine then falls back to the lookup and keeps the
		// reference if that gives no value either.
		return null;
	}
}
