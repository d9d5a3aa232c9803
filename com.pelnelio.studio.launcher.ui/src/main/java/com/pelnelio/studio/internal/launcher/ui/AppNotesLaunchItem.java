/*
 * Launch item that opens a filtered, sorted list of application notes. launch records the parts
 * selected in the launch context before the base class builds the dialog, and the dialog's filter
 * checks each note against those parts through isCompatible. The dialog's table is ordered by a
 * family prefix and a number parsed from each note's label. The dialog keeps its state in its own
 * section of the plug-in's dialog settings.
 */
package com.pelnelio.studio.internal.launcher.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.core.Pair;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.PartCompatibility;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.cms.core.IContentItemDescriptor;
import com.pelnelio.studio.internal.api.cms.core.IContentItemsManager;
import com.pelnelio.studio.internal.api.cms.core.model.ContentType;
import com.pelnelio.studio.internal.api.launcher.ILaunchContext;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.api.launcher.ui.ItemsLauncherDialog;
import com.pelnelio.studio.internal.api.launcher.ui.internationalization.Messages;

import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

@SuppressWarnings("restriction")
public class AppNotesLaunchItem extends AbstractXMLItemsLaunchItem {

	private static final String TITLE = Messages.getString("AppNotesLaunchItem.title");
	
	private IPartDescriptor[] selectedParts;

	private static final String SETTINGS_SECTION_ID = "ApplicationNotesLaunchItem";

	protected IDialogSettings settings;

	/**
	 * Queries built once from grammar strings; they are used instead of a note's own compatibility
	 * whenever a selected part has one of these prefixes.
	 */
	private final ICompatibilityQuery<IPartDescriptor> efm32_or_ezr32Query = PartCompatibility.fromGrammarString("com.pelnelio.mcu.si32.efm32 com.pelnelio.mcu.si32.ezr32");
	private final ICompatibilityQuery<IPartDescriptor> efr32Query = PartCompatibility.fromGrammarString("com.pelnelio.mcu.si32.efr32");
	

	public AppNotesLaunchItem() {
		super(TITLE, null, 
				3, ILaunchItem.ECategory.SOFTWARE, 
				"icon_application_notes_36x36.png", 
				Messages.getString("AppNotesLaunchItem.dialogsubtitle"), "com.pelnelio.studio.internal.launcher.ui.AppNotesLaunchItem");

		// Reuses the existing settings section or adds it the first time, so settings is never
		// null after construction.
		IDialogSettings ps = Activator.getDefault().getDialogSettings();
		settings= ps.getSection(SETTINGS_SECTION_ID);
		if (settings==null) {
			settings= ps.addNewSection(SETTINGS_SECTION_ID);
		}
	}
	

	@Override
	public void launch(ILaunchContext context) {
		// Must be set before super.launch, because the dialog's filter reads selectedParts through
		// isCompatible.
		selectedParts = context.getParts();
		super.launch(context);
	}
	
	@Override
	protected ItemsLauncherDialog createDialog(final ILaunchContext context) {
		ItemsLauncherDialog dialog = null;
		try {
			
			dialog = new FilteredItemsProjectLauncherDialog(
					getContentType(),
					context,
					TITLE, 
					getDialogSubtitle(), 
					settings, 
					new ITypedFilter<IContentItemDescriptor>(){
				@Override
				public boolean accept(IContentItemDescriptor item) {
					return isCompatible(item);
				}
			}, 
			"Filter by selected product line",
			helpContext)
			{
				public void create(){
					super.create();
					// Sort the table based on the Family/Ordering code
					getViewer().setSorter(new ViewerSorter(){
						public void sort(final Viewer viewer, final Object[] elements) {
							Arrays.sort(elements, 0, elements.length, new Comparator<Object>(){
								@Override
								public int compare(final Object o1, final Object o2) {
									// Each element is a TreeNode wrapping a content item
									// descriptor; both sort keys are computed from the label on
									// every comparison.
									Pair<String, Integer> ps1 = getFamilyAndOrderingCode((IContentItemDescriptor)((TreeNode)o1).getValue());
									Pair<String, Integer> ps2 = getFamilyAndOrderingCode((IContentItemDescriptor)((TreeNode)o2).getValue());

									// Example: 'AN0009 ...' gives (AN, 9) and 'AN0012 ...' gives
									// (AN, 12), so within one family 9 sorts before 12; different
									// families compare by prefix, ignoring case.
									if (ps1.first.equals(ps2.first)) {
										/* Families are equal, compare based on
										 * Ordering Code.
										 */
										return ps1.second.compareTo(ps2.second);
									}
									else {
										return ps1.first.compareToIgnoreCase(ps2.first);
									}
								}

								private Pair<String, Integer> getFamilyAndOrderingCode(final IContentItemDescriptor value) {
									final String name = value.getLabel();

									// The label must start with at least one non-digit followed by
									// digits; a label with no digits, or one that starts with a
									// digit, does not match and falls back to (whole label, 0).
									Matcher m = Pattern.compile("(\\D+)(\\d+).*").matcher(name);
									if (m.matches()) {
										String first = m.group(1);
										String secondStr = m.group(2);
										// A digit run too long for an int throws
										// NumberFormatException, which also ends in the fallback
										// pair.
										try {
											Integer second = Integer.valueOf(secondStr);
											return new Pair<String, Integer>(first,second);
										} catch (NumberFormatException ne) {
											// ignore, not a number
										}
									}
									return new Pair<String, Integer>(name,0);
								}
							});
						}
						
					});
				}

			};
		} catch (Exception e) {
			Activator.reporter.logError("Could not get app notes items",e);
		}
		return dialog;
	}
	
	@Override
	public IPath getRootPath() {
		return null;
	}

	@Override
	protected ContentType getContentType() {
		return ContentType.APP_NOTES;
	}
	
	/**
	 * @param item
	 * @return if {@link IContentItemDescriptor} has a compatible part to the
	 *         selection
	 */
	private boolean isCompatible(final IContentItemDescriptor item) {
		// With no selected parts every note is accepted.
		if (selectedParts.length == 0) {
			return true;
		}
		// A note passes as soon as one selected part matches. For efm32, ezr32 and efr32 parts,
		// the note's compatibility strings are tested against the shared family query, so any note
		// for that family passes whatever the exact part is. Any other part is checked with the
		// note's own compatibility query.
		for (final IPartDescriptor selectedPart : selectedParts) {
			if (selectedPart.getId().startsWith("com.pelnelio.mcu.si32.efm32")
					|| selectedPart.getId().startsWith("com.pelnelio.mcu.si32.ezr32")) {
				for (String compat : item.getPartCompatibility()) {
					if (efm32_or_ezr32Query.isCompatibleWith(compat)) {
						return true;
					}
				}
			} else if (selectedPart.getId().startsWith("com.pelnelio.mcu.si32.efr32")) {
				for (String compat : item.getPartCompatibility()) {
					if (efr32Query.isCompatibleWith(compat)) {
						return true;
					}
				}
				
			} else {
				ICompatibilityQuery<IContentItemDescriptor> compatQuery = PartCompatibility.from(item);
				if (compatQuery.isCompatibleWith(selectedPart)) {
					return true;
				}
			}
		}
		
		return false;
	}

	public boolean hasItems() {
		// True when the content manager holds at least one application note, whatever parts are
		// selected.
		IContentItemsManager manager = IContentItemsManager.INSTANCE;
		IContentItemDescriptor[] items = manager.getItems(ContentType.APP_NOTES);
		
		if (items.length > 0) {
			return true;
		}
		return false;
	}

}
