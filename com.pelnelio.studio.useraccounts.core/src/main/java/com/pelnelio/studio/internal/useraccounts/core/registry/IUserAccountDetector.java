package com.pelnelio.studio.internal.useraccounts.core.registry;

import com.pelnelio.ide.internal.api.core.manager.IDetector;

/**
 * Detector for user accounts
 * 
 *
 */
public interface IUserAccountDetector extends IDetector<IUserAccountDescriptor> {

	
	
}
