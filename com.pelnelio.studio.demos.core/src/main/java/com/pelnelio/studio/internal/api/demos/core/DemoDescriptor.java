/*
 * Demo content item whose properties default to the demos scope. It adds a cached,
 * existence-checked binary path and resolves sub-demo ids through the shared registry. getSubDemos
 * also rewrites the registry, replacing plain descriptors with sub-demo wrappers so that later
 * lookups return the wrappers.
 */
package com.pelnelio.studio.internal.api.demos.core;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.studio.internal.api.cms.core.ContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

public class DemoDescriptor extends ContentItemDescriptor implements IDemoDescriptor {
	
	public DemoDescriptor() {
		setContentType(ContentType.DEMOS);
	}

	public DemoDescriptor(MDescriptor mDescriptor) {
		super(mDescriptor);
		setContentType(ContentType.DEMOS);
	}
	
	@Override
	protected String getDefaultPropertyScope() {
		return DemoProperties.PROPERTY_SCOPE;
	}
	
	/**
	 * Cached after the first successful resolution; nothing here resets it when the property
	 * changes.
	 */
	private IPath binaryPath;
	
	@Override
	public IPath getBinaryPath() throws IOException {
		if (binaryPath == null) {
			URI binaryURI = null;
			try {
				binaryURI = (URI) getProperty(DemoProperties.BINARY_FILE);
			} catch (IllegalArgumentException e) {
				// An IOException wrapped by the property lookup is rethrown as is; any other
				// failure is wrapped in a new IOException.
				if (e.getCause() instanceof IOException) {
					throw (IOException)e.getCause();
				} else {
					throw new IOException("Could not resolve the demo binary", e);
				}
			}
			binaryPath = URIUtils.resolveURIToPath(binaryURI);
		}

		// Existence is checked on every call, even when the path is cached, so a binary deleted
		// later gives FileNotFoundException.
		if (!binaryPath.toFile().exists()) {
			throw new FileNotFoundException("Binary does not exist: " + binaryPath);
		}

		return binaryPath;
	}

	@Override
	public ISubDemo[] getSubDemos() {
		String idList = (String)getProperty(DemoProperties.SUBDEMO_ID_LIST);
		if (TextUtils.isEmpty(idList)) {
			return new ISubDemo[0];
		}
		
		List<ISubDemo> subDemos = new ArrayList<ISubDemo>();
		
		// The id list is semicolon separated and empty entries are skipped, so "a;;b" yields a and
		// b.
		for (String id : TextUtils.splitByCharacter(idList, ';')) {
			if (id.isEmpty()) {
				continue;
			}
			IDemoDescriptor desc = Demo.registry().findDescriptor(id);
			ISubDemo subDemo = null;
			// A descriptor that is already a sub-demo is reused, so repeated calls do not wrap it
			// twice.
			if (desc instanceof ISubDemo) {
				// Already replaced with a sub-demo
				subDemo = (ISubDemo) desc;
			} else {
				subDemo = new SubDemoDescriptor(desc);
				// Replace
				Demo.registry().removeDescriptor(desc);
				Demo.registry().registerDescriptor(subDemo);
			}
			if (subDemo != null && subDemo instanceof ISubDemo) {
				subDemos.add(subDemo);
			}
		}
		
		return subDemos.toArray(new ISubDemo[subDemos.size()]);
	}
}
