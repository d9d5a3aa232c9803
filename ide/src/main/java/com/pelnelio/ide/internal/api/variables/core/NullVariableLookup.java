/*
 * An empty lookup: no names, and null for every name. The engine therefore keeps every reference
 * that an operator handler does not answer.
 */
package com.pelnelio.ide.internal.api.variables.core;

import java.util.Collection;
import java.util.Collections;

/**
 * A lookup that defines no variables; text resolved with it keeps its references.
 */
public class NullVariableLookup implements IVariableLookup {

	@Override
	public Collection<String> getVariableNames() {
		return Collections.emptySet();
	}

	@Override
	public Object getValue(String name) {
		return null;
	}
}
