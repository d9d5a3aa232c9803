package com.pelnelio.ide.internal.api.scripting.core;

/**
 * An object whose public methods scripts may call, created for a script by an
 * {@link IScriptModuleProvider}. Members marked
 * {@link com.pelnelio.ide.scripting.core.scripting.annotations.NoScript} are not offered.
 */
public interface IScriptModule {

}
