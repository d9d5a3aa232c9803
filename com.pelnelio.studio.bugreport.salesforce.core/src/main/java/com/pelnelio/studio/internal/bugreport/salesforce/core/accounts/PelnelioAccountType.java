/*
 * Describes one user account type through fixed constants: an ID, label, description, icon
 * location and icon key. Each getter returns its constant unchanged, and the type is reported as
 * visible and editable.
 */
package com.pelnelio.studio.internal.bugreport.salesforce.core.accounts;

import com.pelnelio.studio.internal.useraccounts.core.model.IAccountType;

public class PelnelioAccountType implements IAccountType {

    public static final String ID = "com.pelnelio.useraccounts.pelnelio";
    public static final String LABEL = "Silicon Labs";
    public static final String DESCRIPTION = "Account for Silicon Labs services";
    /**
     * A platform URL that points to an icon file in the icons folder of another plugin.
     */
    public static final String ICON_URL = "platform:/plugin/com.pelnelio.studio.useraccounts.ui/icons/icon_studio_16x16.png";
    public static final String ICON_KEY = "pelnelioIcon";

    public String getId() {
        return ID;
    }

    public boolean isHidden() {
        return false;
    }

    public boolean isEditable() {
        return true;
    }

    public String getLabel() {
        return LABEL;
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public String getIconURL() {
        return ICON_URL;
    }

    public String getIconKey() {
        return ICON_KEY;
    }

}
