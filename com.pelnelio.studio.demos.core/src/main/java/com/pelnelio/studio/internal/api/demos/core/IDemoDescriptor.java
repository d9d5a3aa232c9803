package com.pelnelio.studio.internal.api.demos.core;

import com.ember.workbench.application.IApplication;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;

import java.io.IOException;

import org.eclipse.core.runtime.IPath;

/**
 * A <tt>DemoDescriptor</tt> holds information related to studio demos.
 *
 */
public interface IDemoDescriptor extends IContentItemDescriptor {

	/**
	 * DemoDescriptor throws FileNotFoundException when the resolved binary file is missing.
	 */
	public IPath getBinaryPath() throws IOException;

	/**
	 * @return an array of {@link IDemoDescriptor.ISubDemo}
	 */
	public ISubDemo[] getSubDemos();

	/**
	 * A demo named in another demo's sub-demo id list, with node-count limits.
	 */
	public interface ISubDemo extends IDemoDescriptor {

		public IApplication getApplication();

		public String getLabel();

		public int getMinNodes();

		public int getDefaultNodes();

		public int getMaxNodes();

	}

}
