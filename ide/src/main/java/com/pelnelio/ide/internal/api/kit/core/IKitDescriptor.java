package com.pelnelio.ide.internal.api.kit.core;

import com.pelnelio.ide.core.IDescriptor;

/**
 * Describes a kit (a board). Its "partCompatibility" property names the parts on it.
 */
public interface IKitDescriptor extends IDescriptor {

	/**
	 * @return the short name of the kit, e.g. its ordering code; the label if it has none
	 */
	String getShortLabel();

	/**
	 * @return the label of the kit's category, e.g. "EFM32"
	 */
	String getCategoryLabel();

	/**
	 * @return the ids of the known parts the kit's part compatibility accepts
	 */
	String[] getAllowedPartIds();

}
