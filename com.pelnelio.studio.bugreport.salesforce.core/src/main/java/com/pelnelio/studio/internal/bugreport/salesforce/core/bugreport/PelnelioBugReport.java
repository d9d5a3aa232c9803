/*
 * Adaptable object whose getAdapter hands every lookup to the Eclipse platform adapter manager.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;

public class PelnelioBugReport implements IAdaptable
{
	@Override
	public Object getAdapter(Class adapter)
	{
		return Platform.getAdapterManager().getAdapter(this, adapter);
	}
}
