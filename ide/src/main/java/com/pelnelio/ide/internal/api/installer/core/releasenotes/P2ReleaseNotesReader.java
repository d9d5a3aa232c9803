/*
 * Builds one ReleaseNotes record per given IU, all of it in the constructor, so the object holds
 * only results afterwards. Each IU that has an entry in the update map is described by its
 * updating IU, whose id, name, version, notes property and update-descriptor text are read; an IU
 * with no update is described by itself. Localized properties are read in the JVM's default
 * locale. The records keep the order of the given collection.
 */
package com.pelnelio.ide.internal.api.installer.core.releasenotes;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IUpdateDescriptor;
import org.eclipse.equinox.p2.metadata.Version;

/**
 * Reads the release notes of installed IUs from the IUs that update them: the HTML of the IU property
 * {@value #RELEASE_NOTES_PROPERTY} and the description of the p2 update descriptor (the changes).
 */
public class P2ReleaseNotesReader {

	/**
	 * IU property holding the release notes of the IU, as HTML.
	 */
	public static final String RELEASE_NOTES_PROPERTY = "com.pelnelio.ide.p2.releaseNotes"; //$NON-NLS-1$

	/**
	 * The release notes of one IU.
	 */
	public static class ReleaseNotes {
		private final String id;
		private final String label;
		private final Version fromVersion;
		private final Version toVersion;
		private final String notes;
		private final String changes;

		ReleaseNotes(String id, String label, Version fromVersion, Version toVersion, String notes, String changes) {
			this.id = id;
			this.label = label;
			this.fromVersion = fromVersion;
			this.toVersion = toVersion;
			this.notes = notes;
			this.changes = changes;
		}

		public String getId() {
			return id;
		}

		/**
		 * @return the IU name, or its id when it has none
		 */
		public String getLabel() {
			return label;
		}

		/**
		 * @return the installed version, or null when the IU is not an update
		 */
		public Version getFromVersion() {
			return fromVersion;
		}

		public Version getToVersion() {
			return toVersion;
		}

		/**
		 * @return the release notes HTML, or null
		 */
		public String getNotes() {
			return notes;
		}

		/**
		 * @return the description of the changes, or null
		 */
		public String getChanges() {
			return changes;
		}
	}

	/**
	 * Filled only by the constructor.
	 */
	private final List<ReleaseNotes> releaseNotes = new ArrayList<ReleaseNotes>();

	/**
	 * @param ius
	 *            the IUs whose notes are read; an IU with an update is read from its update
	 * @param updates
	 *            installed IUs mapped to the IUs that update them
	 */
	public P2ReleaseNotesReader(Collection<IInstallableUnit> ius, Map<IInstallableUnit, IInstallableUnit> updates,
			IProgressMonitor monitor) {
		// One unit of work per IU; an empty collection gives an empty list.
		SubMonitor sub = SubMonitor.convert(monitor, ius.size());
		// Takes a form such as "en_US"; getProperty uses it to pick the localized value of a
		// property.
		String locale = Locale.getDefault().toString();
		for (IInstallableUnit iu : ius) {
			IInstallableUnit update = updates.get(iu);
			// The record describes the update, since the notes of interest come with the new
			// version.
			IInstallableUnit source = update != null ? update : iu;
			// May be null when the IU has no name; the id is then used as the label.
			String label = source.getProperty(IInstallableUnit.PROP_NAME, locale);
			IUpdateDescriptor descriptor = source.getUpdateDescriptor();
			// fromVersion is the installed IU's version only for an update, so 1.0.0 updated by
			// 1.2.0 gives from 1.0.0 to 1.2.0, while a plain IU gives from null to its own
			// version.
			releaseNotes.add(new ReleaseNotes(source.getId(), label != null ? label : source.getId(),
					update != null ? iu.getVersion() : null, source.getVersion(),
					source.getProperty(RELEASE_NOTES_PROPERTY, locale),
					descriptor != null ? descriptor.getDescription() : null));
			// Reports progress per IU, so the monitor advances even for IUs without notes.
			sub.worked(1);
		}
	}

	/**
	 * @return the notes of each IU, in the order the IUs were given
	 */
	public List<ReleaseNotes> getReleaseNotes() {
		// A read-only view, so callers cannot change the reader's list.
		return Collections.unmodifiableList(releaseNotes);
	}
}
