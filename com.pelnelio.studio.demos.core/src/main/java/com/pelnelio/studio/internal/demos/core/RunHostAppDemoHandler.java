package com.pelnelio.studio.internal.demos.core;

import com.pelnelio.ide.internal.api.core.FileUtils;
import com.pelnelio.ide.internal.api.core.HostUtils;
import com.pelnelio.ide.internal.api.core.TextUtils;
import com.pelnelio.ide.internal.api.platform.core.WineUtils;
import com.pelnelio.ide.internal.api.process.core.HostProcessLauncherFactory;
import com.pelnelio.ide.internal.api.process.core.IProcessLauncher;
import com.pelnelio.ide.internal.api.process.core.IProcessMonitor;
import com.pelnelio.ide.internal.api.process.core.ProcessLauncherParameters;
import com.pelnelio.ide.internal.api.tcf.agent.FlashJob;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.studio.internal.api.demos.core.DemoUtils;
import com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor;
import com.pelnelio.studio.internal.api.demos.core.IDemoHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * {@link IDemoHandler} implementation to handle demo execution for demos that 
 * require a host application, downloaded as a zip archive and extracted, to be run 
 * in addition to a board being flashed.
 *
 */
@SuppressWarnings("nls")
public class RunHostAppDemoHandler implements IDemoHandler
{
	public static final int PRIORITY = 105;
	public static final String DEMO_TITLE = "Run with host application";
	public static final String ID = "com.pelnelio.studio.demos.core.RunHostAppDemoHandler";

	/**
	 * This class is responsible for downloading, extracting the host app,
	 * flashing the demo app, and launching the host app, in a collective list
	 * to be completed. Since it is expected behavior for this kind of
	 * operation to have long running tasks, the monitor will be updated as
	 * progress is made by all stages of the process.
	 */
	public class HostAppDemoJob extends Job
	{
		private IDemoDescriptor demo;
		private IDevice device;

		/**
		 * Constructor to set up a job to perform the following steps:
		 * <ol>
		 * <li>Download the host app for the demo</li>
		 * <li>Verify and extract the host app contents</li>
		 * <li>Flash the demo app</li>
		 * <li>Launch the extracted host app</li>
		 * </ol>
		 * 
		 * @param demo
		 *        the {@link IDemoDescriptor} for the demo app to be
		 *        run/flashed
		 * @param device
		 *        the {@link IDevice} that the demo app is to be flashed to
		 */
		public HostAppDemoJob(IDemoDescriptor demo, IDevice device)
		{
			super(demo.getLabel() + " Demo");
			this.demo = demo;
			this.device = device;
		}

		/** {@inheritDoc} */
		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			monitor.beginTask(demo.getLabel(), IProgressMonitor.UNKNOWN);
			// Cancellation is checked before any property or file work begins.
			if (monitor.isCanceled()) return Status.CANCEL_STATUS;

			IStatus validateStatus = validateInput(demo);
			if (!validateStatus.isOK()) return validateStatus;

			String hostAppUri = demo.getProperty("hostAppUri")
					.toString();
			String hostAppChecksum = demo.getProperty("hostAppChecksum")
					.toString();
			// The Windows value is the default; macOS and Linux hosts replace it with their own
			// key.
			String hostAppLaunchArgs = demo.getProperty("hostAppLaunchArgs.win32.x86")
					.toString();
			if (HostUtils.isOSX())
			{
				if (demo.getProperty("hostAppLaunchArgs.macosx.x86_64") != null) hostAppLaunchArgs = demo.getProperty("hostAppLaunchArgs.macosx.x86_64")
						.toString();
			}
			else if (HostUtils.isLinux())
			{
				if (demo.getProperty("hostAppLaunchArgs.linux.x86") != null) hostAppLaunchArgs = demo.getProperty("hostAppLaunchArgs.linux.x86")
						.toString();
			}

			String hostAppDirName = demo.getProperty("hostAppInstallDirName")
					.toString();
			File installPath = getInstallPath(getBaseInstallPath(), hostAppDirName);
			// The launch-args property is used as the exe path relative to the install dir.
			// Forward slashes are converted to the platform separator.
			File exeFile = getExecutablePath(getBaseInstallPath(), hostAppDirName,
					hostAppLaunchArgs);

			String zipFilename = getHostAppFilename(hostAppUri);
			File tempDownloadPath = getTempDownloadPath(getBaseInstallPath(),
					zipFilename);
			File savedDownloadPath = getSavedDownloadPath(getBaseInstallPath(),
					hostAppDirName, zipFilename);

