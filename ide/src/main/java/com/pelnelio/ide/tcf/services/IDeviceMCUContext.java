package com.pelnelio.ide.tcf.services;

/**
 * The MCU a debug adapter debugs. Properties include Family, FlashSize, SRAMSize, Locked,
 * Revision, UniqueID, State and Image (the image file last written to it).
 */
public interface IDeviceMCUContext extends ITypedDeviceContext {
}
