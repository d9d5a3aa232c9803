/*
 * Collects demos during the quick scan by walking every SDK descriptor the SDK manager holds and
 * reading demos from each installation folder into the shared list. After each SDK it rewrites the
 * host application URI of only the demos that SDK added. The directory-based detection path always
 * returns false, so the quick scan is the only source of demos.
 */
package com.pelnelio.studio.internal.demos.core;

import com.pelnelio.ide.core.IWriteableDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.ISDKDescriptor;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.internal.api.variables.core.CoreOperatorHandler;
import com.pelnelio.ide.internal.api.variables.core.VariableSubstitutionEngine;
import com.pelnelio.studio.internal.api.demos.core.BaseDemoDetector;
import com.pelnelio.studio.internal.api.demos.core.DemoProperties;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Gathers the demos of each installed SDK from the demos.xml in the SDK's folder. The host
 * application address of a demo may use the variables its paths use (e.g.
 * <code>$(sysprop:NAME)</code>); they are resolved here.
 */
public class SDKDemoDetector extends BaseDemoDetector {

	public SDKDemoDetector() {
		super("Detecting SDK demos...", IDemoDescriptor.class);
	}

	@Override
	protected void quickScan(List<IDemoDescriptor> demos, IProgressMonitor monitor, String partId) {
		for (ISDKDescriptor sdk : SDK.manager().getAllDescriptors()) {
			IPath folder = sdk.getInstallationPath();
			// An SDK with no installation path has no folder to read, so it is skipped.
			if (folder == null) {
				continue;
			}
			// gatherDemosFromDirectory appends to the shared list, so the sublist from this index
			// to the end holds exactly this SDK's demos. For example, with 4 demos already listed
			// and 2 added, only indices 4 and 5 are resolved.
			int first = demos.size();
			gatherDemosFromDirectory(demos, folder.toFile(), (ISDK) sdk);
			for (IDemoDescriptor demo : demos.subList(first, demos.size())) {
				resolveHostAppUri(demo);
			}
		}
	}

	/**
	 * Demos come only from the installed SDKs.
	 */
	@Override
	protected boolean detectInDirectory(List<IDemoDescriptor> demos, File dir) {
		return false;
	}

	private static void resolveHostAppUri(IDemoDescriptor demo) {
		Object uri = demo.getProperty(DemoProperties.HOST_APP_URI);
		// A demo without a host application URI is left unchanged.
		if (uri != null) {
			// A new engine is built for each demo, and the URI is substituted against that demo's
			// own variable lookup. Each demo therefore resolves with its own values, and the
			// result replaces the property in place.
			VariableSubstitutionEngine engine = new VariableSubstitutionEngine('(');
			engine.allowRecursion(true);
			engine.setOperatorHandler(CoreOperatorHandler.INSTANCE);
			((IWriteableDescriptor) demo).setProperty(DemoProperties.HOST_APP_URI,
					engine.substitute(uri.toString(), demo.getVariableLookup()));
		}
	}
}
