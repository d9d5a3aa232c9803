package com.pelnelio.ide.tcf.services;

/**
 * A context that is a part of the hardware, a kit or an MCU, as opposed to a connection.
 */
public interface ITypedDeviceContext extends IDeviceContext {
}
