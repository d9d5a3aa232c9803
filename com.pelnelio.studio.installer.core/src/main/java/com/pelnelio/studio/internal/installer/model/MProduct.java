package com.pelnelio.studio.internal.installer.model;

/**
 *
 * A representation of the model object '<em><b>MProduct</b></em>'.
 *
 */
public interface MProduct extends MPackage {

    /**
     * Returns the value of the '<em><b>Installation Relative Path</b></em>' attribute.
     *
     */
    String getInstallationRelativePath();

    /**
     * Sets the value of the '{@link com.pelnelio.studio.internal.installer.model.MProduct#getInstallationRelativePath <em>Installation Relative Path</em>}' attribute.
     *
     */
    void setInstallationRelativePath(String value);

    /**
     * Returns the value of the '<em><b>Launcher</b></em>' attribute.
     *
     */
    String getLauncher();

    /**
     * Sets the value of the '{@link com.pelnelio.studio.internal.installer.model.MProduct#getLauncher <em>Launcher</em>}' attribute.
     *
     */
    void setLauncher(String value);

    /**
     * Returns the value of the '<em><b>Product Profile Id</b></em>' attribute.
     *
     */
    String getProductProfileId();

    /**
     * Sets the value of the '{@link com.pelnelio.studio.internal.installer.model.MProduct#getProductProfileId <em>Product Profile Id</em>}' attribute.
     *
     */
    void setProductProfileId(String value);

    /**
     * Returns the value of the '<em><b>Required Namespaces</b></em>' attribute.
     *
     */
    String getRequiredNamespaces();

    /**
     * Sets the value of the '{@link com.pelnelio.studio.internal.installer.model.MProduct#getRequiredNamespaces <em>Required Namespaces</em>}' attribute.
     *
     */
    void setRequiredNamespaces(String value);

    /**
     * Returns the value of the '<em><b>Optional Namespaces</b></em>' attribute.
     *
     */
    String getOptionalNamespaces();

    /**
     * Sets the value of the '{@link com.pelnelio.studio.internal.installer.model.MProduct#getOptionalNamespaces <em>Optional Namespaces</em>}' attribute.
     *
     */
    void setOptionalNamespaces(String value);
} // MProduct
