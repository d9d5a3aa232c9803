/*
 * Common read-only identity and display text shared by descriptors and other described entities.
 */
package com.pelnelio.ide.core;

/**
 * Something with an id, a name, a human readable label and a description.
 */
public interface IDescribable {

	String getId();

	String getName();

	String getLabel();

	String getDescription();

}
