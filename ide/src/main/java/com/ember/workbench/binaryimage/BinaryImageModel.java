/*
 * Holds the contributed images as one list, read lazily by images() and shared by both lookups.
 * findImage matches on application identity, chip name ignoring case, an optional board, and
 * whether the file exists at that moment. findImageOfFile matches on absolute path only. Reading
 * resolves each element's application through ApplicationExtension, so the applications are loaded
 * before the images.
 */
package com.ember.workbench.binaryimage;

import com.ember.workbench.application.ApplicationExtension;
import com.ember.workbench.application.IApplication;
import com.ember.workbench.board.IBoardType;
import com.ember.workbench.chip.IChip;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.internal.api.core.StatusReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

/**
 * The binary images contributed to the extension point {@value #EXTENSION_POINT_ID}, each as an
 * element <code>&lt;image application="..." chip="..." board="..." file="..."/&gt;</code>:
 * the name of a contributed application, the part number of the chip, the board part number
 * (optional: the image runs on any board) and the image file, relative to the installation
 * directory unless absolute. They are read once, on first use; an image whose file is missing is
 * never found.
 */
public class BinaryImageModel {

	public static final String EXTENSION_POINT_ID = "com.ember.workbench.binaryImage"; //$NON-NLS-1$

	private static final String ATTRIBUTE_APPLICATION = "application"; //$NON-NLS-1$
	private static final String ATTRIBUTE_CHIP = "chip"; //$NON-NLS-1$
	private static final String ATTRIBUTE_BOARD = "board"; //$NON-NLS-1$
	private static final String ATTRIBUTE_FILE = "file"; //$NON-NLS-1$

	private static final StatusReporter reporter = new StatusReporter(FrameworkUtil.getBundle(BinaryImageModel.class));

	private static final BinaryImageModel INSTANCE = new BinaryImageModel();

	/**
	 * Null until the first lookup; set once in images() under the instance lock and never changed
	 * afterwards.
	 */
	private List<BinaryImage> images;

	private BinaryImageModel() {
	}

	public static BinaryImageModel instance() {
		return INSTANCE;
	}

	/**
	 * @return an existing image of the application for the chip and the board, or null
	 */
	public IBinaryImage findImage(IChip chip, IBoardType boardType, IApplication application) {
		// The first match in registry order wins. chip must not be null, since its name is read.
		for (BinaryImage image : images()) {
			// Applications are compared by identity, which holds because ApplicationExtension
			// keeps one object per name. An image with no board fits any board, including a null
			// boardType. The file test runs on every call, so an image becomes findable once its
			// file exists.
			if (image.application == application && image.chip.equalsIgnoreCase(chip.name())
					&& (image.board == null || boardType != null && image.board.equalsIgnoreCase(boardType.name()))
					&& image.file.isFile()) {
				return image;
			}
		}
		return null;
	}

	/**
	 * @return the image whose file is the given one, or null
	 */
	public IBinaryImage findImageOfFile(File file) {
		for (BinaryImage image : images()) {
			// Both sides are made absolute against the working directory but not normalised, so
			// "dir/../a.bin" does not match "a.bin". The file need not exist for this lookup.
			if (image.file.getAbsoluteFile().equals(file.getAbsoluteFile())) {
				return image;
			}
		}
		return null;
	}

	/**
	 * Synchronized so that concurrent first lookups read the registry only once. Callers then
	 * iterate the list without the lock, and the list is never changed after it is read.
	 */
	private synchronized List<BinaryImage> images() {
		if (images == null) {
			images = readImages();
		}
		return images;
	}

	private static List<BinaryImage> readImages() {
		List<BinaryImage> result = new ArrayList<BinaryImage>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// Without a registry the empty list is cached, so no image is ever found.
		if (registry == null) {
			return result;
		}
		// Relative paths resolve against this directory; for example, "images/app.bin" becomes
		// <install>/images/app.bin.
		File installDir = DevUtils.getInstallPath().toFile();
		for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
			// A missing application attribute, or an unknown name, gives null here and the element
			// is skipped below.
			IApplication application = ApplicationExtension.getByName(element.getAttribute(ATTRIBUTE_APPLICATION));
			String chip = element.getAttribute(ATTRIBUTE_CHIP);
			String path = element.getAttribute(ATTRIBUTE_FILE);
			if (application == null || chip == null || path == null) {
				// path may be null in this message when the file attribute is missing.
				reporter.logError("Incomplete binary image " + path + " contributed by " //$NON-NLS-1$ //$NON-NLS-2$
						+ element.getContributor().getName() + ": it needs a contributed application, a chip and a file"); //$NON-NLS-1$
				continue;
			}
			File file = new File(path);
			if (!file.isAbsolute()) {
				file = new File(installDir, path);
			}
			// A null board attribute means the image fits any board.
			result.add(new BinaryImage(application, chip, element.getAttribute(ATTRIBUTE_BOARD), file));
		}
		return result;
	}

	private static final class BinaryImage implements IBinaryImage {

		private final IApplication application;
		private final String chip;
		private final String board;
		private final File file;

		BinaryImage(IApplication application, String chip, String board, File file) {
			this.application = application;
			this.chip = chip;
			this.board = board;
			this.file = file;
		}

		@Override
		public IApplication application() {
			return application;
		}

		@Override
		public File file() {
			return file;
		}

		@Override
		public String toString() {
			// Shows only the file name, without its directory.
			return file.getName();
		}
	}
}