			// if not already downloaded from previous cycle (exe or zip) to
			// extract, download it
			if (!exeFile.exists() && !savedDownloadPath.exists())
			{
				HttpURLConnection connection = null;
				BufferedInputStream inputStream = null;
				// create connection
				Object connectionResult = createDownloadConnection(hostAppUri,
						tempDownloadPath, demo.getLabel());
				// The result is either an open connection or an error status; the type check tells
				// them apart.
				if (connectionResult instanceof IStatus) return (IStatus) connectionResult;
				connection = (HttpURLConnection) connectionResult;
				// get download stream
				try
				{
					// Getting the input stream sends the request, so the response code read in
					// downloadHostApp is already available.
					inputStream = new BufferedInputStream(connection.getInputStream());
				}
				catch (IOException e)
				{
					return createErrorStatus("Error getting download from server", e);
				}

				IStatus downloadStatus = downloadHostApp(connection, inputStream,
						tempDownloadPath, demo.getLabel(), monitor);
				if (!downloadStatus.isOK())
				{
					Activator.reporter.logError("Host App download error. Cause: "
							+ downloadStatus.getMessage());
					return downloadStatus;
				}

				// move the host app from temp folder to a saved download in
				// permanent location
				IStatus saveStatus = moveDownload(tempDownloadPath, savedDownloadPath,
						demo.getLabel(), monitor);
				if (!saveStatus.isOK())
				{
					Activator.reporter.logError("Host App save error. Cause: "
							+ saveStatus.getMessage());
					return saveStatus;
				}
			}

			// if install exe not exists, but downloaded zip does exist, extract
			// downloaded hostapp
			// from zip
			if (!exeFile.exists() && savedDownloadPath.exists())
			{

				// check integrity before extracting archive
				IStatus verifyStatus = verifyDownload(savedDownloadPath,
						hostAppChecksum, monitor);

				if (!verifyStatus.isOK())
				{
					Activator.reporter.logError("Host app download corrupt. Cause: "
							+ verifyStatus.getMessage());
					if (verifyStatus.getSeverity() == IStatus.ERROR) savedDownloadPath.delete();
					return verifyStatus;
				}

				// open/verify zip archive
				ZipFile zipFile;
				try
				{
					zipFile = new ZipFile(savedDownloadPath);
				}
				catch (ZipException e)
				{
					return createErrorStatus("Extract archive contents setup error", e);
				}
				catch (IOException e)
				{
					return createErrorStatus("Error reading host app archive contents", e);
				}

				IStatus extractStatus = extractHostApp(zipFile, installPath, exeFile,
						demo.getLabel(), monitor);
				if (!extractStatus.isOK())
				{
					Activator.reporter.logError("Extract host app failed. Cause: "
							+ extractStatus.getMessage());
					return extractStatus;
				}
				// Extracting with ZipFile does not carry over file permissions, so the exe is
				// marked executable explicitly.
				exeFile.setExecutable(true);
			}

			// verify dependencies in linux
			if (exeFile.exists() && HostUtils.isLinux())
			{
				// On Linux, missing shared libraries stop the demo before the device is flashed.
				IStatus status = verifyLinuxDependencies(demo, exeFile);
				if (!status.isOK()) return status;
			}

