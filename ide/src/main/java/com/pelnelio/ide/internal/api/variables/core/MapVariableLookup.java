/*
 * Answers variable values from a HashMap that callers fill through the live map getter. A name
 * mapped to null reads the same as an undefined one.
 */
package com.pelnelio.ide.internal.api.variables.core;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A lookup backed by a modifiable map of names to values.
 */
public class MapVariableLookup implements IVariableLookup {

	private final Map<String, Object> namesToValues = new HashMap<String, Object>();

	/**
	 * Returns the live map; changes to it change what this lookup answers.
	 */
	public Map<String, Object> getNamesToValues() {
		return namesToValues;
	}

	@Override
	public Collection<String> getVariableNames() {
		// A live key view, so names added to the map later show up here too.
		return namesToValues.keySet();
	}

	@Override
	public Object getValue(String name) {
		return namesToValues.get(name);
	}
}
