package com.pelnelio.ide.internal.api.scripting.core;

/**
 * Provides a script module under a name.
 */
public interface IScriptModuleProvider {

	/**
	 * @return the name scripts use for the module
	 */
	String getName();

	/**
	 * @return a new module for the engine, or null if it can't be created
	 */
	IScriptModule getModule(ScriptEngineContext context);

	/**
	 * @return the symbolic name of the bundle providing the module
	 */
	String getProvidingBundleId();
}
