/*
 * Appends toolchain and SDK options to the BG Tool command line that the launch item builds. Each
 * public method filters the descriptors of its manager and passes them to fillStringBuilders. That
 * helper adds a quoted, comma-separated names argument and a paths argument in the same order, or
 * adds nothing when no descriptor passes.
 */
package com.pelnelio.studio.legacy.bgtool;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.toolchain.core.IToolchainDescriptor;
import com.pelnelio.ide.internal.api.toolchain.core.Toolchain;

import java.util.List;

import org.osgi.framework.Version;

public class BgToolLaunchUtils {

    private static Version minTcVersion = new Version(4,9,0);

    public static void addToolchainLaunchParams(List<String> args) {

        IToolchainDescriptor []toolchains = Toolchain.manager().getAllDescriptors();

        StringBuilder sbNames = new StringBuilder("--tcnames=\"");
        StringBuilder sbPaths = new StringBuilder("--tcpaths=\"");

        fillStringBuilders(args, toolchains, sbNames, sbPaths, new ITypedFilter<IDescriptor>() {

            // Accepts a toolchain only if its id contains gcc and its version property is an OSGi
            // Version of at least 4.9.0. compareTo is called on the minimum, so 4.8.3 gives a
            // positive result and is rejected, while 4.9.0 gives zero and is accepted.
            @Override
            public boolean accept(IDescriptor toolchain) {
                // Only GCC toolchains are passed on
                if(!toolchain.getId().contains("gcc")) {
                    return false;
                }

                Object property = toolchain.getProperty("version");

                if( !( property instanceof Version)) {
                    return false;
                }

                int versionCompare = minTcVersion.compareTo((Version) property);

                // If current version is past or equal to minimum version, allow launch
                if(versionCompare <= 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public static void addSDKLaunchParams(List<String> args) {

        ISDKDescriptor []sdks = SDK.manager().getAllDescriptors();

        StringBuilder sbNames = new StringBuilder("--sdknames=\"");
        StringBuilder sbPaths = new StringBuilder("--sdkpaths=\"");

        fillStringBuilders(args, sdks, sbNames, sbPaths, new ITypedFilter<IDescriptor>() {

            // Accepts an SDK only if its id contains the ember SDK id, the manager finds it, and
            // its frameworkIds list has an entry whose text contains ble in any case.
            @Override
            public boolean accept(IDescriptor sdkDesc) {
                // Only Ember SDKs that contain a BLE framework
                if ( !sdkDesc.getId().contains("com.pelnelio.ember.sdk") ) {
                    return false;
                }
                ISDK sdk = SDK.manager().find(sdkDesc.getId());
                if (sdk == null) {
                    return false;
                }
                Object frameworkObjs = sdk.getProperty("frameworkIds");
                if ( !(frameworkObjs instanceof List<?>)) {
                    return false;
                }
                List<?> frameworks = (List<?>)frameworkObjs;

                if (frameworks.size() == 0) {
                    return false;
                }
                for (Object framework : frameworks) {
                    if (String.valueOf(framework).toLowerCase().contains("ble")) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Label and absolute path are both computed before either is appended, so a descriptor that
     * throws is logged and skipped without unbalancing the two lists.
     */
    private static void fillStringBuilders(List<String> args, IDescriptor[] descs, StringBuilder sbNames, StringBuilder sbPaths,
            ITypedFilter<IDescriptor> filter) {
        for (IDescriptor desc : descs) {
            try {
                if ( filter.accept(desc)) {
                    String label = desc.getLabel();
                    String absolutePath = desc.getInstallationPath().toFile().getAbsolutePath();

                    sbNames.append(label).append(",");
                    sbPaths.append(absolutePath).append(",");
                }
            } catch (Exception e) {
                Activator.reporter.logException(e);
            }
        }

        // If nothing was accepted, the names text still ends in its opening quote rather than a
        // comma, so no arguments are added.
        String names = sbNames.toString();
        String paths = sbPaths.toString();

        if ( !names.endsWith(",") ) {
            // nothing valid to add, exit!
            return;
        }

        // close the quotes
        args.add(names.substring(0, names.length()-1) + "\"");
        // The trailing comma is replaced by the closing quote, so toolchains A and B at /p/a and
        // /p/b yield --tcnames="A,B" and --tcpaths="/p/a,/p/b".
        args.add(paths.substring(0, paths.length()-1)+ "\"");
    }

}
