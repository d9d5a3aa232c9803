package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.foundation.device.IDevice;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;

public interface IDemoHandler {

	public String getId();

	public String getLabel();

	/**
	 * Only consulted for handlers not already in a demo's handler list.
	 */
	public boolean isDemoSupported(IDemoDescriptor demo);

	/**
	 * @return the priority of this handler; handlers with a higher priority are sorted first
	 */
	public int getPriority();
	
	/**
	 * Starts the demo using the given devices, mapped by demo.
	 */
	public void start(IDemoDescriptor demo, Map<IDemoDescriptor, IDevice> devices) throws CoreException;
	
	/**
	 * Starts the demos on their mapped devices.
	 * @param demoDevices the demos mapped to the devices to run them on
	 * @throws CoreException
	 */
	public void start(Map<IDemoDescriptor, com.pelnelio.ide.internal.api.tcf.core.IDevice> demoDevices) throws CoreException;
}
