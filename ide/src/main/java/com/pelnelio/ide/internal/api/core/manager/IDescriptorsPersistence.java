/*
 * Converts descriptor models to and from byte streams, so a registry can store its persisted
 * descriptors in its own format instead of XMI.
 */
package com.pelnelio.ide.internal.api.core.manager;

import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;

/**
 * Writes and reads the models of a registry's persisted descriptors.
 */
public interface IDescriptorsPersistence {

	/**
	 * Writes every given model to the stream.
	 */
	void writeDescriptors(OutputStream stream, Collection<? extends MDescriptor> descs) throws IOException;

	/**
	 * Reads models from a stream written by writeDescriptors.
	 */
	Collection<? extends MDescriptor> readDescriptors(InputStream stream) throws IOException;

}
