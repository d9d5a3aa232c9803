/*
 * Adapter factory that serves only IBugReportServiceProvider requests, building a new
 * PelnelioBugReportServiceProvider for each one and returning null for any other adapter type.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceProvider;

import org.eclipse.core.runtime.IAdapterFactory;

public class PelnelioBugReportAdapterFactory implements IAdapterFactory
{
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType)
	{
		if (adapterType == IBugReportServiceProvider.class)
			return new PelnelioBugReportServiceProvider();
		return null;
	}

	@Override
	public Class[] getAdapterList()
	{
		return new Class[] { IBugReportServiceProvider.class };
	}
}
