/*
 * Registers the descriptors the contributed detectors find, and turns them into toolchains on
 * demand. find looks a descriptor up by its full id, then reuses the cached toolchain or asks the
 * first provider element whose toolchainId matches. Built toolchains are cached per descriptor
 * under the manager's lock. A failure is not cached, so a later find tries again.
 */
package com.pelnelio.ide.internal.api.toolchain.core;

import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The toolchain manager. Toolchains are found by the detectors contributed to the extension point
 * {@value #EXTENSION_POINT_ID}:
 * 
 * <pre>
 * &lt;toolchainDetector class="...IToolchainDetector"/&gt;
 * &lt;toolchainProvider class="...IToolchainProvider" toolchainId="unversioned toolchain id"/&gt;
 * </pre>
 * 
 * and made ready for use by the provider contributed for their unversioned id.
 */
public class ToolchainManager extends BaseExtensionBackedRegistry<IToolchainDescriptor> implements IToolchainManager {

	public static final String EXTENSION_POINT_ID = "com.pelnelio.ide.toolchainSupport"; //$NON-NLS-1$

	private static final String PROVIDER_ELEMENT = "toolchainProvider"; //$NON-NLS-1$

	/**
	 * Keyed by descriptor object and guarded by synchronized on this in find.
	 */
	private final Map<IToolchainDescriptor, IToolchain> toolchains = new HashMap<IToolchainDescriptor, IToolchain>();

	public ToolchainManager() {
		super(RegistryConfigFactory.forDescriptor(IToolchainDescriptor.class, ToolchainDescriptor.class)
				.forBundle("com.pelnelio.ide") //$NON-NLS-1$
				.withExtensionName("toolchainSupport") //$NON-NLS-1$
				.withDetector("toolchainDetector", "Detecting toolchains...") //$NON-NLS-1$ //$NON-NLS-2$
				.createExtensionBackedRegistryConfig());
	}

	@Override
	public IToolchain find(String id) {
		IToolchainDescriptor desc = findDescriptor(id);
		if (desc == null) {
			return null;
		}
		// Lookup and creation share one lock, so two callers never build two toolchains for the
		// same descriptor; provider code runs while the lock is held.
		synchronized (this) {
			IToolchain toolchain = toolchains.get(desc);
			if (toolchain == null) {
				toolchain = createToolchain(desc);
				if (toolchain != null) {
					toolchains.put(desc, toolchain);
				}
			}
			return toolchain;
		}
	}

	private IToolchain createToolchain(IToolchainDescriptor desc) {
		for (IConfigurationElement element : getExtensionManager().getConfigurationElements()) {
			String toolchainId = element.getAttribute("toolchainId"); //$NON-NLS-1$
			// A provider matches the exact id or the id's unversioned prefix: toolchainId "tc"
			// matches "tc" and "tc:1.0.0" but not "tc2:1.0.0". Elements with another name or
			// without the attribute are skipped.
			if (!PROVIDER_ELEMENT.equals(element.getName()) || toolchainId == null
					|| !(desc.getId().equals(toolchainId) || desc.getId().startsWith(toolchainId + ':'))) {
				continue;
			}
			try {
				// createExecutableExtension makes a new provider instance each time, so every
				// toolchain built gets its own provider object.
				return ((IToolchainProvider) element.createExecutableExtension("class")).createToolchain(desc); //$NON-NLS-1$
			} catch (CoreException e) {
				// The failure is only logged; the loop goes on to any later matching provider and
				// returns null if none succeeds.
				reporter.logError("Could not create toolchain " + desc.getId(), e); //$NON-NLS-1$
			}
		}
		return null;
	}

}
