package com.pelnelio.studio.internal.bugreport.salesforce.ui.bugreport;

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
