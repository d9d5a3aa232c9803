/*
 * Builds a new IAdapter snapshot each time a device-manager device is adapted. getAdapter first
 * filters by adapter type and device class, then converts the device with DeviceUtils.toStudio.
 * createAdapter reads the MCU context for the chip and the last image written, and the kit context
 * for the board name. The Adapter, Processor and BoardType objects built from these are immutable
 * and nothing is cached, so a change on the device is seen only by a later getAdapter call.
 */
package com.ember.workbench.adapter;

import com.ember.workbench.application.IApplication;
import com.ember.workbench.binaryimage.BinaryImageModel;
import com.ember.workbench.binaryimage.IBinaryImage;
import com.ember.workbench.board.IBoardType;
import com.ember.workbench.chip.ChipModel;
import com.ember.workbench.chip.IChip;
import com.ember.workbench.chip.ISpecificChip;
import com.pelnelio.ide.internal.api.kit.core.KitUtils;
import com.pelnelio.ide.internal.api.tcf.agent.DeviceUtils;
import com.pelnelio.ide.internal.api.tcf.core.IDevice;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.tcf.services.IDeviceKitContext;
import com.pelnelio.ide.tcf.services.IDeviceMCUContext;

import java.io.File;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Adapts a device of the device manager that the device agent has detected to an
 * {@link IAdapter}: a snapshot of its board, its MCU as radio processor and the application last
 * written to the MCU. Contributed to org.eclipse.core.runtime.adapters.
 */
public class AdapterFactory implements IAdapterFactory {

	/**
	 * MCU property naming the image file last written to the MCU.
	 */
	private static final String MCU_IMAGE = "Image"; //$NON-NLS-1$

	private static final String KIT_BOARD_NAME = "BoardName"; //$NON-NLS-1$

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		// Any other adapter type or adaptable object gets null.
		if (adapterType != IAdapter.class || !(adaptableObject instanceof com.pelnelio.foundation.device.IDevice)) {
			return null;
		}
		// A null from toStudio means the device gets no adapter at all.
		IDevice device = DeviceUtils.toStudio((com.pelnelio.foundation.device.IDevice) adaptableObject);
		if (device == null) {
			return null;
		}
		return adapterType.cast(createAdapter(device));
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IAdapter.class };
	}

	private static IAdapter createAdapter(IDevice device) {
		// These defaults stay when the device has no MCU context: the unknown chip and no
		// application.
		IChip chip = ChipModel.UNKNOWN_CHIP;
		IApplication application = null;
		IDeviceMCUContext mcu = device.getMCU();
		if (mcu != null) {
			// The chip comes from the first part that the device's memento selects; with no parts
			// it stays UNKNOWN_CHIP. ChipModel upper-cases part numbers, so "efr32x" and "EFR32X"
			// give the same chip object.
			IPartDescriptor[] parts = KitUtils.getPartsFromDeviceSelector(device.getMemento());
			if (parts.length > 0) {
				chip = ChipModel.instance().getChip(parts[0].getName());
			}
			// An absent or non-String property leaves the application null. A path that matches no
			// contributed image by absolute file also leaves it null.
			Object imagePath = mcu.getProperty(MCU_IMAGE);
			if (imagePath instanceof String) {
				IBinaryImage image = BinaryImageModel.instance().findImageOfFile(new File((String) imagePath));
				if (image != null) {
					application = image.application();
				}
			}
		}
		IDeviceKitContext kit = device.getKit();
		// A missing kit context, or a board name that is not a String, gives a null board.
		Object boardName = kit != null ? kit.getProperty(KIT_BOARD_NAME) : null;
		IBoardType board = boardName instanceof String ? new BoardType((String) boardName) : null;
		// The snapshot always has a radio processor only; hostProcessor is always null.
		return new Adapter(new Processor(chip, application), board);
	}

	/**
	 * One object is both the adapter and its info: info() returns this.
	 */
	private static final class Adapter implements IAdapter, IAdapter.IAdapterInfo {

		private final IProcessor radioProcessor;
		private final IBoardType board;

		Adapter(IProcessor radioProcessor, IBoardType board) {
			this.radioProcessor = radioProcessor;
			this.board = board;
		}

		@Override
		public IProcessor radioProcessor() {
			return radioProcessor;
		}

		/**
		 * The kits' MCUs run their applications themselves.
		 */
		@Override
		public IProcessor hostProcessor() {
			return null;
		}

		@Override
		public IAdapterInfo info() {
			return this;
		}

		@Override
		public IBoardType type() {
			return board;
		}
	}

	/**
	 * The processor is its own ISpecificChip, so specificChip() returns this.
	 */
	private static final class Processor implements IAdapter.IProcessor, ISpecificChip {

		private final IChip chip;
		private final IApplication application;

		Processor(IChip chip, IApplication application) {
			this.chip = chip;
			this.application = application;
		}

		@Override
		public ISpecificChip specificChip() {
			return this;
		}

		@Override
		public IChip chip() {
			return chip;
		}

		@Override
		public IApplication application() {
			return application;
		}
	}

	/**
	 * Wraps the kit's board name as given. Each adaptation makes a new instance and equals is not
	 * overridden, so compare board types by name().
	 */
	private static final class BoardType implements IBoardType {

		private final String name;

		BoardType(String name) {
			this.name = name;
		}

		@Override
		public String name() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
