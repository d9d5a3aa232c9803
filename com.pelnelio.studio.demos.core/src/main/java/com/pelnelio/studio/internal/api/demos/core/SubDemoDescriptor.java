/*
 * A sub-demo descriptor that is built either from another demo descriptor or from a model
 * descriptor. From a demo descriptor it copies the id, name, label and six named properties. The
 * application and node counts are read back from those properties on each call. Equality and
 * hashing both go through the resolved application, so two sub-demos whose application ids resolve
 * to equal applications compare equal.
 */
package com.pelnelio.studio.internal.api.demos.core;

import com.ember.workbench.application.ApplicationExtension;
import com.ember.workbench.application.IApplication;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;

import java.util.Objects;

public class SubDemoDescriptor extends DemoDescriptor implements IDemoDescriptor.ISubDemo {

	public SubDemoDescriptor() {
	}

	public SubDemoDescriptor(IDemoDescriptor desc) {
		super();

		setId(desc.getId());
		setName(desc.getName());
		setLabel(desc.getLabel());

		// Only these six keys are carried over; any other property on the source stays behind.
		copyPropertyToSelf(desc, "binaryFile");
		copyPropertyToSelf(desc, "hidden");
		copyPropertyToSelf(desc, "subDemoApplicationId");
		copyPropertyToSelf(desc, "subDemoMinNodes");
		copyPropertyToSelf(desc, "subDemoDefaultNodes");
		copyPropertyToSelf(desc, "subDemoMaxNodes");

		// TODO: What about properties in the descriptor extension?
	}

	private void copyPropertyToSelf(IDemoDescriptor desc,
                                    String property) {
		// Reads the source's value and stores it on this descriptor under the same key.
		setProperty(property, desc.getProperty(property));
	}

	public SubDemoDescriptor(MDescriptor desc) {
		super(desc);
	}

	@Override
	public IApplication getApplication() {
		// The application is looked up by name on every call from the stored
		// "subDemoApplicationId" value.
		return ApplicationExtension.getByName(
				(String)this.getProperty("subDemoApplicationId"));
	}

	@Override
	public int getMinNodes() {
		// The stored value is cast to Integer and unboxed, so it must hold an Integer.
		return (Integer)this.getProperty("subDemoMinNodes");
	}

	@Override
	public int getMaxNodes() {
		return (Integer)this.getProperty("subDemoMaxNodes");
	}

	@Override
	public int getDefaultNodes() {
		return (Integer)this.getProperty("subDemoDefaultNodes");
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof IDemoDescriptor.ISubDemo) {
			// Only the applications are compared; id, name and label play no part.
			return getApplication().equals(((IDemoDescriptor.ISubDemo) other).getApplication());
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Matches equals by hashing the application; Objects.hashCode gives 0 when it is null.
		return Objects.hashCode(getApplication());
	}
}
