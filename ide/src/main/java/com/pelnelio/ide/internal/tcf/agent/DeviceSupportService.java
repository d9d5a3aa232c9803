/*
 * Each method wraps one agent call in a DeviceAgent.Command and hands its result to the TCF-style
 * done callback on the dispatch thread. The returned token can cancel the call only until an agent
 * thread takes it up; after that, done still follows.
 */
package com.pelnelio.ide.internal.tcf.agent;

import com.pelnelio.ide.tcf.services.IDeviceSupport;
import com.pelnelio.stubs.agent.SimulatedDeviceAgent;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;

/**
 * The device agent's DeviceSupport service as a client sees it.
 */
public class DeviceSupportService implements IDeviceSupport {

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public IToken getConfigOptions(final String contextId, final DoneGetConfigOptions done) {
		// The parameters are final so the command can read them on the worker thread.
		return DeviceAgent.instance().send(new DeviceAgent.Command<Map<String, Object>>() {
			@Override
			public Map<String, Object> run(SimulatedDeviceAgent agent) throws Exception {
				return agent.getConfigOptions(contextId);
			}
		}, new DeviceAgent.Reply<Map<String, Object>>() {
			@Override
			public void done(IToken token, Exception error, Map<String, Object> result) {
				done.doneGetConfigOptions(token, error, result);
			}
		});
	}

	@Override
	public IToken getConfigOptionEnums(final String contextId, final String optionId, final DoneGetConfigOptionEnums done) {
		return DeviceAgent.instance().send(new DeviceAgent.Command<Map<String, String>>() {
			@Override
			public Map<String, String> run(SimulatedDeviceAgent agent) throws Exception {
				return agent.getConfigOptionEnums(contextId, optionId);
			}
		}, new DeviceAgent.Reply<Map<String, String>>() {
			@Override
			public void done(IToken token, Exception error, Map<String, String> result) {
				done.doneGetConfigOptionEnums(token, error, result);
			}
		});
	}

	@Override
	public IToken setConfigOptions(final String contextId, final Map<String, Object> options, final DoneCommand done) {
		return DeviceAgent.instance().send(new DeviceAgent.Command<Void>() {
			@Override
			public Void run(SimulatedDeviceAgent agent) throws Exception {
				// Returns nothing useful, so the reply passes on only the error.
				agent.setConfigOptions(contextId, options);
				return null;
			}
		}, new DeviceAgent.Reply<Void>() {
			@Override
			public void done(IToken token, Exception error, Void result) {
				// error is null on success.
				done.doneCommand(token, error);
			}
		});
	}
}
