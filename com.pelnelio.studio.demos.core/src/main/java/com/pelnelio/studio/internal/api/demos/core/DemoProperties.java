/*
 * Property keys stored on demo descriptors in the demos scope.
 */
package com.pelnelio.studio.internal.api.demos.core;

public final class DemoProperties {
	private DemoProperties() { }
	
	public static final String PROPERTY_SCOPE = "demos";
	
	public static final String BLURB = "blurb";
	public static final String ICON = "icon";
	/**
	 * Written by BaseDemoDetector as a file URI and read back as a URI by
	 * DemoDescriptor.getBinaryPath.
	 */
	public static final String BINARY_FILE = "binaryFile";
	public static final String PROJECT = "project";
	/**
	 * Holds a list of handler id strings, rebuilt by DemoUtils.updateDemoHandlerProperty.
	 */
	public static final String HANDLER_LIST = "handlerList";
	public static final String HOST_APP_URI = "hostAppUri";
	public static final String HOST_APP_LAUNCH_ARGS_WIN ="hostAppLaunchArgs.win32.x86";
	public static final String HOST_APP_LAUNCH_ARGS_LINUX ="hostAppLaunchArgs.linux.x86";
	public static final String HOST_APP_LAUNCH_ARGS_MAC ="hostAppLaunchArgs.macosx.x86_64";
	public static final String HOST_APP_CHECKSUM = "hostAppChecksum";
	public static final String HOST_APP_INSTALL_DIR_NAME = "hostAppInstallDirName";
	/**
	 * A non-empty value marks a demo as multi-node in DemoUtils.
	 */
	public static final String SCENARIO_ID = "scenarioId";
	/**
	 * Semicolon-separated ids of other demos, resolved by DemoDescriptor.getSubDemos.
	 */
	public static final String SUBDEMO_ID_LIST = "subDemoIds";
	public static final String SUBDEMO_APPLICATION_ID = "subDemoApplicationId";
	public static final String SUBDEMO_MIN_NODES = "subDemoMinNodes";
	public static final String SUBDEMO_DEFAULT_NODES = "subDemoDefaultNodes";
	public static final String SUBDEMO_MAX_NODES = "subDemoMaxNodes";
	public static final String ALLOW_INCOMPATIBLE_KITS = "allowIncompatibleKits";


}
