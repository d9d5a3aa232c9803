/*
 * Shows a preference page with two radio groups of two choices each, backed by the
 * configuration-scope node from IDEPreferenceManager.getPrefNodeId(), the same node the IDE page
 * uses. The first group stores openSame or openNew, and the second stores openSame or switch under
 * its own key. On OK the field editors store their values and the store is saved explicitly.
 */
package com.pelnelio.studio.internal.launcher.ui.preferences;

import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.io.IOException;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class LauncherPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	public LauncherPreferencePage() {
		super(GRID);
		setDescription("");
	}

	@Override
	public void createFieldEditors() {
		// The stored values are the fixed strings openSame and openNew. Changing them would leave
		// already saved values matching no choice.
		addField(new RadioGroupFieldEditor(
				"PrefIDEPreferencePage.LAUNCHER_PREFERENCE", //$NON-NLS-1$
				Messages.getString("LauncherPreferencePage.labelLauncherPreference"), 1, //$NON-NLS-1$
				new String[][] {
						{ Messages.getString("LauncherPreferencePage.labelOpenSameWindow"), "openSame" }, //$NON-NLS-1$ //$NON-NLS-2$
						{ Messages.getString("LauncherPreferencePage.labelNewWindow"), "openNew" } }, //$NON-NLS-1$ //$NON-NLS-2$
						getFieldEditorParent()));
		// This group reuses the value openSame under a different key, so the two settings stay
		// independent even though they share a value string.
		addField(new RadioGroupFieldEditor(
				"PrefIDEPreferencePage.PERSPECTIVE_LAUNCHER_PREFERENCE", //$NON-NLS-1$
				Messages.getString("LauncherPreferencePage.labelPerspectiveLauncherPreference"), 1, //$NON-NLS-1$
				new String[][] {
						{ Messages.getString("LauncherPreferencePage.labelLastScreen"), "openSame" }, //$NON-NLS-1$ //$NON-NLS-2$
						{ Messages.getString("LauncherPreferencePage.labelHomeScreen"), "switch" } }, //$NON-NLS-1$ //$NON-NLS-2$
						getFieldEditorParent()));
	}

	@Override
	protected Control createContents(Composite parent) {
		// Registers the page's help context before the superclass builds the field editors.
		PlatformUtils.setPlatformHelp(parent, "com.pelnelio.studio.internal.launcher.ui.preferences.LauncherPreferencePage"); //$NON-NLS-1$
		return super.createContents(parent); 
	}

	@Override
	public void init(IWorkbench workbench) {
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		// This is the same node the IDE page writes to, so keys from both pages sit side by side.
		return new ScopedPreferenceStore(ConfigurationScope.INSTANCE, IDEPreferenceManager.getPrefNodeId());
	}

	@Override
	public boolean performOk() {
		// Each field editor stores its value first. The explicit save then persists the store even
		// when nothing changed. A save failure is only logged, and the editors' result is still
		// returned.
		boolean changed = super.performOk();
		// Make sure preferences are saved (even if the page is not dirty)
		try {
			((IPersistentPreferenceStore)getPreferenceStore()).save();
		} catch (IOException e) {
			Activator.reporter.logError("Could not save launcher preferences", e); //$NON-NLS-1$
		}
		return changed;
	}

}
