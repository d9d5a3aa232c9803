/*
 * A declared property, identified by its scoped id, for example scope.key.
 */
package com.pelnelio.ide.core;

/**
 * A declared descriptor property. Its id is the property scope and the key joined by a '.'.
 */
public interface IProperty {

	String getId();

}
