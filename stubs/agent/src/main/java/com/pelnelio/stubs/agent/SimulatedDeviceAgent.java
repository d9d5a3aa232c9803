/*
 * Stand-in for the device agent, the native program that talks to the debug adapters of kits connected over
 * USB, and for those kits, none of which can be had here. It runs inside the program and is reached only through
 * the program's own device code (com.pelnelio.ide.internal.tcf.agent.DeviceAgent and the services built on it).
 * The kits are listed in a file named by the system property (or config.ini entry) com.pelnelio.stubs.agent.kits,
 * by default <installation>/agent/simulated_kits.ini; see that file for its format. Flashing, debug-mode changes,
 * connections and resumes are written back to the kit's section of the file.
 */
package com.pelnelio.stubs.agent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The simulated agent. Each kit in the file is one device, identified by the serial number of its
 * debug adapter. A device has up to four contexts: the adapter (id = serial number), its kit
 * ("serial/kit"), the kit's MCU ("serial/mcu") and its virtual COM port ("serial/port"). All
 * methods may be called from any thread; they block until done.
 */
public final class SimulatedDeviceAgent {

	/**
	 * Setting that names the simulated-kits file.
	 */
	public static final String KITS_FILE_PROPERTY = "com.pelnelio.stubs.agent.kits"; //$NON-NLS-1$

	/**
	 * The file used when the setting is absent, relative to the installation directory.
	 */
	public static final String DEFAULT_KITS_FILE = "agent/simulated_kits.ini"; //$NON-NLS-1$

	/**
	 * The one configuration option of a kit context.
	 */
	public static final String OPTION_DEBUG_MODE = "debugMode"; //$NON-NLS-1$

	private static final String KIT_SUFFIX = "/kit"; //$NON-NLS-1$
	private static final String MCU_SUFFIX = "/mcu"; //$NON-NLS-1$
	private static final String PORT_SUFFIX = "/port"; //$NON-NLS-1$

	private static final int CHUNK_SIZE = 4096;

	/**
	 * Time to write one chunk, which makes the simulated flash write about 200 KB a second, so that
	 * progress can be seen and a flash operation can be cancelled.
	 */
	private static final long CHUNK_WRITE_MILLIS = 20;

	/**
	 * Version in a firmware package name, for example "_1v4p2b123." for 1.4.2.123.
	 */
	private static final Pattern FIRMWARE_VERSION = Pattern.compile("_(\\d+)v(\\d+)p(\\d+)(?:b(\\d+))?\\.", //$NON-NLS-1$
			Pattern.CASE_INSENSITIVE);

	/**
	 * Debug modes of a kit, each mapped to "label|description".
	 */
	private static final Map<String, String> DEBUG_MODES = new LinkedHashMap<String, String>();

