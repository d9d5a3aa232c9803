/*
 * Gives Equinox secure storage the key material that protects stored user account credentials;
 * getPassword ignores the container and the password type and builds a PBEKeySpec from the same
 * fixed password, salt, ITERATIONS and KEY_LENGTH on every call.
 */
package com.pelnelio.studio.internal.useraccounts.core.password;

import javax.crypto.spec.PBEKeySpec;

import org.eclipse.equinox.security.storage.provider.IPreferencesContainer;
import org.eclipse.equinox.security.storage.provider.PasswordProvider;

/**
 * Custom password provider for protecting stored user account credentials
 * 
 *
 */
public class PelnelioPasswordProvider extends PasswordProvider {

	private static final int KEY_LENGTH = 8;
	private static final int ITERATIONS = 1;
	public static final String ID = "com.pelnelio.studio.useraccounts.password.provider"; //$NON-NLS-1$

	public PBEKeySpec getPassword(IPreferencesContainer container,
			int passwordType) {
		
		String pwd  ="PASSWORD_PLACEHOLDER";
		char[] chars = pwd.toCharArray();
		
		String salt = ".,..,";
		// getBytes uses the platform default charset.
		byte[] bytes = salt.getBytes();
		
		PBEKeySpec keySpec = new PBEKeySpec(chars,bytes,ITERATIONS,KEY_LENGTH);
		return keySpec;
	}



}
