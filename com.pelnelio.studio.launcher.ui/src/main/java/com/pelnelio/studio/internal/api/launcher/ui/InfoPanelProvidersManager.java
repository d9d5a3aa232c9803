/*
 * Singleton that reads the panel factory providers from this plug-in's extension point once. For a
 * given product, it returns every non-null factory those providers give. When none applies, it
 * asks a built-in unknown-hardware provider instead, so callers get a list that may be empty but
 * is never null.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.studio.internal.launcher.ui.Activator;
import com.pelnelio.studio.internal.launcher.ui.UnknownHardwareInfoPanelFactoryProvider;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class InfoPanelProvidersManager {

    /**
     * The holder class is initialized on the first call to instance(), so the extension registry
     * is read only then. Class initialization also guarantees a single instance even when threads
     * call it at once.
     */
    private static class LazyInstantiator {
        private static final InfoPanelProvidersManager INSTANCE = new InfoPanelProvidersManager();
    }

    /**
     * Created directly rather than through the extension point, and consulted only when no
     * registered provider returns a factory.
     */
    private static final UnknownHardwareInfoPanelFactoryProvider UNKNOWN_HARDWARE_INFO_PANEL_FACTORY_PROVIDER = new UnknownHardwareInfoPanelFactoryProvider();

    private static final String EXTENSION_POINT = "infoPanelProvider";

    /**
     * Filled once by the constructor in the order the registry returns the elements; that same
     * order is the order of factories in getFactories.
     */
    private List<IInfoPanelFactoryProvider> providers = new ArrayList<IInfoPanelFactoryProvider>();

    private InfoPanelProvidersManager() {
        IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor(
                "com.pelnelio.studio.launcher.ui", EXTENSION_POINT);
        for (IConfigurationElement configurationElement : configurationElements) {
            IInfoPanelFactoryProvider provider;
            try {
                // Instantiates each element's "class" attribute. Catching Throwable means that one
                // bad extension, such as a missing class or a class of the wrong type, is logged
                // and skipped while the rest still load.
                provider = (IInfoPanelFactoryProvider) configurationElement.createExecutableExtension("class");
                providers.add(provider);
            } catch (Throwable t) {
                Activator.reporter.logError("Could not create provider extension: ", t); //$NON-NLS-1$
            }
        }
    }

    public static InfoPanelProvidersManager instance() {
        return LazyInstantiator.INSTANCE;
    }

    private List<IInfoPanelFactoryProvider> getProviders() {
        return this.providers;
    }

    /**
     * Builds a new list on each call. For example, with three providers where two return null, the
     * result holds one factory. If all three return null, the result holds only the fallback's
     * factory, or nothing when the fallback also returns null.
     */
    public List<IInfoPanelFactory> getFactories(ProductInfo productInfo) {
        List<IInfoPanelFactory> result = new ArrayList<IInfoPanelFactory>();
        for (IInfoPanelFactoryProvider provider : getProviders()) {
            IInfoPanelFactory infoPanelFactory = provider.getInfoPanelFactory(productInfo);
            if (infoPanelFactory != null) {
                result.add(infoPanelFactory);
            }
        }
        if (result.isEmpty()) {
            IInfoPanelFactory unknownInfoPanelFactory = UNKNOWN_HARDWARE_INFO_PANEL_FACTORY_PROVIDER.getInfoPanelFactory(productInfo);
            if (unknownInfoPanelFactory != null) {
                result.add(unknownInfoPanelFactory);
            }
        }
        return result;
    }
}
