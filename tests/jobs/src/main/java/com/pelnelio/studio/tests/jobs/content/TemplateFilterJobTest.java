/*
 * Drives the template filters directly against a NewProjectDescriptor, with no UI. The toolchain
 * filter holds the descriptor, so each setter call changes what the next accept call judges. The
 * steps set part and kit, then drop the kit and set an SDK, then switch the part. Last, they build
 * a template outside every SDK to show that the toolchain filter rejects what the plain
 * kit-part-SDK filter accepts.
 */
package com.pelnelio.studio.tests.jobs.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.model.IDEModelFactory;
import com.pelnelio.ide.internal.api.core.model.MDescriptor;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.templates.ITemplateDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.Template;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateDescriptor;
import com.pelnelio.ide.internal.api.project.ui.wizards.NewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.ui.wizards.TemplateKitPartSDKFilter;
import com.pelnelio.ide.internal.api.project.ui.wizards.TemplateKitPartSDKToolchainFilter;
import com.pelnelio.ide.internal.api.sdk.core.SDK;

import java.io.File;

import org.junit.jupiter.api.Test;

/**
 * The wizard's template filters: a template must accept the chosen kit and part and belong to the
 * chosen SDK; for the built-in IDE a toolchain for the part must also build it.
 */
public class TemplateFilterJobTest {

	/**
	 * The kit id that the thermometer example accepts and the empty example does not.
	 */
	private static final String BGM111_KIT = "com.pelnelio.kit.si32.wireless.wstk.efr32bg.slwstk6101a"; //$NON-NLS-1$

	@Test
	public void templatesMustFitKitPartSDKAndToolchain() {
		// Brings the template registry up to date before the findDescriptor lookups that follow.
		Template.manager().ensureSync(null);
		ITemplateDescriptor thermometer = Template.manager().getRegistry().findDescriptor("com.pelnelio.ble.example.soc_thermometer"); //$NON-NLS-1$
		ITemplateDescriptor empty = Template.manager().getRegistry().findDescriptor("com.pelnelio.ble.example.soc_empty"); //$NON-NLS-1$
		NewProjectDescriptor desc = new NewProjectDescriptor();
		// The filter is built once and reads desc at each accept call, as the changing results
		// below show.
		ITypedFilter<IDescriptor> filter = new TemplateKitPartSDKToolchainFilter(desc);
		desc.setPartId(Part.manager().findDescriptor("EFR32BG1B232F256GM48").getId()); //$NON-NLS-1$
		desc.setKitId(BGM111_KIT);
		assertTrue(filter.accept(thermometer));
		assertFalse(filter.accept(empty)); // made for another kit

		desc.setKitId(null);
		// Takes the first SDK the manager lists; the next assertion relies on both examples
		// belonging to it.
		desc.setSdkId(SDK.manager().getAllDescriptors()[0].getId());
		// With no kit set, the kit no longer excludes the empty example, so both templates pass.
		assertTrue(filter.accept(thermometer) && filter.accept(empty)); // any kit, examples of the SDK

		// Only the part changes; the SDK from the step before stays set.
		desc.setPartId(Part.manager().findDescriptor("EFM32GG990F1024").getId()); //$NON-NLS-1$
		assertFalse(filter.accept(thermometer)); // made for other parts

		// a template for any part outside the SDK: no toolchain builds the part's projects
		MDescriptor model = IDEModelFactory.eINSTANCE.createMDescriptor();
		model.setId("test.anyPart"); //$NON-NLS-1$
		// The template gets nothing but an id and a project file URI, so the plain filter below
		// finds no kit, part or SDK to reject it on.
		TemplateDescriptor anyPart = new TemplateDescriptor(model);
		anyPart.setProperty("simplicityProjectFileURI", new File("/tmp/any.slsproj").toURI()); //$NON-NLS-1$ //$NON-NLS-2$
		// The SDK is cleared so that a template outside every SDK is not rejected for its SDK.
		desc.setSdkId(null);
		assertTrue(new TemplateKitPartSDKFilter(desc).accept(anyPart));
		// The same template fails the toolchain filter, which isolates the toolchain check as the
		// cause.
		assertFalse(filter.accept(anyPart));
	}

}
