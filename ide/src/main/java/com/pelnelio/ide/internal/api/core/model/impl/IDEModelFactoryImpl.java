/*
 * Creates instances of the descriptor model by classifier id. Through init, it reuses a factory
 * already registered for the namespace URI, and otherwise makes a fresh one.
 */
package com.pelnelio.ide.internal.api.core.model.impl;

import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.IDEModelPackage;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;
import org.eclipse.emf.ecore.plugin.EcorePlugin;

/**
 * An implementation of the model <b>Factory</b>.
 */
public class IDEModelFactoryImpl extends EFactoryImpl implements IDEModelFactory {

	/**
	 * Creates the default factory implementation.
	 */
	public static IDEModelFactory init() {
		try {
			// Reuses the factory the global registry already holds for this namespace, so callers
			// share one when it exists.
			IDEModelFactory theIDEModelFactory = (IDEModelFactory) EPackage.Registry.INSTANCE.getEFactory(IDEModelPackage.eNS_URI);
			if (theIDEModelFactory != null) {
				return theIDEModelFactory;
			}
		} catch (Exception exception) {
			// Lookup errors, such as a registered factory of another type failing the cast, are
			// only logged, and a new factory is returned instead.
			EcorePlugin.INSTANCE.log(exception);
		}
		return new IDEModelFactoryImpl();
	}

	public IDEModelFactoryImpl() {
		super();
	}

	@Override
	public EObject create(EClass eClass) {
		// MDESCRIBABLE (0) is abstract and falls to the default branch, so only classifier ids 1
		// and 2 yield objects.
		switch (eClass.getClassifierID()) {
			case IDEModelPackage.MDESCRIPTOR:
				return createMDescriptor();
			case IDEModelPackage.STRING_TO_STRING_MAP:
				return new StringToStringMapImpl();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public MDescriptor createMDescriptor() {
		return new MDescriptorImpl();
	}

	@Override
	public IDEModelPackage getIDEModelPackage() {
		return (IDEModelPackage) getEPackage();
	}

} // IDEModelFactoryImpl
