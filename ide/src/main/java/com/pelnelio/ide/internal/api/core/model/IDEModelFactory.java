package com.pelnelio.ide.internal.api.core.model;

import com.pelnelio.ide.internal.api.core.model.impl.IDEModelFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * The <b>Factory</b> for the model. It provides a create method for each non-abstract class of the
 * model.
 *
 * @see com.pelnelio.ide.internal.api.core.model.IDEModelPackage
 */
public interface IDEModelFactory extends EFactory {

	/**
	 * The singleton instance of the factory.
	 */
	IDEModelFactory eINSTANCE = IDEModelFactoryImpl.init();

	/**
	 * Returns a new object of class '<em>MDescriptor</em>'.
	 */
	MDescriptor createMDescriptor();

	/**
	 * Returns the package supported by this factory.
	 */
	IDEModelPackage getIDEModelPackage();

} // IDEModelFactory
