/*
 * A dialog that, once created, starts a hidden background job. The job refreshes detection, maps
 * each detected device to its kits and at most one accepted part, and hands the result to the UI
 * thread, which shows it as a checkbox table. OK stays disabled until the results arrive. On OK,
 * the kits and parts of the checked rows are collected without duplicates, optionally enabled
 * through the kit and part managers, and kept for the getters.
 */
package com.pelnelio.ide.internal.api.tcf.ui;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.kit.core.Kit;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.part.core.manager.Part;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceDetectionParams;
import com.pelnelio.ide.internal.api.tcf.agent.detection.IDetectionManager;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.internal.api.ui.StatusReporterUI;
import com.pelnelio.ide.part.core.IPartDescriptor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.FrameworkUtil;

/**
 * Detects the connected hardware and lets the user check the devices whose kits and parts are
 * wanted. After OK, {@link #getDetectedKits()} and {@link #getDetectedParts()} give those of the
 * checked devices.
 */
public class DeviceDetectorDialog extends TitleAreaDialog {

	/**
	 * Tied to this class's bundle. It is used to log and show a failure to enable kits and parts.
	 */
	private static final StatusReporterUI reporter = new StatusReporterUI(FrameworkUtil.getBundle(DeviceDetectorDialog.class));

	/**
	 * A detected device with its known kits and the parts the parameters accept.
	 */
	private static final class Found {

		final IDevice device;
		final IKitDescriptor[] kits;
		final IPartDescriptor[] parts;

		Found(IDevice device, IKitDescriptor[] kits, IPartDescriptor[] parts) {
			this.device = device;
			this.kits = kits;
			this.parts = parts;
		}
	}

	private final DeviceDetectionParams params;
	private CheckboxTableViewer viewer;
	/**
	 * These start as empty arrays rather than null, so a caller that reads them after Cancel gets
	 * no items instead of null.
	 */
	private IKitDescriptor[] detectedKits = new IKitDescriptor[0];
	private IPartDescriptor[] detectedParts = new IPartDescriptor[0];

