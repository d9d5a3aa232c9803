/*
 * Finds a kit's firmware package directory from its "BoardID" property, then picks the newest
 * ".emz" package in it by the version written in each file name. getLatestKitFirmwarePackage calls
 * getKitFirmwareDirectory. It then parses each candidate name with getKitFirmwareFileVersion and
 * ranks pairs with compareKitFirmwareVersions. All members are static and share no state.
 */
package com.pelnelio.studio.internal.kitmanager;

import com.pelnelio.ide.internal.api.core.DevModeUtils;
import com.pelnelio.ide.internal.api.core.DevUtils;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

public class KitFirmwareUtils {

	public static IPath getKitFirmwareDirectory(IDeviceKitContext kit) throws IOException {
		
		// A kit without a BoardID property gets 0, which matches no case below, so the method
		// returns null.
		int boardID = kit.getProperties().containsKey("BoardID") ? (Integer)kit.getProperties().get("BoardID") : 0; //$NON-NLS-1$
		String firmwareDirName = null;
		
		// Map the kit's board ID to the directory holding its firmware packages
		switch (boardID) {
			case 2001:
			case 2100:
			case 8193:
			case 8448:
				firmwareDirName = "S1010_efm32_common_stk_firmware_package"; //$NON-NLS-1$
				break;
				
			case 2010:
			case 2011:
			case 2200:
			case 2201:
			case 2400:
			case 8208:
			case 8209:
			case 8704:
			case 8705:
			case 9216:
				firmwareDirName = "S1014_common_stk_firmware_package"; //$NON-NLS-1$
				break;

			case 2012:
			case 5000:
			case 5001:
			case 5100:
			case 5101:
			case 5200:
			case 5201:
			case 5202:
			case 5300:
			case 8210:
			case 20480:
			case 20481:
			case 20736:
			case 20737:
			case 20992:
			case 20993:
			case 20994:
			case 21248:
				firmwareDirName = "S1015A_mcu_stk_firmware_package"; //$NON-NLS-1$
				break;

			case 3200:
			case 12800:
				firmwareDirName = "S1007_efm32g_dk_firmware_package"; //$NON-NLS-1$
				break;

			case 3201:
			case 12801:
				firmwareDirName = "S1012_common_dk_firmware_package"; //$NON-NLS-1$
				break;

			case 4001:
			case 16385:
				firmwareDirName = "S1015B_wireless_stk_firmware_package"; //$NON-NLS-1$
				break;

			default:
				break;
		}
		
		if (firmwareDirName != null) {
			// Firmware normally sits under the install path's "developer" folder. When
			// isPlatformPDELaunch is true, the project map's path for the kitmanager feature is
			// used as the base instead.
			IPath basePath = DevUtils.getInstallPath().append("developer"); //$NON-NLS-1$
			if (DevModeUtils.isPlatformPDELaunch())
				basePath = DevModeUtils.getProjectMap().get("com.pelnelio.studio.kitmanager-feature"); //$NON-NLS-1$

			return basePath
					.append("kit_firmware") //$NON-NLS-1$
					.append(firmwareDirName);
		} else
			return null;
	}
	
	public static IPath getLatestKitFirmwarePackage(IDeviceKitContext kit) throws IOException, CoreException {
		IPath firmwareDir = KitFirmwareUtils.getKitFirmwareDirectory(kit);
		if (firmwareDir != null) {
			// The extension match ignores case, so ".EMZ" is accepted. listFiles gives null when
			// the directory is missing or unreadable, which the null check below handles.
			File[] files = firmwareDir.toFile().listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
					return pathname.getName().toLowerCase().endsWith(".emz"); //$NON-NLS-1$
				}
			});
			
			File latestFile = null;
			if (files != null) {
				// The first file seeds the search, and a later file replaces it only when its
				// version is strictly greater, so a tie keeps the earlier file. Any name without a
				// parsable version throws CoreException and ends the whole search.
				for (File file : files)
					if (latestFile == null)
						latestFile = file;
					else {
						Version latestFileVersion = getKitFirmwareFileVersion(latestFile.getName());
						Version fileVersion = getKitFirmwareFileVersion(file.getName());
						if (compareKitFirmwareVersions(latestFileVersion, fileVersion) < 0)
							latestFile = file;
					}
			}
			
			if (latestFile != null)
				return new Path(latestFile.getAbsolutePath());
		}
		
		return null;
	}

	public static Version getKitFirmwareFileVersion(String filename) throws CoreException {
		Pattern regex = Pattern.compile("_(\\d+)v(\\d+)p(\\d+)b?(\\d+)?.", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
		Matcher matcher = regex.matcher(filename);
		if (matcher.find()) {
			String osgiVersion = matcher.group(1) + "." + matcher.group(2) + "." + matcher.group(3) ; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// The optional build number becomes the OSGi qualifier, a string, so
			// compareKitFirmwareVersions orders it.
			if (matcher.group(4) != null && !matcher.group(4).isEmpty())
				osgiVersion += "." + matcher.group(4); //$NON-NLS-1$

			return new Version(osgiVersion);                                
		} else
			throw Activator.reporter.newCoreException("Unable to parse kit firmware version from " + filename); //$NON-NLS-1$
	}

	static int compareKitFirmwareVersions(Version a, Version b) {
		int result = new Version(a.getMajor(), a.getMinor(), a.getMicro())
				.compareTo(new Version(b.getMajor(), b.getMinor(), b.getMicro()));
		if (result != 0)
			return result;
		String qa = a.getQualifier();
		String qb = b.getQualifier();
		if (!qa.matches("\\d+") || !qb.matches("\\d+")) //$NON-NLS-1$ //$NON-NLS-2$
			return qa.compareTo(qb);
		return new BigInteger(qa).compareTo(new BigInteger(qb));
	}

}
