package com.pelnelio.ide.internal.api.sdk.core;

/**
 * An installed SDK. The SDK manager gives out the descriptors of the SDKs as SDKs.
 */
public interface ISDK extends ISDKDescriptor {

}
