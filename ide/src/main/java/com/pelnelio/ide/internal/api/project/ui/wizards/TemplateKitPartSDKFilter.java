/*
 * Decides whether a template fits the kit, part and SDK ids in the project descriptor by applying
 * three independent checks in turn. Any failing check rejects the template at once. A null id, or
 * an id its manager cannot resolve, skips that check. The part and kit checks go through
 * compatibility queries built from the template. The SDK check compares filesystem paths.
 */
package com.pelnelio.ide.internal.api.project.ui.wizards;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.URIUtils;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitCompatibility;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.project.core.INewProjectDescriptor;
import com.pelnelio.ide.internal.api.project.core.templates.TemplateProperties;
import com.pelnelio.ide.internal.api.sdk.core.ISDK;
import com.pelnelio.ide.internal.api.sdk.core.SDK;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.io.IOException;
import java.net.URI;

import org.eclipse.core.runtime.IPath;

/**
 * Accepts the templates made for the part, the kit and the SDK of the project descriptor: a
 * template with a part (or kit) compatibility must accept the chosen part (or kit); one without
 * accepts any. With an SDK chosen, the template must be one of the SDK's: its project file lies in
 * the SDK's folder.
 */
public class TemplateKitPartSDKFilter implements ITypedFilter<IDescriptor> {

	/**
	 * Read on every accept call, so changes the pages make to the descriptor apply to later
	 * filtering without building a new filter.
	 */
	protected final INewProjectDescriptor projectDescriptor;

	public TemplateKitPartSDKFilter(INewProjectDescriptor projectDescriptor) {
		this.projectDescriptor = projectDescriptor;
	}

	@Override
	public boolean accept(IDescriptor template) {
		String partId = projectDescriptor.getPartId();
		if (partId != null) {
			// An unknown part id yields null here, and the check below then lets every template
			// pass.
			IPartDescriptor part = Part.manager().findDescriptor(partId);
			ICompatibilityQuery<IPartDescriptor> query = PartCompatibility.from(template);
			// Rejects only when all three hold: the part was found, the template declares a part
			// compatibility (the query is not null), and that compatibility excludes the part.
			if (part != null && !query.isNull() && !query.isCompatibleWith(part)) {
				return false;
			}
		}
		String kitId = projectDescriptor.getKitId();
		if (kitId != null) {
			IKitDescriptor kit = Kit.manager().findDescriptor(kitId);
			ICompatibilityQuery<IKitDescriptor> query = KitCompatibility.from(template);
			if (kit != null && !query.isNull() && !query.isCompatibleWith(kit)) {
				return false;
			}
		}
		String sdkId = projectDescriptor.getSdkId();
		if (sdkId != null) {
			// An SDK id the manager cannot find skips the folder check, just as a null id does.
			ISDK sdk = SDK.manager().find(sdkId);
			if (sdk != null && !isInFolder(template, sdk.getInstallationPath())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true if the template's project file for the built-in IDE lies in the folder
	 */
	private static boolean isInFolder(IDescriptor template, IPath folder) {
		// Only the built-in IDE's project file URI counts, so a template that has project files
		// only for other IDEs fails this check.
		Object uri = template.getProperty(TemplateProperties.SupportedIDEs.SIMPLICITY.PROPERTY_PROJECT_FILE_URI);
		// A missing installation path, or a property that is absent or not a URI, counts as not in
		// the folder.
		if (folder == null || !(uri instanceof URI)) {
			return false;
		}
		try {
			// IPath.isPrefixOf compares whole segments: "/sdk/a" is a prefix of
			// "/sdk/a/app/x.proj" but not of "/sdk/ab/x.proj".
			return folder.isPrefixOf(URIUtils.resolveURIToPath((URI) uri));
		} catch (IOException e) {
			return false;
		}
	}
}
