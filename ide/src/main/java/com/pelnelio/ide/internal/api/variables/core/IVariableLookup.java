package com.pelnelio.ide.internal.api.variables.core;

import java.util.Collection;

/**
 * Gives the values of variables by name, for {@link VariableSubstitutionEngine}.
 */
public interface IVariableLookup {

	/**
	 * Returns the names this lookup knows up front; a lookup may also answer names not listed.
	 */
	Collection<String> getVariableNames();

	/**
	 * @return the value of the variable, or null if it is not defined
	 */
	Object getValue(String name);
}
