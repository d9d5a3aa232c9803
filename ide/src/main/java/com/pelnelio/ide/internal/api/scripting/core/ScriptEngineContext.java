package com.pelnelio.ide.internal.api.scripting.core;

/**
 * The script engine a module is created for; see
 * {@link IScriptModuleProvider#getModule(ScriptEngineContext)}.
 */
public class ScriptEngineContext {

}