	public DeviceDetectorDialog(Shell shell, DeviceDetectionParams params) {
		super(shell);
		this.params = params;
		// Adds resizing to the default shell style.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Detect Connected Hardware"); //$NON-NLS-1$
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		viewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER);
		// The table fills and grabs free space and asks for a 450 by 150 pixel area, indented by
		// 10 pixels.
		GridDataFactory.fillDefaults().grab(true, true).hint(450, 150).indent(10, 10).applyTo(viewer.getControl());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Found found = (Found) element;
				// A device labelled "X" with kit "K1" and part "P1" shows as "X: K1, P1". With
				// neither, only "X" is shown.
				StringBuilder text = new StringBuilder(found.device.getMemento().getLabel());
				String separator = ": "; //$NON-NLS-1$
				for (IKitDescriptor kit : found.kits) {
					text.append(separator).append(kit.getLabel());
					separator = ", "; //$NON-NLS-1$
				}
				for (IPartDescriptor part : found.parts) {
					text.append(separator).append(part.getLabel());
					separator = ", "; //$NON-NLS-1$
				}
				return text.toString();
			}
		});
		return area;
	}

	@Override
	public void create() {
		super.create();
		setTitle("Detect Connected Hardware"); //$NON-NLS-1$
		setMessage("Detecting the connected hardware..."); //$NON-NLS-1$
		// Stays disabled until showFound runs, so OK cannot be pressed before the results are in.
		getButton(IDialogConstants.OK_ID).setEnabled(false);
		// Captured here on the UI thread, because the job runs on another thread and needs the
		// display to post back.
		final Display display = getShell().getDisplay();
		Job job = new Job("Detecting connected hardware") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				try {
					// A failed refresh does not stop the job. The devices currently known are
					// still listed, and the error is shown as the dialog message.
					IDetectionManager.INSTANCE.refresh();
				} catch (CoreException e) {
					status = e.getStatus();
				}
				final IStatus result = status;
				// The kit and part lookups run here, off the UI thread.
				final Found[] found = findKitsAndParts(IDetectionManager.INSTANCE.getCurrentDevices());
				// SWT widgets may only be touched on the UI thread, so the results are posted
				// there.
				display.asyncExec(new Runnable() {
					@Override
					public void run() {
						showFound(found, result);
					}
				});
				// Always returns OK, because any error is reported in the dialog rather than as a
				// job failure.
				return Status.OK_STATUS;
			}
		};
		// A system job is hidden from the progress views.
		job.setSystem(true);
		job.schedule();
	}

	private Found[] findKitsAndParts(IDevice[] devices) {
		List<Found> found = new ArrayList<Found>();
		// A null filter accepts every part.
		ITypedFilter<IPartDescriptor> partFilter = params.getPartFilter();
		for (IDevice device : devices) {
			IKitDescriptor[] kits = KitUtils.getKitsFromDeviceSelector(device.getMemento());
			List<IPartDescriptor> parts = new ArrayList<IPartDescriptor>();
			// Parts are looked up only when the parameters ask for an MCU, and then at most one
			// part, the first accepted one, is kept.
			if (params.isSelectMCU()) {
				// The first part is the one that names the detected MCU most closely.
				for (IPartDescriptor part : KitUtils.getPartsFromDeviceSelector(device.getMemento())) {
					if (partFilter == null || partFilter.accept(part)) {
						parts.add(part);
						break;
					}
				}
			}
			// A device with no kit and no accepted part gets no row.
			if (kits.length > 0 || !parts.isEmpty()) {
				found.add(new Found(device, kits, parts.toArray(new IPartDescriptor[parts.size()])));
			}
		}
		return found.toArray(new Found[found.size()]);
	}

	private void showFound(Found[] found, IStatus status) {
		// The dialog may have been closed before the job finished. In that case there is nothing
		// left to update.
		if (viewer.getControl().isDisposed()) {
			return;
		}
		viewer.setInput(found);
		// Every row starts checked.
		viewer.setAllChecked(true);
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		// An error takes precedence over the empty-result warning. For example, a failed refresh
		// that finds no devices shows the error message.
		if (!status.isOK()) {
			setMessage(status.getMessage(), IMessageProvider.ERROR);
		} else if (found.length == 0) {
			setMessage("No connected kit or part was found.", IMessageProvider.WARNING); //$NON-NLS-1$
		} else {
			setMessage("Check the hardware whose kits and parts you want."); //$NON-NLS-1$
		}
	}

	@Override
	protected void okPressed() {
		// LinkedHashSet drops duplicates while keeping the order they were first seen, so two
		// checked devices on the same kit yield that kit once.
		Set<IKitDescriptor> kits = new LinkedHashSet<IKitDescriptor>();
		Set<IPartDescriptor> parts = new LinkedHashSet<IPartDescriptor>();
		for (Object element : viewer.getCheckedElements()) {
			Found found = (Found) element;
			for (IKitDescriptor kit : found.kits) {
				kits.add(kit);
			}
			for (IPartDescriptor part : found.parts) {
				parts.add(part);
			}
		}
		detectedKits = kits.toArray(new IKitDescriptor[kits.size()]);
		detectedParts = parts.toArray(new IPartDescriptor[parts.size()]);
		// A failure to enable is reported, but the dialog still closes with OK and keeps its
		// results.
		if (params.isAutoEnableSelected()) {
			try {
				// If enabling the kits throws, the parts are not enabled.
				Kit.manager().enable(detectedKits);
				Part.manager().enable(detectedParts);
			} catch (CoreException e) {
				reporter.logAndShowError("Unable to enable the detected kits and parts", e); //$NON-NLS-1$
			}
		}
		// Closes the dialog with the OK return code only after the result arrays are filled.
		super.okPressed();
	}

	/**
	 * @return the kits of the checked devices; none before OK
	 */
	public IKitDescriptor[] getDetectedKits() {
		return detectedKits;
	}

	/**
	 * @return the parts of the checked devices; none before OK
	 */
	public IPartDescriptor[] getDetectedParts() {
		return detectedParts;
	}
}
