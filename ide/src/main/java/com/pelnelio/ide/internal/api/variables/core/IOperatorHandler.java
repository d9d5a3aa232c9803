package com.pelnelio.ide.internal.api.variables.core;

/**
 * Evaluates operator references <code>$(operator:argument)</code> for
 * {@link VariableSubstitutionEngine}.
 */
public interface IOperatorHandler {

	/**
	 * @param operator
	 *            the text before the first ':'
	 * @param argument
	 *            the text after it, with its own references already substituted
	 * @param lookup
	 *            the variables of the substitution
	 * @return the value, or null if the operator is unknown or gives no value (the reference is
	 *         then kept)
	 */
	Object evaluate(String operator, String argument, IVariableLookup lookup);
}
