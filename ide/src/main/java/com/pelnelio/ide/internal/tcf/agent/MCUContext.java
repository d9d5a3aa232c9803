/*
 * Adds a resume command to the MCU's property map, sent through DeviceAgent and addressed by the
 * context ID.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;
import org.eclipse.tcf.services.IRunControl;

/**
 * The MCU context of a device. It is also the run control context of the MCU while the device is
 * connected.
 */
public class MCUContext extends DeviceContext implements IDeviceMCUContext, IRunControl.RunControlContext {

	public MCUContext(Map<String, Object> properties) {
		super(properties);
	}

	/**
	 * Lets the MCU run. Only {@link IRunControl#RM_RESUME} is supported.
	 */
	@Override
	public IToken resume(final int mode, int count, final IRunControl.DoneCommand done) {
		return DeviceAgent.instance().send(new DeviceAgent.Command<Void>() {
			@Override
			public Void run(com.pelnelio.stubs.agent.SimulatedDeviceAgent agent) throws Exception {
				// The mode is checked on the agent thread, so an unsupported mode arrives as an
				// error in done rather than being thrown by resume.
				if (mode != IRunControl.RM_RESUME) {
					throw new UnsupportedOperationException("Resume mode " + mode + " is not supported"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// The ID is read from the properties when the command runs.
				agent.resume(getID());
				return null;
			}
		}, new DeviceAgent.Reply<Void>() {
			@Override
			public void done(IToken token, Exception error, Void result) {
				done.doneCommand(token, error);
			}
		});
	}
}
