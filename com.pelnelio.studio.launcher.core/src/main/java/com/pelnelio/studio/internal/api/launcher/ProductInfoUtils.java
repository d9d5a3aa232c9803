/*
 * Answers launcher questions about MCU parts: whether the device selector knows a part name, which
 * registry items are supported, what label to display, and what a part's property file holds.
 * Property files are read from the product data bundle at "data/properties/<lowercased part
 * name>.properties". Results are cached in static fields for the life of the process and shared by
 * all callers, and nothing here clears them.
 */
package com.pelnelio.studio.internal.api.launcher;

import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.tcf.core.DeviceMemento;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItem;
import com.pelnelio.studio.internal.api.launcher.product.data.IMCUItemRegistry;
import com.pelnelio.studio.internal.launcher.core.Activator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

@SuppressWarnings("restriction")
public class ProductInfoUtils {

	/**
	 * Built on the first getSupportedItems call and kept afterwards, so registry items added later
	 * are not included.
	 */
	private static Set<IMCUItem> supportedItems = null;
	/**
	 * Caches both found and not-found results per exact part name, so names that differ only in
	 * case get separate entries even though they resolve to the same file.
	 */
	private static Map<String, Boolean> havePropertyFileMap = new HashMap<String, Boolean>();
	private static Map<String, Map<String, String>> propertiesMap = new HashMap<String, Map<String, String>>();
	

	public static boolean havePartDescriptor(String partName) {
		// A DeviceMemento with only the MCU name set serves as the query to the kit device
		// selector.
		DeviceMemento synth = new DeviceMemento();
		synth.setMCUName(partName);
		
		if (KitUtils.getPartsFromDeviceSelector(synth).length > 0) {
			return true;
		}
		return false;
	}
	
	public static Set<IMCUItem> getSupportedItems() {
		if (supportedItems == null) {
			supportedItems = new HashSet<IMCUItem> ();
			
			IMCUItem[] allDescriptors = IMCUItemRegistry.INSTANCE.getAllDescriptors();
			for (IMCUItem item : allDescriptors) {
				if (havePartDescriptor(item.getPartNumber())) {
					supportedItems.add(item);
				}
			}
		}

		return supportedItems;
	}
	

	public static String getProductLabel(IMCUItem item) {
		
		if (item != null) {
			String label = item.getLabel();
			// Only labels starting with "efm32", in any letter case, are passed through
			// DeviceMemento to get its form of the name. All other labels are returned unchanged.
			if (label.toLowerCase().startsWith("efm32")) {
				DeviceMemento synth = new DeviceMemento();
				synth.setMCUName(label);
				return synth.getMCUName();
			}

			return label;			
		}
		
		// A null item gives an empty string, not null.
		return "";
	}
	
	public static boolean havePropertyFile (String partName) {
		if (TextUtils.isEmpty(partName)) return false;

		if (havePropertyFileMap.containsKey(partName)) {
			return havePropertyFileMap.get(partName);
		}
		
		String devicePropertyFile = "data/properties/" + partName.toString().toLowerCase() + ".properties";

		URL fileURL;
		try {
			Bundle bundle = Platform.getBundle("com.pelnelio.studio.launcher.product.data");
			fileURL = bundle.getEntry(devicePropertyFile);

			// The bundle has no such entry, so the part is cached as having no file.
			if (fileURL == null) { 
				havePropertyFileMap.put(partName, false);
				return false;
			}
			
			// Throws if the entry can't be resolved to a file
			FileLocator.toFileURL(fileURL);
			
		} catch (IOException e) {
			havePropertyFileMap.put(partName, false);
			return false;
		}
		
		catch (Exception e) {
			// Other failures, such as a missing bundle, are logged but not cached, so a later call
			// tries again.
			Activator.reporter.logError("Error locating properties file for " + partName, e);
			return false;
		}
			
		
		havePropertyFileMap.put(partName, true);
		return true;
	}
	
	public static Map<String, String> createMap(String partName) {

		Map<String, String> map = new LinkedHashMap<String, String>();
		
		// An empty name gets a fresh empty map that is not cached.
		if (TextUtils.isEmpty(partName)) return map;

		if (propertiesMap.containsKey(partName)) {
			// Returns the cached map instance itself, so a caller's changes to it are seen by
			// every later caller.
			return propertiesMap.get(partName);
		}
		
		String devicePropertyFile = "data/properties/" + partName.toString().toLowerCase() + ".properties";
		
		URL fileURL;
		URL resolvedFileURL;
		URI resolvedURI;
		File propsFile;
		BufferedReader in = null;
		Properties properties = new Properties();
		
		try {
			Bundle bundle = Platform.getBundle("com.pelnelio.studio.launcher.product.data");
			fileURL = bundle.getEntry(devicePropertyFile);
  			// A missing entry leaves fileURL null, and the NullPointerException caught below
  			// reports it as no properties file.
  			resolvedFileURL = FileLocator.toFileURL(fileURL);	
			// Rebuilding the URI from its parts quotes characters such as spaces, which a raw file
			// URL may contain, so the File constructor accepts it.
			resolvedURI = new URI(resolvedFileURL.getProtocol(), resolvedFileURL.getPath(), null);
			propsFile = new File(resolvedURI);
			
			// get a reference to properties file
			in = new BufferedReader(new FileReader(propsFile));
			// load the properties file
          	properties.load(in);
            	
        } catch (IOException e) {
        	Activator.reporter.logError("Error accessing device properties file.", e);
        } catch (NullPointerException e) {
        	Activator.reporter.logError("No properties file for device " + partName );
        } catch (URISyntaxException e) {
        	Activator.reporter.logError("Error locating properties file for device " + partName, e);
		} finally {
        	if ( in != null ) {
        		try { in.close(); } catch (IOException e) {}
        	}
        }

		// After any failure properties is empty, so an empty map is cached and the file is not
		// read again.
		for (Map.Entry<Object, Object> entry : properties.entrySet())
		{
	 		String key = (String) entry.getKey();
 		  	String value = (String) entry.getValue();
 		  	map.put(key, value); 		  	
		}
		
		propertiesMap.put(partName, map);
		return map;
		
	}
	
	public static boolean shouldShowIDETile(ILaunchContext context) {
		boolean applicable = true;
		
		IPartDescriptor[] parts = context.getParts();
		if (parts != null)
			for (IPartDescriptor part : parts) {
				// One part whose parent ID contains ".ffd." is enough to hide the tile. For
				// example, a parent of "x.ffd.y" gives false, while a null parts array keeps the
				// tile shown.
				if (part.getParent().getId().contains(".ffd.")) {
					applicable = false;
				}
			}
		
		return applicable;
	}
}