	static {
		DEBUG_MODES.put("MCU", "MCU|Debug the MCU on this kit with its own debug adapter"); //$NON-NLS-1$ //$NON-NLS-2$
		DEBUG_MODES.put("IN", "In|Debug the MCU on this kit with an external adapter on the Debug IN connector"); //$NON-NLS-1$ //$NON-NLS-2$
		DEBUG_MODES.put("OUT", "Out|Debug an external target on the Debug OUT connector with this kit's adapter"); //$NON-NLS-1$ //$NON-NLS-2$
		DEBUG_MODES.put("OFF", "Off|Switch off the debug adapter of this kit"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Told when the state of a kit changes through the agent (not when the file is edited).
	 */
	public interface Listener {
		void kitChanged(String serialNumber);
	}

	/**
	 * Told how far a flash operation has got.
	 */
	public interface FlashProgress {

		/**
		 * @param percent
		 *            overall progress, 0 to 100
		 * @param phase
		 *            "Erasing", "Writing" or "Verifying"
		 */
		void progress(int percent, String phase);
	}

	/**
	 * What the agent reports for one kit: the property maps of its contexts, each with "ID" and
	 * "Name". Values are String, Integer or Boolean.
	 */
	public static final class KitInfo {

		public final String serialNumber;
		public final Map<String, Object> adapter;
		/** null when the adapter belongs to no kit */
		public final Map<String, Object> kit;
		/** null when the MCU is unknown */
		public final Map<String, Object> mcu;
		/** null when the kit has no virtual COM port */
		public final Map<String, Object> serialPort;

		KitInfo(String serialNumber, Map<String, Object> adapter, Map<String, Object> kit, Map<String, Object> mcu,
				Map<String, Object> serialPort) {
			this.serialNumber = serialNumber;
			this.adapter = adapter;
			this.kit = kit;
			this.mcu = mcu;
			this.serialPort = serialPort;
		}
	}

	private static SimulatedDeviceAgent instance;

	private final File file;
	private Map<String, Map<String, String>> sections = Collections.emptyMap();
	private final Map<String, String> connections = new HashMap<String, String>();
	private int connectionCount;
	private final Set<String> flashing = new HashSet<String>();
	private final Set<String> cancelRequests = new HashSet<String>();
	private final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	private SimulatedDeviceAgent(File file) {
		this.file = file;
	}

	/**
	 * Starts the agent on first use. It reads the kits file on {@link #rescan()}.
	 */
	public static synchronized SimulatedDeviceAgent start() {
		if (instance == null) {
			instance = new SimulatedDeviceAgent(kitsFile());
		}
		return instance;
	}

	private static File kitsFile() {
		String path = System.getProperty(KITS_FILE_PROPERTY);
		if (path != null && !path.isEmpty()) {
			return new File(path);
		}
		String installArea = System.getProperty("osgi.install.area"); //$NON-NLS-1$
		File installDir;
		if (installArea != null && installArea.startsWith("file:")) { //$NON-NLS-1$
			installDir = new File(installArea.substring("file:".length())); //$NON-NLS-1$
		} else {
			installDir = new File(System.getProperty("user.dir")); //$NON-NLS-1$
		}
		return new File(installDir, DEFAULT_KITS_FILE);
	}

	/**
	 * @return the simulated-kits file
	 */
	public File getKitsFile() {
		return file;
	}

	public void addListener(Listener listener) {
		listeners.add(listener);
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	/**
	 * Reads the kits file again, like looking at the USB bus anew. A missing file means no kits.
	 *
	 * @return the kits now connected
	 */
	public synchronized List<KitInfo> rescan() throws IOException {
		Map<String, Map<String, String>> read = KitsFile.read(file);
		Set<String> serialNumbers = new HashSet<String>();
		for (Map.Entry<String, Map<String, String>> entry : read.entrySet()) {
			String serialNumber = entry.getValue().get("serialNumber"); //$NON-NLS-1$
			if (serialNumber == null || serialNumber.isEmpty()) {
				throw new IOException(file + ": [" + entry.getKey() + "] has no serialNumber"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!serialNumbers.add(serialNumber)) {
				throw new IOException(file + ": serial number " + serialNumber + " is used twice"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			kitInfo(entry.getKey(), entry.getValue());
		}
		sections = read;
		// Connections to kits that have gone are dropped, as when a kit is unplugged.
		connections.values().retainAll(serialNumbers);
		return kits();
	}

	/**
	 * @return the kits as last read, with the changes made through the agent since
	 */
	public synchronized List<KitInfo> kits() throws IOException {
		List<KitInfo> kits = new ArrayList<KitInfo>();
		for (Map.Entry<String, Map<String, String>> entry : sections.entrySet()) {
			kits.add(kitInfo(entry.getKey(), entry.getValue()));
		}
		return kits;
	}

	/**
	 * @return the current options of a kit context: its debug mode
	 */
	public synchronized Map<String, Object> getConfigOptions(String contextId) throws IOException {
		Map<String, String> section = kitSection(contextId);
		Map<String, Object> options = new HashMap<String, Object>();
		options.put(OPTION_DEBUG_MODE, section.containsKey(OPTION_DEBUG_MODE) ? section.get(OPTION_DEBUG_MODE) : "MCU"); //$NON-NLS-1$
		return options;
	}

	/**
	 * @return the values the option can take, mapped to "label|description"
	 */
	public synchronized Map<String, String> getConfigOptionEnums(String contextId, String optionId) throws IOException {
		kitSection(contextId);
		if (!OPTION_DEBUG_MODE.equals(optionId)) {
			throw new IOException("Unknown option " + optionId); //$NON-NLS-1$
		}
		return new LinkedHashMap<String, String>(DEBUG_MODES);
	}

	/**
	 * Changes options of a kit context and writes them to the kits file.
	 */
	public void setConfigOptions(String contextId, Map<String, Object> options) throws IOException {
		String serialNumber;
		synchronized (this) {
			serialNumber = serialNumberOf(contextId);
			kitSection(contextId);
			Map<String, String> values = new LinkedHashMap<String, String>();
			for (Map.Entry<String, Object> option : options.entrySet()) {
				if (!OPTION_DEBUG_MODE.equals(option.getKey())) {
					throw new IOException("Unknown option " + option.getKey()); //$NON-NLS-1$
				}
				if (!DEBUG_MODES.containsKey(option.getValue())) {
					throw new IOException("Unknown debug mode " + option.getValue()); //$NON-NLS-1$
				}
				values.put(option.getKey(), (String) option.getValue());
			}
			write(serialNumber, values);
		}
		fireKitChanged(serialNumber);
	}

	/**
	 * Opens a connection to a kit's adapter. Unless "noDebugging" is true, the connection is a
	 * debug connection, which halts the MCU.
	 *
	 * @return the connection id
	 */
	public String connect(String serialNumber, String client, Map<String, Object> options) throws IOException {
		String id;
		boolean halted = false;
		synchronized (this) {
			Map<String, String> section = section(serialNumber);
			if (!Boolean.TRUE.equals(options.get("noDebugging")) && section.containsKey("mcu")) { //$NON-NLS-1$ //$NON-NLS-2$
				write(serialNumber, Collections.singletonMap("mcuState", "halted")); //$NON-NLS-1$ //$NON-NLS-2$
				halted = true;
			}
			id = "connection" + (++connectionCount) + ":" + client; //$NON-NLS-1$ //$NON-NLS-2$
			connections.put(id, serialNumber);
		}
		if (halted) {
			fireKitChanged(serialNumber);
		}
		return id;
	}

	public synchronized void disconnect(String connectionId) {
		connections.remove(connectionId);
	}

	/**
	 * Writes an image: a firmware package to a kit context, or an application to an MCU context.
	 * The device must be connected. The image is stored under "flashed/" beside the kits file, and
	 * the kit's section records it: firmwareVersion (taken from the package name) and
	 * firmwareImage, or mcuImage, mcuLocked and mcuState.
	 *
	 * @param options
	 *            for an MCU: "verify" and "lock" (Boolean); the stand-in erases the whole stored
	 *            image whatever "eraseMode" says
	 */
	public void flash(String contextId, File image, Map<String, Object> options, FlashProgress progress)
			throws IOException {
		String serialNumber = serialNumberOf(contextId);
		boolean toKit = contextId.endsWith(KIT_SUFFIX);
		Integer flashSize = null;
		String mcu = null;
		synchronized (this) {
			if (toKit) {
				kitSection(contextId);
			} else if (contextId.endsWith(MCU_SUFFIX)) {
				Map<String, String> section = mcuSection(contextId);
				flashSize = integer(section, "flashSize"); //$NON-NLS-1$
				mcu = section.get("mcu"); //$NON-NLS-1$
			} else {
				throw new IOException("Context " + contextId + " cannot be flashed"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!connections.containsValue(serialNumber)) {
				throw new IOException("Not connected to the kit " + serialNumber); //$NON-NLS-1$
			}
			if (!flashing.add(contextId)) {
				throw new IOException("A flash operation is already running on " + contextId); //$NON-NLS-1$
			}
			cancelRequests.remove(contextId);
		}
		try {
			if (!image.isFile()) {
				throw new FileNotFoundException(image.getPath());
			}
			Map<String, String> values = new LinkedHashMap<String, String>();
			if (toKit) {
				values.put("firmwareVersion", firmwareVersion(image.getName())); //$NON-NLS-1$
				values.put("firmwareImage", image.getAbsolutePath()); //$NON-NLS-1$
			} else {
				if (flashSize != null && image.length() > flashSize) {
					throw new IOException(image.getName() + " (" + image.length() + " bytes) does not fit into the " //$NON-NLS-1$ //$NON-NLS-2$
							+ flashSize + " bytes of flash of " + mcu); //$NON-NLS-1$
				}
				values.put("mcuImage", image.getAbsolutePath()); //$NON-NLS-1$
				values.put("mcuLocked", String.valueOf(Boolean.TRUE.equals(options.get("lock")))); //$NON-NLS-1$ //$NON-NLS-2$
				values.put("mcuState", "halted"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			File dir = new File(file.getAbsoluteFile().getParentFile(), "flashed/" + serialNumber + (toKit ? KIT_SUFFIX : MCU_SUFFIX)); //$NON-NLS-1$
			File target = new File(dir, image.getName());

			progress.progress(0, "Erasing"); //$NON-NLS-1$
			erase(dir);
			progress.progress(10, "Writing"); //$NON-NLS-1$
			copy(contextId, image, target, progress);
			if (toKit || Boolean.TRUE.equals(options.get("verify"))) { //$NON-NLS-1$
				progress.progress(90, "Verifying"); //$NON-NLS-1$
				verify(image, target);
			}
			synchronized (this) {
				write(serialNumber, values);
			}
			progress.progress(100, "Done"); //$NON-NLS-1$
		} finally {
			synchronized (this) {
				flashing.remove(contextId);
				cancelRequests.remove(contextId);
			}
		}
		fireKitChanged(serialNumber);
	}

	/**
	 * Asks the flash operation running on the context to stop; it then fails with "canceled".
	 * Nothing happens when none is running.
	 */
	public synchronized void cancelFlash(String contextId) {
		if (flashing.contains(contextId)) {
			cancelRequests.add(contextId);
		}
	}

	/**
	 * Lets a connected MCU run.
	 */
	public void resume(String contextId) throws IOException {
		String serialNumber = serialNumberOf(contextId);
		synchronized (this) {
			mcuSection(contextId);
			if (!connections.containsValue(serialNumber)) {
				throw new IOException("Not connected to the kit " + serialNumber); //$NON-NLS-1$
			}
			write(serialNumber, Collections.singletonMap("mcuState", "running")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		fireKitChanged(serialNumber);
	}

	private void fireKitChanged(String serialNumber) {
		for (Listener listener : listeners) {
			listener.kitChanged(serialNumber);
		}
	}

	private void write(String serialNumber, Map<String, String> values) throws IOException {
		for (Map.Entry<String, Map<String, String>> entry : sections.entrySet()) {
			if (serialNumber.equals(entry.getValue().get("serialNumber"))) { //$NON-NLS-1$
				KitsFile.update(file, entry.getKey(), values);
				entry.getValue().putAll(values);
				return;
			}
		}
		throw new IOException("No kit with serial number " + serialNumber + " is connected"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void erase(File dir) throws IOException {
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create " + dir); //$NON-NLS-1$
		}
		File[] files = dir.listFiles();
		if (files != null) {
			for (File old : files) {
				if (!old.delete()) {
					throw new IOException("Cannot erase " + old); //$NON-NLS-1$
				}
			}
		}
	}

	private void copy(String contextId, File image, File target, FlashProgress progress) throws IOException {
		long length = Math.max(1, image.length());
		long written = 0;
		byte[] buffer = new byte[CHUNK_SIZE];
		try (InputStream in = new FileInputStream(image); OutputStream out = new FileOutputStream(target)) {
			int n;
			while ((n = in.read(buffer)) > 0) {
				synchronized (this) {
					if (cancelRequests.contains(contextId)) {
						throw new IOException("Flash operation canceled"); //$NON-NLS-1$
					}
				}
				out.write(buffer, 0, n);
				try {
					Thread.sleep(CHUNK_WRITE_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new IOException("Flash operation interrupted"); //$NON-NLS-1$
				}
				written += n;
				progress.progress(10 + (int) (80 * written / length), "Writing"); //$NON-NLS-1$
			}
		} catch (IOException e) {
			target.delete();
			throw e;
		}
	}

	private static void verify(File image, File target) throws IOException {
		try (InputStream in1 = new BufferedInputStream(new FileInputStream(image));
				InputStream in2 = new BufferedInputStream(new FileInputStream(target))) {
			int b;
			do {
				b = in1.read();
				if (b != in2.read()) {
					throw new IOException("Verification of " + image.getName() + " failed"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} while (b >= 0);
		}
	}

	private static String firmwareVersion(String name) throws IOException {
		Matcher matcher = FIRMWARE_VERSION.matcher(name);
		if (!matcher.find()) {
			throw new IOException(name + " is not a kit firmware package: its name has no version such as _1v4p2b123"); //$NON-NLS-1$
		}
		String version = matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3); //$NON-NLS-1$ //$NON-NLS-2$
		if (matcher.group(4) != null) {
			version += "." + matcher.group(4); //$NON-NLS-1$
		}
		return version;
	}

	private static String serialNumberOf(String contextId) {
		int index = contextId.indexOf('/');
		return index < 0 ? contextId : contextId.substring(0, index);
	}

	private Map<String, String> section(String serialNumber) throws IOException {
		for (Map<String, String> section : sections.values()) {
			if (serialNumber.equals(section.get("serialNumber"))) { //$NON-NLS-1$
				return section;
			}
		}
		throw new IOException("No kit with serial number " + serialNumber + " is connected"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private Map<String, String> kitSection(String contextId) throws IOException {
		Map<String, String> section = section(serialNumberOf(contextId));
		if (!contextId.endsWith(KIT_SUFFIX) || !section.containsKey("board")) { //$NON-NLS-1$
			throw new IOException(contextId + " is not a kit"); //$NON-NLS-1$
		}
		return section;
	}

	private Map<String, String> mcuSection(String contextId) throws IOException {
		Map<String, String> section = section(serialNumberOf(contextId));
		if (!contextId.endsWith(MCU_SUFFIX) || !section.containsKey("mcu")) { //$NON-NLS-1$
			throw new IOException(contextId + " is not an MCU"); //$NON-NLS-1$
		}
		return section;
	}

	private KitInfo kitInfo(String name, Map<String, String> section) throws IOException {
		String serialNumber = section.get("serialNumber"); //$NON-NLS-1$

		Map<String, Object> adapter = new LinkedHashMap<String, Object>();
		adapter.put("ID", serialNumber); //$NON-NLS-1$
		adapter.put("Name", text(section, "adapterType", "Debug adapter") + " " + serialNumber); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		adapter.put("SerialNumber", serialNumber); //$NON-NLS-1$
		putText(adapter, "Type", section, "adapterType"); //$NON-NLS-1$ //$NON-NLS-2$
		putText(adapter, "Manufacturer", section, "manufacturer"); //$NON-NLS-1$ //$NON-NLS-2$
		putText(adapter, "Vendor", section, "vendor"); //$NON-NLS-1$ //$NON-NLS-2$

		Map<String, Object> kit = null;
		if (section.containsKey("board")) { //$NON-NLS-1$
			kit = new LinkedHashMap<String, Object>();
			kit.put("ID", serialNumber + KIT_SUFFIX); //$NON-NLS-1$
			kit.put("Name", text(section, "kitLabel", section.get("board"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			kit.put("BoardName", section.get("board")); //$NON-NLS-1$ //$NON-NLS-2$
			putInteger(kit, "BoardID", section, "boardId"); //$NON-NLS-1$ //$NON-NLS-2$
			kit.put("SerialNumber", serialNumber); //$NON-NLS-1$
			putText(kit, "FirmwareVersion", section, "firmwareVersion"); //$NON-NLS-1$ //$NON-NLS-2$
			putText(kit, "FPGAVersion", section, "fpgaVersion"); //$NON-NLS-1$ //$NON-NLS-2$
			putText(kit, "ModulePart", section, "modulePart"); //$NON-NLS-1$ //$NON-NLS-2$
			kit.put("isEMLinkKit", !"false".equalsIgnoreCase(section.get("emlinkKit"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		Map<String, Object> mcu = null;
		if (section.containsKey("mcu")) { //$NON-NLS-1$
			mcu = new LinkedHashMap<String, Object>();
			mcu.put("ID", serialNumber + MCU_SUFFIX); //$NON-NLS-1$
			mcu.put("Name", section.get("mcu")); //$NON-NLS-1$ //$NON-NLS-2$
			putText(mcu, "Family", section, "mcuFamily"); //$NON-NLS-1$ //$NON-NLS-2$
			putInteger(mcu, "FlashSize", section, "flashSize"); //$NON-NLS-1$ //$NON-NLS-2$
			putInteger(mcu, "SRAMSize", section, "sramSize"); //$NON-NLS-1$ //$NON-NLS-2$
			mcu.put("Locked", Boolean.valueOf(section.get("mcuLocked"))); //$NON-NLS-1$ //$NON-NLS-2$
			putText(mcu, "Revision", section, "mcuRevision"); //$NON-NLS-1$ //$NON-NLS-2$
			putText(mcu, "UniqueID", section, "uniqueId"); //$NON-NLS-1$ //$NON-NLS-2$
			putText(mcu, "State", section, "mcuState"); //$NON-NLS-1$ //$NON-NLS-2$
			putText(mcu, "Image", section, "mcuImage"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		Map<String, Object> port = null;
		if (section.containsKey("serialPort")) { //$NON-NLS-1$
			port = new LinkedHashMap<String, Object>();
			port.put("ID", serialNumber + PORT_SUFFIX); //$NON-NLS-1$
			port.put("Name", section.get("serialPort")); //$NON-NLS-1$ //$NON-NLS-2$
			port.put("OSID", section.get("serialPort")); //$NON-NLS-1$ //$NON-NLS-2$
			port.put("Devices", serialNumber); //$NON-NLS-1$
		}
		return new KitInfo(serialNumber, Collections.unmodifiableMap(adapter), unmodifiable(kit), unmodifiable(mcu),
				unmodifiable(port));
	}

	private static Map<String, Object> unmodifiable(Map<String, Object> map) {
		return map == null ? null : Collections.unmodifiableMap(map);
	}

	private static String text(Map<String, String> section, String key, String defaultValue) {
		String value = section.get(key);
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	private static void putText(Map<String, Object> properties, String property, Map<String, String> section, String key) {
		String value = section.get(key);
		if (value != null && !value.isEmpty()) {
			properties.put(property, value);
		}
	}

	private void putInteger(Map<String, Object> properties, String property, Map<String, String> section, String key)
			throws IOException {
		Integer value = integer(section, key);
		if (value != null) {
			properties.put(property, value);
		}
	}

	private Integer integer(Map<String, String> section, String key) throws IOException {
		String value = section.get(key);
		if (value == null || value.isEmpty()) {
			return null;
		}
		try {
			return Integer.decode(value);
		} catch (NumberFormatException e) {
			throw new IOException(file + ": " + key + " of kit " + section.get("serialNumber") + " is not a number: " + value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}
}