			// flash device and launch host app
			IStatus flashAndRunAppStatus = flashDeviceAndRunApp(exeFile, demo, device,
					false);
			if (!flashAndRunAppStatus.isOK())
			{
				Activator.reporter.logError("Error running host app or flahsing demo. Cause: "
						+ flashAndRunAppStatus.getMessage());
				return flashAndRunAppStatus;
			}
			return Status.OK_STATUS;
		}
	}

	/** {@inheritDoc} */
	@Override
	public String getId()
	{
		return ID;
	}

	/** {@inheritDoc} */
	@Override
	public String getLabel()
	{
		return DEMO_TITLE;
	}

	/** {@inheritDoc} */
	@Override
	public boolean isDemoSupported(IDemoDescriptor demoDesc)
	{
		// Multi-node demos are never handled here; single-node demos need the properties checked
		// in validateInput.
		return (DemoUtils.isMultiNodeDemo(demoDesc)) ? false : validateInput(demoDesc)
				.isOK();
	}

	/** {@inheritDoc} */
	@Override
	public int getPriority()
	{
		return PRIORITY;
	}

	/** {@inheritDoc} */
	@Override
	public void start(Map<IDemoDescriptor, IDevice> nodes) throws CoreException
	{
		Set<IDemoDescriptor> nodeKeys = nodes.keySet();
		for (IDemoDescriptor demo : nodeKeys)
		{
			// One independent job per node; each downloads, extracts, flashes and launches on its
			// own.
			HostAppDemoJob job = new HostAppDemoJob(demo, nodes.get(demo));
			job.setUser(true); // since download may take a destant amount of
								// time
			job.schedule();
		}
	}

	/**
	 * Runs the demo launch for each node, resolving each foundation device to
	 * its detected {@link IDevice}.
	 * 
	 * @see com.pelnelio.studio.internal.api.demos.core.IDemoHandler#start(com.pelnelio.studio.internal.api.demos.core.IDemoDescriptor, java.util.Map)
	 */
	@Override
	public void start(IDemoDescriptor demo, Map<IDemoDescriptor, com.pelnelio.foundation.device.IDevice> nodes)
			throws CoreException
	{
		Set<IDemoDescriptor> nodeKeys = nodes.keySet();
		for (IDemoDescriptor d : nodeKeys)
		{
			// Foundation devices are mapped to their detected IDevice before the job is built.
			IDevice device = IDetectionManager.INSTANCE.findDevice(nodes.get(d));
			HostAppDemoJob job = new HostAppDemoJob(d, device);
			job.setUser(true); // since download may take a destant amount of
								// time
			job.schedule();
		}

	}

	/**
	 * Validate input properties to ensure the demo descriptor has the needed
	 * info to continue
	 */
	public IStatus validateInput(IDemoDescriptor demo)
	{
		if (demo == null)
			return createErrorStatus("DemoDescriptor cannot be null",
					new IllegalArgumentException("Demo descriptor must be provided"));

		Object hostAppUri = demo.getProperty("hostAppUri");
		if (hostAppUri == null || hostAppUri == null || hostAppUri.toString().length() == 0)
		{
			return createErrorStatus("No host app URL provided", new IllegalArgumentException(
					"No host app URL provided"));
		}
		boolean hasWinLaunchArgs = demo.getProperty("hostAppLaunchArgs.win32.x86") != null;
		boolean hasLinuxLaunchArgs = demo.getProperty("hostAppLaunchArgs.linux.x86") != null;
		boolean hasMacLaunchArgs = demo.getProperty("hostAppLaunchArgs.macosx.x86_64") != null;
		// One launch-args key for any OS is enough to pass validation.
		if (!hasWinLaunchArgs && !hasLinuxLaunchArgs && !hasMacLaunchArgs)
		{
			return createErrorStatus("No hostAppLaunchArgs provided",
					new IllegalArgumentException("No host app launch args"));
		}
		return Status.OK_STATUS;
	}

	/**
	 * Download the host app
	 * 
	 * @param connection
	 *        the {@link HttpURLConnection} to the host app download link
	 * @param inputStream
	 *        the input stream from the download
	 * @param tempPath
	 *        the temporary save location for the download
	 * @param demoLabel
	 *        the demo display label
	 * @param monitor
	 *        the {@link IProgressMonitor} to get feedback from and report
	 *        download progress and completion to
	 * @return the {@link Status#OK_STATUS} if the download was successful,
	 *         otherwise an error status with description of failure cause
	 */
	public IStatus downloadHostApp(HttpURLConnection connection,
			BufferedInputStream inputStream, File tempPath, String demoLabel,
			IProgressMonitor monitor)
	{
		FileOutputStream outputStream = null;

		if (monitor.isCanceled()) return Status.CANCEL_STATUS;

		try
		{
			if (monitor.isCanceled()) return Status.CANCEL_STATUS;

			// remove old cached files if not resuming
			if (tempPath.exists() && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
				tempPath.delete();

			// set the length of the download
			int fileSize = connection.getContentLength();
			if (tempPath.exists() && tempPath.length() > 0)
				fileSize += (int) tempPath.length();

			monitor.beginTask("Download host app", fileSize);
			if (tempPath.exists() && tempPath.length() < fileSize)
				monitor.worked((int) tempPath.length());

			// make the outputstream and start downloading
			if (!tempPath.getParentFile().exists()) tempPath.getParentFile()
					.mkdirs();
			// Append mode, so resumed bytes land after the partial data already in the temp file.
			outputStream = new FileOutputStream(tempPath, true);

			// Flushing regularly keeps the temp file close to what has been received, so a
			// cancelled or failed download can resume from roughly where it stopped. 500 * 1024 =
			// 512000 bytes.
			int flushBufferSize = 500 * 1024; // 500K. Flush every 500K
			int currentReadCount = 0;

			byte[] buf = new byte[1024];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buf)) != -1)
			{
				outputStream.write(buf, 0, bytesRead);
				monitor.worked(bytesRead);
				currentReadCount += bytesRead;
				// flush every flush buffer size
				if (currentReadCount >= flushBufferSize)
				{
					outputStream.flush();
					currentReadCount = 0;
				}
				// Cancellation goes through InterruptedException to reach the cancel status. The
				// partial temp file is kept for a later resume.
				if (monitor.isCanceled()) throw new InterruptedException(
						"Donwload host app cancelled");
			}
			if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		}
		catch (IllegalArgumentException e)
		{
			Activator.reporter.logError("Property host app URL not found", e);
			return createErrorStatus("Property host app URL not found for demo "
					+ demoLabel, e);
		}
		catch (InterruptedException e)
		{
			return new Status(Status.CANCEL, Activator.ID,
					"Canceled download app for demo " + demoLabel);
		}
		catch (IOException e)
		{
			Activator.reporter.logError("Error getting data from host app connection", e);
			return createErrorStatus("Error getting data from host app connection for demo "
					+ demoLabel, e);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					Activator.reporter.logError(
							"Error closing stream to host app download", e);
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					Activator.reporter.logError("Error closing stream to downloaded host app", e);
				}
			}

			// Disconnect always runs, whether the download succeeded, failed or was cancelled.
			connection.disconnect();
		}

		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Create a connection to the download host for the demo app archive
	 * 
	 * @param hostAppUri
	 *        the download link as a URI
	 * @param tempPath
	 *        the location of the temp download path
	 * @param demoLabel
	 *        the demo label
	 * @return the created {@link HttpURLConnection} or an {@link IStatus} with
	 *         the error
	 */
	public Object createDownloadConnection(String hostAppUri, File tempPath, String demoLabel)
	{
		URL url;
		try
		{
			url = new URL(hostAppUri);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			// if temp file exists already, send bytes range to continue download
			if (tempPath.exists() && tempPath.length() > 0)
				connection.setRequestProperty("Range", "bytes=" + tempPath.length() + "-");
			connection.setRequestMethod("GET");
			return connection;
		}
		catch (MalformedURLException e)
		{
			Activator.reporter.logError("Invalid host app URL", e);
			return createErrorStatus("Invalid host app URL for demo " + demoLabel, e);
		}
		catch (IOException e)
		{
			Activator.reporter.logError("Error reading from host app URL", e);
			return createErrorStatus("Error reading from host app URL for demo "
					+ demoLabel, e);
		}
	}

	/**
	 * Extract/save the host app from downloads and extract
	 * 
	 * @param zipFile
	 *        the downloaded host app zip archive
	 * @param installPath
	 *        the default location of extracted app contents
	 * @param hostAppExe
	 *        the location of host app exe file
	 * @param demoLabel
	 *        the demo display label
	 * @param monitor
	 *        the {@link IProgressMonitor} to set work completed and check on
	 *        cancel state
	 */
	public IStatus extractHostApp(ZipFile zipFile, File installPath,
			File hostAppExe, String demoLabel, IProgressMonitor monitor)
	{
		monitor.beginTask(demoLabel, zipFile.size());
		monitor.setTaskName("Extracting Host App contents");

		// extract all to installPath (retaining zip internal dir structure)
		// create zip file output stream and input stream for extracting
		ZipEntry zipEntry = null;

		if (monitor.isCanceled()) return Status.CANCEL_STATUS;

		// Already extracted, so the archive is not touched.
		if (hostAppExe.exists()) return Status.OK_STATUS;

		try
		{
			String installDirPath = installPath.getCanonicalPath();
			Enumeration<? extends ZipEntry> zipEls = zipFile.entries();
			while (zipEls.hasMoreElements())
			{
				zipEntry = zipEls.nextElement();
				if (monitor.isCanceled())
				{
					deleteExtractDir(installPath);
					return Status.CANCEL_STATUS;
				}

				String zipEntryName = zipEntry.getName();
				// set the local entry name (replace forward slashes with system
				// file separator)
				zipEntryName = zipEntryName.replace("/", File.separator);
				String zipEntryLocalPath = installPath.getAbsolutePath()
						+ File.separator + zipEntryName;
				File outputFile = new File(zipEntryLocalPath);
				String outputFilePath = outputFile.getCanonicalPath();
				// Every entry must resolve, after canonicalization, to the install dir itself or
				// to a path below it. Names that use ".." or absolute paths fail here and stop the
				// whole extraction with an error. Appending the separator keeps a sibling such as
				// base/app2 from passing as inside base/app.
				if (!outputFilePath.equals(installDirPath)
						&& !outputFilePath.startsWith(installDirPath + File.separator))
				{
					zipFile.close();
					return createErrorStatus("Invalid entry in host app archive for demo "
							+ demoLabel, new IOException("Zip entry outside install path: "
							+ zipEntry.getName()));
				}

				// if zip entry is a directory and does not exist locally,
				// create it now
				if (zipEntry.isDirectory() && !outputFile.exists())
				{
					createZipFileDir(installPath, zipEntryName);
				}

				// handle normal file writing. if dir, do create here
				// save zip file contents to installPath (preserve internal
				// structure)
				if (!zipEntry.isDirectory())
				{
					// A failed entry write is only logged; extraction goes on and can still return
					// OK.
					IStatus writeStatus = writeZipFileToDir(zipFile, zipEntry, outputFile);
					if (!writeStatus.isOK())
						Activator.reporter.logError(writeStatus.getMessage(),
								writeStatus.getException());
				}
				monitor.worked(1);
			}
			zipFile.close();
		}
		catch (ZipException e)
		{
			return createErrorStatus("ZIP error reading zip for demo", e);
		}
		catch (IOException e)
		{
			return createErrorStatus("I/O error reading file from zip for demo", e);
		}

		if (monitor.isCanceled()) return Status.CANCEL_STATUS;

		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Each subdirectory is deleted, then its parent, which is topLevelDir itself. The install dir
	 * is therefore removed only when it holds at least one subdirectory.
	 */
	private void deleteExtractDir(File topLevelDir)
	{
		File[] dirFiles = topLevelDir.listFiles();
		for (File aFile : dirFiles)
		{
			if (aFile.isDirectory())
			{
				FileUtils.delTree(aFile);
				FileUtils.delTree(aFile.getParentFile());
			}
		}
	}

	/**
	 * Create the local directory for a zip directory entry under the install path
	 */
	public void createZipFileDir(File installPath, String zipEntryName)
	{
		// Directory entry names end with "/" (ZipEntry.isDirectory relies on this), which extractHostApp
		// turned into the platform separator. Cutting at the last separator removes that trailing
		// one, for example "bin/lib/" becomes "bin\lib\" and then "bin\lib" on Windows.
		String zipEntryFolderName = zipEntryName.substring(0,
				zipEntryName.lastIndexOf(File.separator));
		new File(installPath.getAbsolutePath() + File.separator + zipEntryFolderName)
				.mkdirs();
	}

	/**
	 * Write the contents of a zip entry to the output file
	 */
	public IStatus writeZipFileToDir(ZipFile zipFile, ZipEntry zipEntry,
			File outputFile)
	{
		int BUFFER = 1024;
		// Archives may list files without separate directory entries, so parent dirs are created
		// for each file.
		if (!zipEntry.isDirectory()) outputFile.getParentFile().mkdirs();
		FileOutputStream outputStream = null;
		InputStream inputStream = null;
		try
		{
			outputStream = new FileOutputStream(outputFile);
			inputStream = zipFile.getInputStream(zipEntry);
			byte[] data = new byte[BUFFER];
			int count;
			while ((count = inputStream.read(data, 0, BUFFER)) != -1)
			{
				outputStream.write(data, 0, count);
			}
			outputStream.flush();
		}
		catch (FileNotFoundException e)
		{
			return createErrorStatus("File not found from zip for demo", e);
		}
		catch (IOException e)
		{
			return createErrorStatus("Error writing file from zip for demo", e);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					Activator.reporter.logWarning("Error closing stream to zip file", e);
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					Activator.reporter.logWarning(
							"Error closing output stream to extracted file", e);
				}
			}

		}
		return Status.OK_STATUS;
	}

	/**
	 * Save (move) a temporary download file to the final download location
	 * 
	 * @param tempDownloadPath
	 *        the {@link File} for the temporary download location
	 * @param savedDownloadPath
	 *        the {@link File} for the final save location that the temp
	 *        download will be moved to
	 * @param label
	 *        the demo label
	 * @param monitor
	 *        the {@link IProgressMonitor} to check for cancellation to respond
	 *        to
	 * @return an {@link Status#OK_STATUS} if the save was successful,
	 *         otherwise an error status with description on the cause of
	 *         failure
	 */
	public IStatus moveDownload(File tempDownloadPath, File savedDownloadPath,
			String label, IProgressMonitor monitor)
	{
		if (!tempDownloadPath.exists()) return createErrorStatus("Demo app temp file does not exist", new FileNotFoundException(
				tempDownloadPath.getAbsolutePath()));

		if (monitor.isCanceled()) return Status.CANCEL_STATUS;

		if (!savedDownloadPath.getParentFile().exists())
			savedDownloadPath.getParentFile().mkdirs();

		if (monitor.isCanceled()) return Status.CANCEL_STATUS;

		boolean isDeleteTempDownload = true;
		BufferedInputStream inputStream = null;
		BufferedOutputStream outputStream = null;
		try
		{
			// The download is copied byte by byte rather than renamed, so the temp file survives
			// until the copy has fully succeeded.
			inputStream = new BufferedInputStream(new FileInputStream(tempDownloadPath));
			outputStream = new BufferedOutputStream(new FileOutputStream(savedDownloadPath));

			byte[] buf = new byte[1024];
			int bytesRead = -1;
			while ((bytesRead = inputStream.read(buf)) != -1)
			{
				outputStream.write(buf, 0, bytesRead);
				if (monitor.isCanceled()) throw new InterruptedException(
						"Move download cancelled");
			}
		}
		catch (FileNotFoundException e)
		{
			isDeleteTempDownload = false;
			return createErrorStatus("Error moving temp download file to download location", e);
		}
		catch (IOException e)
		{
			isDeleteTempDownload = false;
			return createErrorStatus("Error reading temp download file to download location", e);
		}
		catch (InterruptedException e)
		{
			// A saved zip that exists is treated as a complete download by run(), so a partially
			// copied one must be removed. The temp file is kept so the next run can resume or copy
			// it again.
			try
			{
				// the download file is likely broken or underneath the required
				// size, delete it
				// and set flag to not delete the temp download as well.
				// next time we can just resume from the temp file
				isDeleteTempDownload = false;
				outputStream.close();
				savedDownloadPath.delete();
			}
			catch (IOException e1)
			{
				Activator.reporter.logError("Unable to close stream to saved download file.");
			}
			return new Status(Status.CANCEL, Activator.ID,
					"Canceled move temp download file to download location", e);
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					Activator.reporter.logError(
							"Error closing stream to host app download", e);
				}
			}
			if (outputStream != null)
			{
				try
				{
					outputStream.close();
				}
				catch (IOException e)
				{
					Activator.reporter.logError(
							"Error closing stream to downloaded host app file", e);
				}
			}
		}
		// The temp file is deleted only after a complete copy. On any error or cancel it stays in
		// place for the next attempt.
		if (isDeleteTempDownload) tempDownloadPath.delete();

		monitor.done();
		return Status.OK_STATUS;
	}

	/**
	 * Check the integrity of the downloaded host app. This will take the format
	 * of the HostAppChecksum (ChecksumType:ChecksumValue) and verify that the
	 * downloaded file matches the value in the checksum.
	 * 
	 * @param fileToVerify
	 *        the downloaded {@link File} object to check the checksum
	 *        for
	 * @param hostAppChecksum
	 *        the host app checksum property of the demo
	 * @param monitor
	 *        the progress/cancellation monitor
	 * @return {@link Status#OK_STATUS} if the checksum succeeded, otherwise an
	 *         error status
	 */
	public IStatus verifyDownload(File fileToVerify, String hostAppChecksum,
			IProgressMonitor monitor)
	{

		// Two units of work: one after the format check and one after the digest matches.
		monitor.beginTask("Verify download integrity", 2);

		// The expected format is "Algorithm:hexdigest", for example "SHA-256:9f86...". Exactly one
		// colon is allowed. The algorithm part is handed to MessageDigest.getInstance, so an
		// unknown name ends up as an "Invalid checksum type" error.
		String[] checksum = hostAppChecksum.split(":");
		if (checksum.length != 2)
			return createErrorStatus("Invalid host app checksum",
					new IllegalArgumentException("Checksum has invalid format"));
		if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		// compute checksum on file
		try
		{
			monitor.worked(1);

			if (monitor.isCanceled()) return Status.CANCEL_STATUS;
			String actualChecksum = getChecksum(fileToVerify.getAbsolutePath(),
					checksum[0]);
			if (!actualChecksum.equals(checksum[1]))
			{
				String errorMsg = "Host app download is corrupt or invalid. Mismatch of "
						+ checksum[0] + " checksum for host app file";
				Activator.reporter.logError("Mismatch of " + checksum[0]
						+ " checksum. Expected: " + checksum[1] + " Actual: "
						+ actualChecksum);
				return createErrorStatus(errorMsg, new Exception(
						"Checksum mismatch for file " + fileToVerify.toString()));
			}
			monitor.worked(1);

			if (monitor.isCanceled()) return Status.CANCEL_STATUS;

		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return createErrorStatus("Invalid checksum type", e);
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return createErrorStatus("File to verify with checksum not found", e);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return createErrorStatus("Error reading file to verify with checksum", e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return createErrorStatus("Error verifying checksum", e);
		}

		if (monitor.isCanceled()) return Status.CANCEL_STATUS;
		monitor.done();

		return Status.OK_STATUS;
	}

	/**
	 * Takes a valid digest algorithm name and runs the checksum against the
	 * {@link File}
	 * 
	 * @param filename
	 *        the {@link String} filename (fully qualified?) for the digest
	 *        checksum to be computed for
	 * @param algorithmName
	 *        the digest algorithm name (e.g., SHA-256, MD5)
	 * @return the bytes representing the fingerprint for the calculated digest
	 * @throws Exception
	 */
	public byte[] createChecksum(String filename, String algorithmName) throws Exception
	{
		InputStream fis = new FileInputStream(filename);

		byte[] buffer = new byte[1024];
		MessageDigest complete = MessageDigest.getInstance(algorithmName);
		int numRead;

		do
		{
			numRead = fis.read(buffer);
			// Only bytes actually read go into the digest. A read of -1 ends the loop.
			if (numRead > 0)
			{
				complete.update(buffer, 0, numRead);
			}
		}
		while (numRead != -1);

		fis.close();
		return complete.digest();
	}

	/**
	 * Computes an encoded string representation of the fingerprint represented
	 * by the bytes provided
	 * 
	 * @param filename
	 *        The filename to compute the checksum for
	 * @param algorithmName
	 *        a valid digest algorithm name (e.g., SHA-256, MD5)
	 * @return the hex string of the fingerprint calculation
	 * @throws Exception
	 */
	public String getChecksum(String filename, String algorithmName) throws Exception
	{
		byte[] digest = createChecksum(filename, algorithmName);
		String result = "";
		for (int i = 0; i < digest.length; i++)
		{
			// Adding 0x100 forces three hex digits and substring(1) drops the leading "1", so
			// every byte gives exactly two lowercase digits. For example, 0x0a becomes 0x10a, then
			// "10a", then "0a". Because of this, the expected value in hostAppChecksum must be
			// lowercase hex for the equals check to pass.
			result += Integer.toString((digest[i] & 0xff) + 0x100, 16).substring(1);
		}
		return result;
	}

	/**
	 * Create a new {@link FlashJob} to flash the demo device and launch
	 * the host app when this job is completed
	 * 
	 * @param hostAppExeFile
	 *        the {@link File} to the host app executable
	 * @param demo
	 *        the demo descriptor
	 * @param device
	 *        the target device for the flash operation
	 */
	public IStatus flashDeviceAndRunApp(final File hostAppExeFile,
			final IDemoDescriptor demo, IDevice device, boolean resume)
	{
		try
		{
			FlashJob flashJob = DemoUtils.createFlashDemoJob(demo, device, resume);
			// The host app starts only once the flash job ends with an OK result; a failed or
			// cancelled flash never launches it. This method returns OK as soon as the flash job
			// is scheduled, not when flashing finishes.
			flashJob.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event)
				{
					if (event.getResult().isOK())
					{
						// launch host app
						HostProcessLauncherFactory factory = new HostProcessLauncherFactory();
						launchHostApp(factory, hostAppExeFile, demo, HostUtils.isWindows(),
								new NullProgressMonitor());
					}
				}
			});
			flashJob.setUser(true);
			flashJob.schedule();
		}
		catch (CoreException e)
		{
			Activator.reporter.logError(
					"Error flashing device for " + demo.getLabel() + "demo", e);
			return createErrorStatus("Error flashing device for demo "
					+ demo.getLabel(), e);
		}
		catch (Exception e)
		{
			Activator.reporter.logError(
					"Error flashing device for " + demo.getLabel() + "demo", e);
			return createErrorStatus("Error flashing device for demo "
					+ demo.getLabel(), e);
		}
		return Status.OK_STATUS;
	}

	/**
	 * Launch the host app
	 * 
	 * @param factory
	 *        the {@link HostProcessLauncherFactory} to generate process
	 *        launchers for the requested host demo application
	 * @param hostAppExe
	 *        the {@link File} for the host app executable
	 * @param demoDesc
	 *        the {@link IDemoDescriptor} descriptor for the demo application to
	 *        be launched
	 * @param isWindows
	 *        whether the OS is Windows or not
	 * @param monitor
	 *        the {@link IProgressMonitor} for cancel/completion response
	 * @return the Status of whether launching the host app failed
	 */
	public IStatus launchHostApp(HostProcessLauncherFactory factory, File hostAppExe,
			IDemoDescriptor demoDesc, boolean isWindows, IProgressMonitor monitor)
	{

		try
		{
			// Waits 2 s after the flash job completes before starting the host app. An interrupt
			// skips the rest of the wait but still launches.
			Thread.sleep(2000);
		}
		catch (InterruptedException e)
		{
			Activator.reporter.logWarning("Error with delay to launch host app");
		}

		ProcessLauncherParameters params = ProcessLauncherParameters.create(new String[] { hostAppExe.getAbsolutePath() });
		// on a non-Windows host with no launch args for this OS, run the exe
		// through Wine
		if (!isWindows && TextUtils.isEmpty(getLaunchArgs(demoDesc))) useWineForLaunch(params);
		IProcessLauncher launcher = factory.createProcessLauncher(params);
		try
		{
			IProcessMonitor processMonitor = launcher.createProcess(monitor);
			processMonitor.runWithoutOutput();
		}
		catch (CoreException e1)
		{
			Activator.reporter.logError("Error launching host app", e1);
			return createErrorStatus("Error creating process for demo", e1);
		}
		return Status.OK_STATUS;
	}

	private String getLaunchArgs(IDemoDescriptor demoDesc)
	{
		if (HostUtils.isLinux())
			return (String) demoDesc.getProperty("hostAppLaunchArgs.linux.x86");
		if (HostUtils.isOSX()) return (String) demoDesc.getProperty("hostAppLaunchArgs.macosx.x86_64");
		return (String) demoDesc.getProperty("hostAppLaunchArgs.win32.x86");
	}

	/**
	 * Update the process launcher params so the host app is run through Wine
	 * 
	 * @param params
	 */
	public void useWineForLaunch(ProcessLauncherParameters params)
	{
		WineUtils.updateLauncherParamsForWine(params);
	}

	/**
	 * Get the host app filename from the host app download uri
	 * 
	 * @param hostAppUri
	 *        the {@link String} uri for the app download
	 * @return the {@link String} name of the app in the host app uri
	 */
	public String getHostAppFilename(String hostAppUri)
	{
		if (!TextUtils.isEmpty(hostAppUri))
		{
			// The file name is everything after the last '/', for example "a/b/app.zip" gives
			// "app.zip". A URI ending in '/' returns null.
			String filename = hostAppUri.substring(hostAppUri.lastIndexOf("/") + 1);
			if (!TextUtils.isEmpty(filename)) return filename;
		}
		return null;
	}

	public IStatus createErrorStatus(String errMsg, Exception e)
	{
		return new Status(Status.ERROR, Activator.ID, errMsg, e);
	}

	/**
	 * @return the bundle state location used as the base for downloads and installs
	 */
	public IPath getBaseInstallPath()
	{
		// All downloads, temp files and installs live under this bundle's state location.
		return Platform.getStateLocation(Platform.getBundle(Activator.ID));
	}

	/**
	 * Callers pass the hostAppInstallDirName property here, not a label.
	 */
	public File getInstallPath(IPath baseDownloadPath, String demoLabel)
	{
		return baseDownloadPath.append(demoLabel).toFile();
	}

	public File getExecutablePath(IPath baseDownloadPath, String demoLabel, String hostAppLaunchArgs)
	{
        String exePath = hostAppLaunchArgs.replace("/", File.separator);
        return baseDownloadPath.append(demoLabel).append(exePath).toFile();
	}

	public File getSavedDownloadPath(IPath baseDownloadPath, String demoLabel,
			String zipFilename)
	{
		return baseDownloadPath.append(demoLabel).append(zipFilename).toFile();
	}

	public File getTempDownloadPath(IPath baseDownloadPath, String zipFilename)
	{
		// All demos share one temp folder, keyed by archive name, for example
		// state/temp/app.zip.download.
		return baseDownloadPath.append("temp")
				.append(zipFilename + ".download").toFile();
	}

	/**
	* Verify the package dependencies for the demo app.
	*    <br> Note: this only works for linux host apps
	* @param demo the demo descriptor so we can show specific dep errors to users 
	* @param exeFile - the extracted exe/sh file
	* @return IStatus.OK_STATUS if there are no dependecy errors, otherwise an error status
	*/
	protected  IStatus verifyLinuxDependencies(IDemoDescriptor demo, File exeFile) {
		BufferedReader input = null;
		try { 
			// the exe path is passed as a positional argument so it is not parsed by the shell
			String[] cmdarray = {"/bin/sh", "-c", "ldd \"$1\" | grep -i 'not found'", "sh", exeFile.getAbsolutePath()};
			Process lddProcess = Runtime.getRuntime().exec(cmdarray);
			
			int exitValue = lddProcess.waitFor();
			// Exit value 0 therefore means missing libraries were found. Any other value,
			// including a failure of ldd itself, counts as no dependency problem.
			if (exitValue == 0) {
				// if exit value 0, errors occurred. Read them
				input = new BufferedReader
						  (new InputStreamReader(lddProcess.getInputStream()));
				StringBuilder strBldr = new StringBuilder();
				String line = null;
				boolean hasLibiconv = false;
				while ((line = input.readLine()) != null) {
					if(line.length()>0) {
						strBldr.append(line);
						strBldr.append("\n");
						// The libiconv hint is added once, however many missing-library lines
						// mention it.
						if(!hasLibiconv && line.toLowerCase().contains("libiconv")) hasLibiconv = true;
					}
				}
				if(hasLibiconv) {
					strBldr.append("\n");
					strBldr.append("Install Libiconv in /usr from http://www.gnu.org/software/libiconv/");
				}
				if(strBldr.length()>0) {
					return Activator.reporter.newErrorStatus(demo.getLabel()+" Demo is missing dependencies", new Throwable("Please install these dependencies: \n"+strBldr.toString()));
				}
			}
		}
		catch (IOException e) {
			Activator.reporter.logError("Error checking demo dependencies", e);
		} 
		catch (InterruptedException e) {
			Activator.reporter.logError("Interrupt demo dependencies check", e);
		} finally {
			if(input!=null) {
				try { input.close(); } catch (IOException e) {Activator.reporter.logError("Error closing stream", e); }
			}
		}
		return Status.OK_STATUS;
	}
}
