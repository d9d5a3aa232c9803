package com.pelnelio.studio.internal.bugreport.salesforce.ui.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportUIProvider;

import org.eclipse.core.runtime.IAdapterFactory;

public class PelnelioBugReportAdapterFactory implements IAdapterFactory
{
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if (adapterType == IBugReportUIProvider.class)
			return new PelnelioBugReportUIProvider();
		return null;
	}

	@Override
	public Class[] getAdapterList()
	{
		return new Class[] { IBugReportUIProvider.class };
	}

}
