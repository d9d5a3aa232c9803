/*
 * Install state of a package, with combine folding the states of several parts into one.
 */
package com.pelnelio.studio.internal.api.installer.core;

import com.pelnelio.ide.core.ScriptReferenced;

@ScriptReferenced
public enum PackageInstallState {
    NOT_INSTALLED,
    INSTALLED,
    PARTIALLY_INSTALLED;

    /**
     * Mixed states give PARTIALLY_INSTALLED: NOT_INSTALLED with INSTALLED yields it, equal states
     * stay as they are, PARTIALLY_INSTALLED absorbs anything, and null leaves this unchanged.
     */
    public PackageInstallState combine(PackageInstallState other) {
        if (other == null) {
            return this;
        }
        if (this == NOT_INSTALLED) {
            if (other != NOT_INSTALLED) {
                return PARTIALLY_INSTALLED;
            }
        }
        else if (this == INSTALLED) {
            if (other != INSTALLED) {
                return PARTIALLY_INSTALLED;
            }
        }
        return this;
    }
    
}
