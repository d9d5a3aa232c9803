package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Describes an installed SDK. Its id is "unversioned id:version"; its installation path is the
 * SDK's folder.
 */
public interface ISDKDescriptor extends IDescriptor {

}
