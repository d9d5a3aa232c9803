package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.IRegistry;

/**
 * The registry of the SDKs installed with the program.
 */
public interface ISDKManager extends IRegistry<ISDKDescriptor> {

	/**
	 * @return the SDK with that id, or null
	 */
	ISDK find(String id);

	/**
	 * @return the registry of the SDK descriptors, i.e. this manager
	 */
	IRegistry<ISDKDescriptor> getRegistry();

	/**
	 * Tells the listener about SDKs added or removed.
	 */
	void addListener(BaseSDKManagerListener listener);

	/**
	 * Stops telling the listener about SDKs added or removed.
	 */
	void removeListener(BaseSDKManagerListener listener);

}
