/*
 * Builds demo descriptors from a demos.xml file in an SDK's example directory and keeps only those
 * that pass validation. Subclasses call gatherDemosFromDirectory for each directory and may
 * override demoIsSupported to drop demos before validation. Each item is created through the
 * shared demo registry and given the SDK's variables, a name and a binary-file URI.
 * verifyAndAddDemo then checks it and logs a rejected demo instead of adding it.
 */
package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.manager.BaseDetector;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDKStockVariableProvider;
import com.pelnelio.studio.internal.api.cms.core.ContentManagementUtils;
import com.pelnelio.studio.internal.api.cms.core.IWriteableContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.MContentItem;
import com.pelnelio.studio.internal.demos.core.Activator;

import java.io.File;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseDemoDetector extends BaseDetector<IDemoDescriptor> implements IDemoDetector {

	public BaseDemoDetector(String label, Class<IDemoDescriptor> intfKlass) {
		super(label, intfKlass);
	}

	/**
	 * Hook for subclasses; the default accepts every demo.
	 */
	protected boolean demoIsSupported(IDemoDescriptor desc) { return true; }
	
	protected void gatherDemosFromDirectory(List<IDemoDescriptor> demos, File exampleDir, ISDK sdk) {
		File xmlFile = new File(exampleDir, "demos.xml");
		if (!xmlFile.exists()) {
			return;
		}
		
		List<MContentItem> items = ContentManagementUtils.importContentItems(xmlFile);
		
		// An empty file is only logged; the loop below then adds nothing.
		if (items.size() == 0) {
			Activator.reporter.logError("Demo information file is empty at " + xmlFile);
		}
		
		Map<String, Object> sdkVariables = new HashMap<String, Object>();
		SDKStockVariableProvider.INSTANCE.setSDKVariables(sdk, sdkVariables);
		
		for (MContentItem item : items) {
			IDemoDescriptor demo = Demo.registry().createDescriptor(item);
			// The variable map is filled once from the SDK and applied to every demo. The demo's
			// name is the SDK id with colons turned to dots plus the demo id, so SDK "a:b" and
			// demo "x" give "a.b:x". Its binary-file property is the file URI of its opened
			// resource.
			demo.updateVariables(sdkVariables);
			((IWriteableContentItemDescriptor)demo).setName(sdk.getId().replace(":", ".") + ":" + demo.getId());
			((IWriteableContentItemDescriptor)demo).setProperty(DemoProperties.BINARY_FILE, demo.getOpenedResource().toFile().toURI());
			
			// The handler list is only recomputed when a UI is present.
			if (!DevUtils.isHeadless()) {
				DemoUtils.updateDemoHandlerProperty(demo);
			}
			
			verifyAndAddDemo(demos, demo);
		}
		
	}
	
	private void verifyAndAddDemo(List<IDemoDescriptor> demos, IDemoDescriptor demo) {
		
		if(!demoIsSupported(demo)) {
			return;
		}
		
		final StringBuilder error = new StringBuilder();
		
		if (!demo.getOpenedFolder().toFile().exists()) {
			error.append("opened folder doesn't exist,");
		}
		if (!new File((URI)demo.getProperty(DemoProperties.BINARY_FILE)).exists()) {
			error.append("opened resource doesn't exist,");
		}
		if (TextUtils.isEmpty(demo.getDescription())) {
			error.append("description is empty,");
		}
		
		// Each failed check appends a message ending in a comma, and the final comma is cut off
		// before logging. A demo with any failure is logged and not added.
		if (error.length() > 0) {
			error.insert(0, "Invalid stored demo descriptor: ");
			Activator.reporter.logError(error.substring(0, error.length() - 1) + "\n" + demo.getProperty(DemoProperties.BINARY_FILE));
		} else {
			demos.add(demo);
		}
	}

}
