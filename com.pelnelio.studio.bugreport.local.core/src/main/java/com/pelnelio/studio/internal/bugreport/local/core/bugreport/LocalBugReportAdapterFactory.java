/*
 * Adapter factory that answers only requests for IBugReportServiceProvider, creating a fresh
 * LocalBugReportServiceProvider on each call. Any other requested type yields null, and
 * getAdapterList advertises that single type.
 */
package com.pelnelio.studio.internal.bugreport.local.core.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportServiceProvider;

import org.eclipse.core.runtime.IAdapterFactory;

public class LocalBugReportAdapterFactory implements IAdapterFactory {

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IBugReportServiceProvider.class) {
			return new LocalBugReportServiceProvider();
		}
		
		return null;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Class[] getAdapterList() {
		return new Class[] { IBugReportServiceProvider.class };
	}
}
