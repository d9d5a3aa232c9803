/*
 * Plain adaptable object whose getAdapter defers to the platform adapter manager, so registered
 * factories supply its adapters.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.bugreport;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class LocalBugReport implements IAdaptable {

	@Override
	public Object getAdapter(Class adapter) {
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}

}
