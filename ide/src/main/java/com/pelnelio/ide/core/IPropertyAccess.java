package com.pelnelio.ide.core;

import java.util.Map;

/**
 * Access to the stored form of a descriptor's properties. Keys are resolved like
 * {@link IDescriptor#getProperty(String)} does.
 */
public interface IPropertyAccess {

	/**
	 * @return true if a value is stored for the key, false if reading it gives the declared default
	 */
	boolean isValueNonDefault(String key);

	/**
	 * @return the stored string form of the value, or the string form of the default
	 */
	String getValueString(String key);

	/**
	 * @return the raw map of property ids to string values, as held by the descriptor's model
	 */
	Map<String, String> getRawPropertyMap();

}
