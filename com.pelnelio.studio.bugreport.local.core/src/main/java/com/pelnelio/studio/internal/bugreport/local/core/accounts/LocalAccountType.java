/*
 * Fixed account type for the local log export, which needs no user account. It is neither editable
 * nor hidden and has no icon URL or key. Its ID and LABEL constants also serve as the id and label
 * of LocalBugReportServiceProvider.
 */
package com.pelnelio.studio.internal.bugreport.local.core.accounts;

import com.pelnelio.studio.internal.useraccounts.core.model.IAccountType;

public class LocalAccountType implements IAccountType {
    public final static String ID = "com.pelnelio.useraccounts.local";
    public final static String LABEL = "No User Account";
    public final static String DESCRIPTION = "No user account for this service";

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public String getId() {
        return ID;
    }

    @Override
    public boolean isHidden() {
        return false;
    }

    @Override
    public String getLabel() {
        return LABEL;
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    @Override
    public String getIconURL() {
        return null;
    }

    @Override
    public String getIconKey() {
        return null;
    }
}
