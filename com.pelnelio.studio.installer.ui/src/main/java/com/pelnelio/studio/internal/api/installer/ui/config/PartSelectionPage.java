/*
 * Wraps a PartManagementComposite in a wizard page that shows only the parts and groups the
 * package descriptor's compatibility query accepts, and it reports the checked parts. In
 * createControl the composite gets an optional preset of initial checks, a part filter, a content
 * filter and a check-state listener, all before go() is called. The listener marks the page
 * complete whenever at least one descriptor is checked, and dispose detaches it again.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.internal.api.part.ui.PartManagementComposite;
import com.pelnelio.ide.internal.api.ui.BaseManagerComposite;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;
import com.pelnelio.studio.internal.api.installer.ui.internationalization.Messages;

import java.util.Collection;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Part selection page for SDKs where we only need to select Parts and not Kits.
 */
@Deprecated
public class PartSelectionPage extends WizardPage
{
	private PartManagementComposite composite;

	private class CheckStateChangedListener implements BaseManagerComposite.ICheckStateChangedListener
	{
		public void checkStateChanged(final IDescriptor[] currentlyCheckedItems)
		{
			// Completeness follows the count of checked items the composite passes in; zero
			// checked items makes the page incomplete.
			setPageComplete(currentlyCheckedItems.length > 0);
		}
	}

	private CheckStateChangedListener listener;
	private ICompatibilityQuery<IPartDescriptor> partCompatibilityGrammar;

	private Collection<IPartDescriptor> initiallyChecked;

	private InstallRegistryInfo regInfo;


	/**
	 * The listener is created once here so that dispose removes the same instance that
	 * createControl added.
	 */
	public PartSelectionPage(final IPartKitPackageConfiguration config, final InstallRegistryInfo regInfo)
	{
		super("PartSelectionPage");
		this.listener = new CheckStateChangedListener();
		this.regInfo = regInfo;
		this.partCompatibilityGrammar = PartCompatibility.from(config.getPackageDescriptor());

		setTitle(Messages.getString("PartSelectionPage.titlePartSelection"));
		setDescription(Messages.getString("PartSelectionPage.descripitonSelectTargetParts"));
	}

	@Override
	public void createControl(final Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		GridLayoutFactory.fillDefaults().applyTo(container);

		// The anonymous subclass lets a preset collection replace the composite's own initial
		// checks. When no preset was given, the default from the superclass is used.
		composite = new PartManagementComposite(container, SWT.NONE, regInfo.getPartManager(), false)
		{
			@Override
			protected Collection<IPartDescriptor> determineInitialCheckedDescriptors()
			{
				if (initiallyChecked != null)
				{
					return initiallyChecked;
				}
				return super.determineInitialCheckedDescriptors();
			}
		};

		// For packages compatible with this id, the tree opens three levels deep; otherwise the
		// composite's own expand level is kept.
		if (partCompatibilityGrammar.isCompatibleWith("com.pelnelio.mcu.si32"))
		{
			composite.setAutoExpandLevel(3);
		}

		composite.setPartFilter(new ITypedFilter<IPartDescriptor>()
		{
			@Override
			public boolean accept(final IPartDescriptor part)
			{
				return partCompatibilityGrammar.isCompatibleWith(part);
			}
		});
		GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

		// Groups with no parts are kept even when the query would reject them. Every other node
		// needs the compatibility query's approval.
		composite.setContentFilter(new ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>>()
		{
			@Override
			public boolean accept(final IPartOrGroupDescriptorBase<IPartGroupDescriptor> desc)
			{
				// Empty groups are always shown
				if (desc instanceof IPartGroupDescriptor && ((IPartGroupDescriptor) desc).getParts().length == 0)
				{
					return true;
				}
				return partCompatibilityGrammar.isCompatibleWith(desc);
			}
		});

		composite.addCheckStateChangedListener(listener);

		composite.go();
		// Completeness is set once from the checks present after go(); later changes arrive
		// through the listener.
		setPageComplete(((IPartDescriptor[]) composite.getCheckedDescriptors(IPartDescriptor.class)).length > 0);

		setControl(container);

		PlatformUtils.setPlatformHelp(container, "com.pelnelio.studio.installer.ui.wizard_part_selection");
	}

	public IPartDescriptor[] getCheckedParts()
	{
		return (IPartDescriptor[]) composite.getCheckedDescriptors(IPartDescriptor.class);
	}

	public IPartDescriptor[] getCheckedPartsAndGroups()
	{
		return (IPartDescriptor[]) composite.getCheckedDescriptors(IPartDescriptor.class);
	}

	/**
	 * Sets the Parts initially checked. This method must be called before
	 * createControl.
	 * 
	 * @param selectedPartsAndGroups
	 */
	public void setInitiallyCheckedPartsAndGroups(final Collection<IPartDescriptor> selectedPartsAndGroups)
	{
		this.initiallyChecked = selectedPartsAndGroups;
	}

	@Override
	public void dispose()
	{
		// The listener is detached before the page is disposed.
		composite.removeCheckStateChangedListener(listener);
		super.dispose();
	}
}
