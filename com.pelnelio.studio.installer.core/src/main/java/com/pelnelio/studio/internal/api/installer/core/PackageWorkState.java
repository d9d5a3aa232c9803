/*
 * Pending work for a package, with static tests that treat each AUTO_ variant like its plain
 * state.
 */
package com.pelnelio.studio.internal.api.installer.core;

public enum PackageWorkState {
    INSTALL, AUTO_INSTALL, UPDATE, REMOVE, AUTO_REMOVE;
    
    public static boolean isInstall(PackageWorkState state) {
        return state == INSTALL || state == AUTO_INSTALL;
    }
    
    /**
     * UPDATE counts here but not in isInstall, and a null state gives false in all three tests.
     */
    public static boolean isInstallOrUpdate(PackageWorkState state) {
        return state == INSTALL || state == AUTO_INSTALL || state == UPDATE;
    }
    
    public static boolean isRemove(PackageWorkState state) {
        return state == REMOVE || state == AUTO_REMOVE;
    }

}
