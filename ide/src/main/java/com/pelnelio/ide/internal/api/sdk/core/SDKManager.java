/*
 * Builds the SDK registry at construction: it scans the installation's SDK folder, registers each
 * folder's metadata file as a database, and loads each database into a single descriptor whose
 * installation path is that folder. Registry events become SDKEvents and are forwarded to
 * BaseSDKManagerListeners, which are kept in a copy-on-write list so they can be added or removed
 * from another thread or during dispatch without disturbing an iteration in progress.
 */
package com.pelnelio.ide.internal.api.sdk.core;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseDatabaseBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.IEvent;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.manager.IRegistryListener;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.core.manager.RegistryEvent;
import com.pelnelio.ide.internal.part.core.MetadataFiles;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK manager. Each SDK is a folder in the installation's <code>developer/sdks/</code> with a
 * metadata file <code>sdk.xml</code>, its database:
 * 
 * <pre>
 * &lt;sdk id="com.pelnelio.ember.sdk.stack.ble:1.0.0" label="Bluetooth SDK 1.0.0"&gt;
 *   &lt;property key="version" value="1.0.0"/&gt;
 *   &lt;property key="frameworkIds" value="com.pelnelio.ember.framework.ble"/&gt;
 * &lt;/sdk&gt;
 * </pre>
 * 
 * The folder becomes the SDK's "installationPath".
 */
public class SDKManager extends BaseDatabaseBackedRegistry<ISDKDescriptor> implements ISDKManager {

	private static final String SDKS_FOLDER = "developer/sdks"; //$NON-NLS-1$

	private static final String METADATA_FILE = "sdk.xml"; //$NON-NLS-1$

	private static final String INSTALLATION_PATH = "installationPath"; //$NON-NLS-1$

	private final List<BaseSDKManagerListener> listeners = new CopyOnWriteArrayList<BaseSDKManagerListener>();

	public SDKManager() {
		super(RegistryConfigFactory.forDescriptor(ISDKDescriptor.class, SDKDescriptor.class)
				.forBundle("com.pelnelio.ide") //$NON-NLS-1$
				.withPreferenceScope("sdks") //$NON-NLS-1$
				.createDatabaseBackedRegistryConfig());
		// listFiles gives null when the folder is missing or is not a directory, and in that case
		// the registry starts empty.
		File[] folders = DevUtils.getInstallPath().append(SDKS_FOLDER).toFile().listFiles();
		if (folders != null) {
			// Sorting by path gives the same registration order every time, since listFiles
			// promises no order.
			Arrays.sort(folders);
			for (File folder : folders) {
				File metadata = new File(folder, METADATA_FILE);
				// Folders without an sdk.xml, and plain files, are ignored.
				if (metadata.isFile()) {
					registerDatabase(metadata.toURI(), null);
				}
			}
		}
		addRegistryListener(new IRegistryListener<ISDKDescriptor>() {
			@Override
			public void eventFired(RegistryEvent<ISDKDescriptor> event) {
				// The cast relies on every descriptor coming from doLoadDatabase, which creates
				// SDKDescriptor instances, and those also implement ISDK.
				SDKEvent sdkEvent = new SDKEvent((ISDK) event.getObject(), event.isAdded());
				for (BaseSDKManagerListener listener : listeners) {
					listener.managerEventFired(sdkEvent);
				}
			}
		});
	}

	@Override
	protected List<ISDKDescriptor> doLoadDatabase(URI uri) throws Exception {
		SDKDescriptor sdk = (SDKDescriptor) createDescriptor();
		MetadataFiles.fill(sdk, MetadataFiles.readRoot(uri));
		// Resolving "." against the file URI gives its folder with a trailing slash; for example,
		// .../sdks/ble/sdk.xml gives .../sdks/ble/.
		sdk.setProperty(INSTALLATION_PATH, uri.resolve(".")); //$NON-NLS-1$
		// One metadata file always yields exactly one SDK.
		return Collections.<ISDKDescriptor> singletonList(sdk);
	}

	@Override
	public ISDK find(String id) {
		return (ISDK) findDescriptor(id);
	}

	@Override
	public IRegistry<ISDKDescriptor> getRegistry() {
		return this;
	}

	@Override
	public void addListener(BaseSDKManagerListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(BaseSDKManagerListener listener) {
		listeners.remove(listener);
	}

	private static class SDKEvent implements IEvent<ISDK> {

		private final ISDK sdk;

		private final boolean added;

		SDKEvent(ISDK sdk, boolean added) {
			this.sdk = sdk;
			this.added = added;
		}

		@Override
		public ISDK getObject() {
			return sdk;
		}

		@Override
		public boolean isAdded() {
			return added;
		}

		@Override
		public boolean isRemoved() {
			// Every event is either an addition or a removal, never both and never neither.
			return !added;
		}

	}

}
