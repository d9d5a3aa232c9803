/*
 * Describes an optional feature package built from p2 data rather than a loaded package file,
 * under a fixed shared load URI and with a fixed feature icon. One constructor builds the model
 * from a rough IU id, label, version and capability namespace; the other builds it from an
 * installable unit. The profiles the feature is relevant to are kept in a set, and copy gives each
 * copy its own set.
 */
package com.pelnelio.studio.internal.installer.core;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IFeaturePackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.IPackageRegistry;
import com.pelnelio.studio.internal.api.installer.core.PackageDescriptor;
import com.pelnelio.studio.internal.api.installer.core.PackageProperties;
import com.pelnelio.studio.internal.api.installer.core.config.FeaturePackageConfigurationProvider;
import com.pelnelio.studio.internal.installer.model.MInstallableUnits;
import com.pelnelio.studio.internal.installer.model.MPackage;
import com.pelnelio.studio.internal.installer.model.PackageModelFactory;

import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.osgi.framework.Version;

public class FeaturePackageDescriptor extends PackageDescriptor implements IFeaturePackageDescriptor {

	/**
	 * Every descriptor of this class uses this one load URI, passed to the base class as its URI.
	 */
	static final URI optionalURI = URI.create("studio:/optional/software");//$NON-NLS-1$
	
	private static final URI featureIconURI = URI.create("platform:/plugin/com.pelnelio.studio.installer.ui/images/icon_optional_feature.png"); //$NON-NLS-1$
	
	/**
	 * Being a set, adding the same profile id twice keeps one entry.
	 */
	private Set<String> relevantProfiles = new HashSet<String>();

	public FeaturePackageDescriptor(IPackageRegistry repo,
			String id, String roughIUId, String roughLabel,
			Version version, String namespace) {
		// The model is built by a static helper because the super call must come first in the
		// constructor.
		super(optionalURI, createMPackage(repo, id, roughLabel, roughIUId, namespace));
		setName(roughIUId); //we don't have a name at the moment.
		setProvidingBundleId(Activator.ID);
		setProperty("version", version);//$NON-NLS-1$
		// This constructor is the only one that stores a "version" property, which getVersion and
		// getVersionString read.
		setProperty("icon", featureIconURI);//$NON-NLS-1$
	}

	public FeaturePackageDescriptor(IPackageRegistry repo, IInstallableUnit iu, String label) {
		// The model takes its id from the IU and gets a single IU entry with that same id; no name
		// or version is set here.
		super(optionalURI, createMPackage(iu, label));
		setProperty("icon", featureIconURI);//$NON-NLS-1$
	}

	private static MPackage createMPackage(IInstallableUnit iu, String label) {
		MPackage mpkg = PackageModelFactory.eINSTANCE.createMPackage();
		mpkg.setId(iu.getId());
		mpkg.setLabel(label);
		MInstallableUnits mius = PackageModelFactory.eINSTANCE.createMInstallableUnits();
		mpkg.getIus().add(mius);
		mius.getIu().add(iu.getId());
		return mpkg;
	}

	@Override
	public String toString() {
		// For example, label "Foo" and id "org.foo.1.0.0" give "Foo [org.foo.1.0.0]".
		return getLabel() + " [" + getId() + "]";//$NON-NLS-1$
	}

	private static MPackage createMPackage(IPackageRegistry repo, String id,
			String roughLabel, String roughIUId, String namespace) {
		MPackage mpkg = PackageModelFactory.eINSTANCE.createMPackage();
		mpkg.setId(id);
		mpkg.setLabel(roughLabel);
		// Each property key is the package scope, a dot and a short name; categoryId and
		// p2InterestedCategories both get the capability namespace.
		mpkg.getProperties().put(PackageProperties.PROPERTY_SCOPE+'.'+"categoryId", namespace);//$NON-NLS-1$
		//set the configuration provider
		mpkg.getProperties().put(PackageProperties.PROPERTY_SCOPE + '.'+"configurationProvider",//$NON-NLS-1$
			FeaturePackageConfigurationProvider.class.getName());
		mpkg.getProperties().put(PackageProperties.PROPERTY_SCOPE + '.'+"p2InterestedCategories",  namespace);//$NON-NLS-1$
		
		MInstallableUnits mius = PackageModelFactory.eINSTANCE.createMInstallableUnits();
		mpkg.getIus().add(mius);
		// The model's single IU entry is the rough IU id, while the package id passed in is a
		// separate value.
		mius.getIu().add(roughIUId);
		
		return mpkg;
	}

	public String getVersionString() {
		return getProperty("version").toString();//$NON-NLS-1$
	}

	public String getVersionLabel() {
		return getVersionString();
	}

	@Override
	public Version getVersion() {
		return (Version)getProperty("version");//$NON-NLS-1$
	}
	
	@Override
	protected String[] fallbackGetProfileIds() {
		// When no other profile ids are available, the profiles added through addRelevantProfile
		// are used.
		return getRelevantProfiles();
	}

	@Override
	public String[] getRelevantProfiles() {
		// Returns a new array on each call, so callers can change it without touching the set;
		// element order follows the HashSet.
		return relevantProfiles.toArray(new String[relevantProfiles.size()]);
	}

	@Override
	public void addRelevantProfile(String profileId) {
		relevantProfiles.add(profileId);
	}

	@Override
	public IDescriptor copy() {
		FeaturePackageDescriptor copy = (FeaturePackageDescriptor) super.copy();
		// Giving the copy its own set means adding a profile to the copy or the original leaves
		// the other unchanged.
		copy.relevantProfiles = new HashSet<String>(relevantProfiles);
		return copy;
	}
}
