/*
 * Adaptable object that hands every adapter lookup to the platform adapter manager, so registered
 * factories decide what it adapts to.
 */
package com.pelnelio.studio.internal.bugreport.local.core.bugreport;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class LocalBugReport implements IAdaptable {

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapterClass) {
		return Platform.getAdapterManager().getAdapter(this, adapterClass);
	}
}
