/*
 * Shows a preference page with one radio group for picking the preferred IDE from those that
 * IDEPreferenceManager detects, plus a trailing none entry. The field editor reads and writes the
 * key PrefIDEPreferencePage.IDE_PREFERENCE in the configuration-scope store named by
 * IDEPreferenceManager.getPrefNodeId(). On OK the store is saved explicitly, and every open
 * launcher view is told to reload its tiles.
 */
package com.pelnelio.studio.internal.launcher.ui.preferences;

import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager;
import com.pelnelio.ide.internal.api.installer.core.idepreferences.IDEPreferenceManager.IDE;
import com.pelnelio.ide.internal.api.ui.PlatformUtils;
import com.pelnelio.ide.internal.api.ui.WorkbenchUtils;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;
import com.pelnelio.studio.internal.launcher.ui.Activator;
import com.pelnelio.studio.internal.launcher.ui.LauncherView;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.preferences.ScopedPreferenceStore;

public class IDEPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	public IDEPreferencePage() {
		super(GRID);
		setDescription("");
	}

	@Override
	public void createFieldEditors() {
		// The choices are laid out in one column, and each choice stores the IDE id, not its
		// label, under this key.
		addField(new RadioGroupFieldEditor("PrefIDEPreferencePage.IDE_PREFERENCE", //$NON-NLS-1$
			Messages.getString("IDEPreferencePage.labelPreferredIDE"), 1,
			getIDEChoices(), getFieldEditorParent()));
	}

	@Override
	protected Control createContents(Composite parent) {
		// Registers the page's help context before the superclass builds the field editors.
		PlatformUtils.setPlatformHelp(parent, "com.pelnelio.studio.internal.launcher.ui.preferences.IDEPreferencePage"); //$NON-NLS-1$
		return super.createContents(parent); 
	}

	/**
	 * Builds the label/id pairs of all detected IDEs, followed by the "none" choice.
	 */
	private String[][] getIDEChoices() {
		// Create a pair per detected IDE
		List<IDE> ides = IDEPreferenceManager.getDetectedIDEs();
		// The array has one slot more than there are detected IDEs, for the trailing none choice.
		// With two detected IDEs the length is 3 and index 2 holds none. With no IDEs detected,
		// none is the only choice.
		String [][] choices = new String[ides.size() + 1 ][];
		for (int i=0; i<ides.size(); i++) {
			IDE ide = ides.get(i);
			// Each pair is label first and value second, the order RadioGroupFieldEditor expects.
			String[] pair = { ide.getLabel(), ide.getId()};
			choices[i] = pair;
		}
		IDE none = IDEPreferenceManager.getNoneIDE();
		choices[ides.size()] = new String [] { none.getLabel(), none.getId()};

		return choices;
	}

	public void init(IWorkbench workbench) {
	}

	@Override
	public boolean performOk() {
		boolean changed = super.performOk();
		// Make sure preferences are saved (even if the page is not dirty)
		try {
			((IPersistentPreferenceStore)getPreferenceStore()).save();
		} catch (IOException e) {
			Activator.reporter.logError("Could not save launcher preferences", e); //$NON-NLS-1$
		}
		// The reload is posted to the display's queue rather than run inline, so it runs later on
		// the UI thread. The view id must match the launcher view's registered id, or no views are
		// found and nothing reloads.
		getControl().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (IViewPart view : WorkbenchUtils.findViews("com.pelnelio.studio.launcher.ui.view")) { //$NON-NLS-1$
					LauncherView lv = (LauncherView)view;
					lv.reloadTiles();
				}
			}
		});
		return changed;
	}

	@Override
	public IPreferenceStore getPreferenceStore() {
		// Both preference pages use this same configuration-scope node, so their keys live
		// together. A new store object is built on each call.
		return new ScopedPreferenceStore(ConfigurationScope.INSTANCE, IDEPreferenceManager.getPrefNodeId());
	}

}
