/*
 * Adds a temporary extension with this test's Provider to the launch items provider point. It
 * builds the expected list by creating every contributed provider itself, skipping null items and
 * providers that throw. That list is compared in order with what LaunchItemsManager returns after
 * a reload, matching items by a text, category and priority key. The finally block removes the
 * extension with the same token and reloads the manager, so later tests see only the program's own
 * providers.
 */
package com.pelnelio.studio.tests.jobs.toolchain;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ILaunchItemsProvider;
import com.pelnelio.studio.internal.api.launcher.LaunchItemsManager;
import com.pelnelio.studio.tests.jobs.UI;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.internal.registry.ExtensionRegistry;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.FrameworkUtil;

/**
 * For a launch context, LaunchItemsManager returns the items of every provider contributed to
 * com.pelnelio.studio.launcher.core.launchItemsProvider (the program's own and one this test adds
 * for the time of the test), leaving out null items.
 */
@SuppressWarnings("restriction")
public class LaunchItemsJobTest {

	private static final String POINT = "com.pelnelio.studio.launcher.core.launchItemsProvider"; //$NON-NLS-1$

	private static final String TEST_TILE = "Launch items job test"; //$NON-NLS-1$

	@Test
	public void itemsOfEveryContributedProviderAreReturned() throws Exception {
		IKitDescriptor kit = Kit.manager().findDescriptor("com.pelnelio.kit.si32.wireless.wstk.efr32bg.slwstk6101a"); //$NON-NLS-1$
		// The context holds the kit and the parts it allows; the record's other methods do
		// nothing, and get returns null.
		ILaunchContext context = new Context(new IKitDescriptor[] { kit },
				Part.manager().findAllDescriptorsFor(kit.getAllowedPartIds()));
		ExtensionRegistry registry = (ExtensionRegistry) Platform.getExtensionRegistry();
		// The same token must be passed to addContribution and removeExtension.
		Object token = registry.getTemporaryUserToken();
		// The extension id launchItemsJobTest is qualified by the bundle's symbolic name, which is
		// how the finally block finds it again.
		String xml = "<plugin><extension id='launchItemsJobTest' point='" + POINT + "'><provider class='" //$NON-NLS-1$ //$NON-NLS-2$
				+ Provider.class.getName() + "'/></extension></plugin>"; //$NON-NLS-1$
		// The contributor is this test's bundle, so Provider loads from it; persist is false, so
		// the contribution is not kept in the registry cache.
		assertTrue(registry.addContribution(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)),
				ContributorFactoryOSGi.createContributor(FrameworkUtil.getBundle(getClass())), false, getClass().getName(), null, token));
		try {
			List<String> expected = new ArrayList<String>();
			for (IConfigurationElement element : registry.getConfigurationElementsFor(POINT)) {
				try {
					// Each provider is created and queried on the UI thread, as the manager's call
					// below is.
					for (ILaunchItem item : UI.sync(() -> ((ILaunchItemsProvider) element.createExecutableExtension("class")).getLaunchItems(context))) { //$NON-NLS-1$
						if (item != null) {
							expected.add(key(item));
						}
					}
				} catch (Exception e) {
					// the manager logs and skips a provider that fails
				}
			}
			// The test's own item must appear, which shows that the contribution took effect.
			assertTrue(expected.contains(key(new Item())), expected.toString());

			List<String> returned = UI.sync(() -> {
				// Reloading makes the manager read the contributed providers again, including the
				// one just added.
				LaunchItemsManager.instance().reload();
				return LaunchItemsManager.instance().getAllLaunchItems(context).stream().map(LaunchItemsJobTest::key).toList();
			});
			// List equality requires the same items in the same order.
			assertEquals(expected, returned);
		} finally {
			IExtension extension = registry.getExtension(POINT, FrameworkUtil.getBundle(getClass()).getSymbolicName() + ".launchItemsJobTest"); //$NON-NLS-1$
			registry.removeExtension(extension, token);
			UI.run(() -> LaunchItemsManager.instance().reload());
		}
	}

	private static String key(ILaunchItem item) {
		// Joins text, category and priority with '/', so items match by these three values and not
		// by identity.
		return item.getText() + '/' + item.getCategory() + '/' + item.getPriority();
	}

	/** The provider this test contributes: one item and a null. */
	public static class Provider implements ILaunchItemsProvider {
		@Override
		public List<ILaunchItem> getLaunchItems(ILaunchContext ctx) {
			// Arrays.asList accepts the null, which the manager has to leave out.
			return Arrays.asList(new Item(), null);
		}
	}

	/**
	 * Fixed values: id, text and tooltip are TEST_TILE, the category is TOOLS and the priority is
	 * 99; launch does nothing.
	 */
	private static class Item implements ILaunchItem {
		@Override
		public String getText() {
			return TEST_TILE;
		}

		@Override
		public URL getImageURL() {
			return null;
		}

		@Override
		public String getToolTipText() {
			return TEST_TILE;
		}

		@Override
		public ECategory getCategory() {
			return ECategory.TOOLS;
		}

		@Override
		public int getPriority() {
			return 99;
		}

		@Override
		public void launch(ILaunchContext ctx) {
		}

		@Override
		public boolean hasNewContent() {
			return false;
		}

		@Override
		public String getId() {
			return TEST_TILE;
		}
	}

	/**
	 * The component names getKits and getParts make the record's accessors implement the context's
	 * getters.
	 */
	private record Context(IKitDescriptor[] getKits, IPartDescriptor[] getParts) implements ILaunchContext {
		@Override
		public void reloadTiles() {
		}

		@Override
		public void launchSetupWizard() {
		}

		@Override
		public Object get(String key) {
			return null;
		}

		@Override
		public boolean showAllTools() {
			return false;
		}
	}

}
