/*
 * Adapter factory that returns a new LocalBugReportUIProvider whenever IBugReportUIProvider is
 * requested, whatever the adaptable object, and null for any other type.
 */
package com.pelnelio.studio.internal.bugreport.local.ui.bugreport;

import com.pelnelio.ide.internal.bugreport.core.bugreport.IBugReportUIProvider;

import org.eclipse.core.runtime.IAdapterFactory;

public class LocalBugReportAdapterFactory implements IAdapterFactory {

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if (adapterType == IBugReportUIProvider.class) {
			return new LocalBugReportUIProvider();
		}
		return null;
	}

	public Class[] getAdapterList() {
		return new Class[] { IBugReportUIProvider.class };
	}

}
