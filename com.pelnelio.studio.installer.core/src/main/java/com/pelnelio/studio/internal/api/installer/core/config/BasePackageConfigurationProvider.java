/*
 * Supplies adapter lookup to configuration providers by delegating to AdapterUtils.
 */
package com.pelnelio.studio.internal.api.installer.core.config;

import com.pelnelio.ide.internal.api.core.AdapterUtils;
import com.pelnelio.studio.internal.api.installer.core.IPackageConfigurationProvider;

public abstract class BasePackageConfigurationProvider implements
		IPackageConfigurationProvider {

	/**
	 * Casts the untyped getAdapter result to the requested class's type parameter.
	 */
	public <T> T getTypedAdapter(Class<T> klass) {
		return (T) getAdapter(klass);
	}

	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		return AdapterUtils.getAdapter(this, adapter);
	}

}
