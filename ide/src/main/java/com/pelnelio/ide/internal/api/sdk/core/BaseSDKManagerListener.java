/*
 * Callback base class that the SDK manager notifies with one event per SDK added or removed.
 */
package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.manager.IEvent;

/**
 * Told by the SDK manager about SDKs added or removed.
 */
public abstract class BaseSDKManagerListener {

	public abstract void managerEventFired(IEvent<ISDK> event);

}
