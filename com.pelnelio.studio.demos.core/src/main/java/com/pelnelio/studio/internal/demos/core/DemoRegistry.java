/*
 * Registry of demo descriptors backed by the "demoSupport" extension. It is configured to persist
 * transient and detected descriptors and to depend on the SDK registry. When the registry is not
 * loading from cache, startup schedules a background job that resets and resyncs it. A descriptor
 * is kept only if the base checks pass and its binary file exists on disk. Compatibility is
 * checked with the part compatibility grammar, because the input key returned here is
 * "partCompatKey".
 */
package com.pelnelio.studio.internal.demos.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.core.manager.BaseExtensionBackedRegistry;
import com.pelnelio.ide.internal.api.core.manager.Compatibility;
import com.pelnelio.ide.internal.api.core.manager.IExtensionBackedRegistryConfig;
import com.pelnelio.ide.internal.api.core.manager.IRegistry;
import com.pelnelio.ide.internal.api.core.manager.RegistryConfigFactory;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.studio.internal.api.cms.core.ContentManagementUtils;
import com.pelnelio.studio.internal.api.demos.core.DemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoRegistry;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

public class DemoRegistry
extends BaseExtensionBackedRegistry<IDemoDescriptor>
implements IDemoRegistry {
	private static final String DEMO_EXTENSION = "demoSupport";

	public static DemoRegistry create() {
		return new DemoRegistry(false);
	}

	/**
	 * Create a registry for use in unit testing.
	 * 
	 */
	public static DemoRegistry createForTesting() {
		// Unlike create, the test registry starts its extension manager at once, so callers can
		// use it right away.
		final DemoRegistry demoRegistry = new DemoRegistry(true);
		demoRegistry.getExtensionManager().startup();
		return demoRegistry;
	}

	private static IExtensionBackedRegistryConfig<IDemoDescriptor> createConfig(
			final boolean isTestMode) {
		return RegistryConfigFactory
				.forDescriptor(IDemoDescriptor.class, DemoDescriptor.class)
				.forBundle(Activator.ID)
				.isTestMode(isTestMode)
				.withPreferenceScope("demos/")
				.withDescriptorsPersistence(
						ContentManagementUtils.getDescriptorsPersistence())
				.persistTransientDescriptors(true)
				.persistDetectedDescriptors(true)
				.withDependedRegistries((IRegistry) SDK.manager())
				.withExtensionName(DEMO_EXTENSION)
				.withExtensionDescriptorElement("demoDescriptor", "demos")
				.withDetector("demoDetector", "Detecting demos...")
				.createExtensionBackedRegistryConfig();
	}

	protected DemoRegistry(final boolean isTestMode) {
		super(createConfig(isTestMode));
	}

	@Override
	protected boolean verifyDescriptor(final IDemoDescriptor descr) {
		if (!super.verifyDescriptor(descr)) {
			return false;
		}
		// If getBinaryPath throws an IOException, bin stays null and the descriptor is rejected,
		// just as when the file is missing.
		IPath bin = null;
		try {
			bin = descr.getBinaryPath();
		} catch (final IOException e) {
		}
		if (bin == null || !bin.toFile().exists()) {
			return false;
		}
		return true;
	}

	@Override
	public void startup(final Map<String, String> compatInput) {
		// Inside this branch isLoadingFromCache is false, so the job is always built with
		// resetAndSync set to true.
		if (!isLoadingFromCache()) {
			loadJob = new LoadDemosIntoRegistryJob(!isLoadingFromCache());
			loadJob.setPriority(Job.LONG);
			// Every listener already in loadDemosJobListeners is attached before scheduling, so
			// none misses the job's events.
			for (final IJobChangeListener listener : loadDemosJobListeners) {
				loadJob.addJobChangeListener(listener);
			}
			// The job starts after a 1000 ms delay rather than at once.
			loadJob.schedule(1000);
		}
	}

	public class LoadDemosIntoRegistryJob
	extends Job {

		private boolean isResetSyncNeeded;
		private String jobFamilyName = null;

		/**
		 * 
		 * Load demos job
		 * 
		 * @param resetAndSync
		 *            if true, resets the registry and syncs it
		 */
		public LoadDemosIntoRegistryJob(final boolean resetAndSync) {
			super("Loading Demos");
			isResetSyncNeeded = resetAndSync;
			jobFamilyName = "Loading Demos";
		}

		@Override
		protected IStatus run(final IProgressMonitor monitor) {
			// When a reset is requested it runs before ensureSync, so the sync starts from an
			// emptied registry; the job reports OK in both cases.
			if (isResetSyncNeeded) {
				resetSync();
			}
			ensureSync();

			return Status.OK_STATUS;
		}

		@Override
		public boolean belongsTo(final Object family) {
			// Families match case-insensitively on toString, so for example the string "loading
			// demos" selects this job.
			if (family != null
					&& family.toString().equalsIgnoreCase(jobFamilyName)) {
				return true;
			}

			return false;
		}
	}

	/**
	 * Null until startup schedules a job, so getLoadingDemosJob returns null before then or when
	 * loading from cache.
	 */
	private LoadDemosIntoRegistryJob loadJob;
	private List<IJobChangeListener> loadDemosJobListeners = new java.util.ArrayList<IJobChangeListener>();

	@Override
	public Job getLoadingDemosJob() {
		return loadJob;
	}

	@Override
	public boolean isDescriptorCompatible(final String compatGrammar,
			final IDescriptor desc) {

		// getCompatibilityInputKey returns "partCompatKey" here, so this branch is taken; the SDK
		// branch and the false fallback apply only if that method is overridden.
		if (this.getCompatibilityInputKey().equals("partCompatKey")) {
			return PartCompatibility.from(desc).isCompatibleWith(compatGrammar);
		}

		if (this.getCompatibilityInputKey().equals("sdkCompatKey")) {

			return Compatibility.fromGrammarString(SDK.manager().getRegistry(),
					compatGrammar).isCompatibleWith(desc.getId());
		}

		return false;
	}

	@Override
	public String getCompatibilityInputKey() {
		return "partCompatKey";// uses the part registrys compat approach
	}



	
}
