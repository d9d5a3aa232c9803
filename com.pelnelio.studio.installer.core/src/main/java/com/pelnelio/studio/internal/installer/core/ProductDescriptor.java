/*
 * Wraps a catalog product entry, exposing its profile id, launcher name and installation-relative
 * path, and joins the installation path, relative path and platform executable name into the path
 * of the product's launcher.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.studio.internal.api.installer.core.IProductDescriptor;
import com.pelnelio.studio.internal.api.installer.core.PackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.ProductProperties;
import com.pelnelio.studio.internal.installer.model.MProduct;

import java.net.URI;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProductDescriptor extends PackageDescriptor implements IProductDescriptor {

    public ProductDescriptor(PackageRegistry packageRegistry, URI uri, MProduct desc) {
        super(uri, desc);
    }
    
    @Override
    protected String getDefaultPropertyScope() {
    	return ProductProperties.PROPERTY_SCOPE;
    }
    
    public MProduct getModel() {
        return (MProduct) super.getModel();
    }

    /**
     * Empty or missing profile ids become "", so callers such as
     * PackageRegistry.getInterestedCategories can call equals on the result without a null check.
     */
    public String getProductProfileId() {
        String profileId = getModel().getProductProfileId();
        if (TextUtils.isEmpty(profileId)) {
            profileId = "";
        }
        
        return profileId;
    }

    public String getLauncherName() {
        return getModel().getLauncher();
    }

    /**
     * An empty relative path gives Path.EMPTY, so appending it to the install path leaves that
     * path unchanged.
     */
    public IPath getInstallationRelativePath() {
        String relPath = getModel().getInstallationRelativePath();
        if (TextUtils.isEmpty(relPath)) {
            return Path.EMPTY;
        }
        
        return FileUtils.createPossiblyRelativePath(relPath);
    }
    
	/**
	 * On Windows a console launcher gets "_c" appended, so "studio" becomes "studio_c" before
	 * HostUtils turns it into an executable name. On other hosts the name is unchanged, and
	 * preferConsole only chooses createExecutableName over the GUI variant.
	 */
	public IPath getLauncherPath(boolean preferConsole) {
		String launcherName = getLauncherName();
		if (preferConsole && HostUtils.isWindows()) {
			launcherName += "_c";
		}
		
		IPath relPath = getInstallationRelativePath();
        IPath path = DevUtils.getInstallPath();
        if (preferConsole) {
        	return path.append(relPath).append(HostUtils.createExecutableName(launcherName));
        } else {
        	return path.append(relPath).append(HostUtils.createExecutableNameForGUIApp(launcherName));
        }
    }
}
