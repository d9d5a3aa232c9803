/*
 * Shows one kind of queued change as a title above a sorted list of unit names, gathered from all
 * profiles. setProfileToIUs resolves each unit string to a display name through the p2 agent and
 * keeps the profile entries that are not empty. getProfileToIUs hands those entries back to the
 * caller.
 */
package com.pelnelio.ide.internal.api.ui.installer;

import com.pelnelio.ide.internal.api.installer.core.P2InstallerUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

/**
 * One section of an installation summary: a title over the names of the installable units one kind of change (install,
 * removal or update) touches, by p2 profile.
 */
public class InstallSummaryComposite extends Composite {

	private final IProvisioningAgent agent;

	private final List list;

	/**
	 * Empty until setProfileToIUs is called; each call replaces it and never changes it in place.
	 */
	private Map<String, Collection<String>> profileToIUs = Collections.emptyMap();

	/**
	 * @param agent
	 *            the agent whose repositories and profile name the units
	 * @param title
	 *            the title of the section
	 */
	public InstallSummaryComposite(SashForm parent, IProvisioningAgent agent, String title) {
		super(parent, SWT.NONE);
		this.agent = agent;
		GridLayoutFactory.fillDefaults().applyTo(this);

		Label titleLabel = new Label(this, SWT.NONE);
		titleLabel.setText(title);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(titleLabel);

		list = new List(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(list);
	}

	/**
	 * Shows the units, as {@link com.pelnelio.ide.internal.api.installer.core.CoreInstaller} queues them: ids or
	 * {@code id/version} strings by profile. Profiles without units are left out.
	 */
	public void setProfileToIUs(Map<String, ? extends Collection<String>> profileToIUs) {
		Map<String, Collection<String>> shown = new LinkedHashMap<String, Collection<String>>();
		// Sorted without regard to case and free of duplicates. A unit queued for two profiles, or
		// two names that differ only in case, is therefore listed once.
		Set<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (Map.Entry<String, ? extends Collection<String>> ent : profileToIUs.entrySet()) {
			if (ent.getValue().isEmpty()) {
				continue;
			}
			// Keeps the caller's collection itself rather than a copy, so later changes to it show
			// in getProfileToIUs.
			shown.put(ent.getKey(), ent.getValue());
			for (String iu : ent.getValue()) {
				names.add(getName(iu));
			}
		}
		this.profileToIUs = shown;
		list.setItems(names.toArray(new String[names.size()]));
	}

	/**
	 * @return the units shown, by profile; empty when nothing is shown
	 */
	public Map<String, Collection<String>> getProfileToIUs() {
		return profileToIUs;
	}

	/**
	 * Returns the name of the unit, else its id.
	 */
	private String getName(String iu) {
		// For example "a.b/1.0" gives the id "a.b"; a string without a slash is taken whole as the
		// id.
		int slash = iu.indexOf('/');
		String id = slash < 0 ? iu : iu.substring(0, slash);
		String name = P2InstallerUtils.getLabel(agent, id, new NullProgressMonitor());
		// Falls back to the id when no label is found, so every unit still gets a line.
		return name != null ? name : id;
	}
}
