/*
 * Declares the asynchronous DeviceSupport commands. Each takes a context id from
 * IDeviceContext.getID and a completion callback, returns the token of the pending command, and
 * reports its result later through that callback. Reading the values and reading the allowed
 * values of an option are separate round trips, and a write sends only the options being changed.
 */
package com.pelnelio.ide.tcf.services;

import java.util.Map;

import org.eclipse.tcf.protocol.IToken;

/**
 * Service "DeviceSupport": reads and changes the configuration options of a kit, such as its debug
 * mode.
 */
public interface IDeviceSupport extends IBaseSLSService {

	/**
	 * The TCF service name this interface stands for.
	 */
	String NAME = "DeviceSupport"; //$NON-NLS-1$

	/**
	 * Completion of {@link IDeviceSupport#getConfigOptions}.
	 */
	interface DoneGetConfigOptions {
		void doneGetConfigOptions(IToken token, Exception error, Map<String, Object> options);
	}

	/**
	 * Completion of {@link IDeviceSupport#getConfigOptionEnums}.
	 */
	interface DoneGetConfigOptionEnums {
		/**
		 * Each entry maps an allowed value to one "label|description" string, which must be split
		 * at the '|' to get its two parts.
		 */
		void doneGetConfigOptionEnums(IToken token, Exception error, Map<String, String> enums);
	}

	/**
	 * Reads the current option values of a context, keyed by option id.
	 */
	IToken getConfigOptions(String contextId, DoneGetConfigOptions done);

	/**
	 * Reads the values an option can take, mapped to "label|description".
	 */
	IToken getConfigOptionEnums(String contextId, String optionId, DoneGetConfigOptionEnums done);

	/**
	 * Changes the given options of a context; the others keep their values.
	 */
	IToken setConfigOptions(String contextId, Map<String, Object> options, DoneCommand done);
}
