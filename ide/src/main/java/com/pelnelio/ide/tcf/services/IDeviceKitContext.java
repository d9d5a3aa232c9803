package com.pelnelio.ide.tcf.services;

/**
 * The kit a debug adapter belongs to. Properties include BoardName, BoardID, SerialNumber,
 * FirmwareVersion, FPGAVersion and isEMLinkKit.
 */
public interface IDeviceKitContext extends ITypedDeviceContext {
}
