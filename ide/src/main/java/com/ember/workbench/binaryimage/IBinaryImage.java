/*
 * Pairs an application with the file holding its image; chip and board are matched only inside
 * BinaryImageModel.
 */
package com.ember.workbench.binaryimage;

import com.ember.workbench.application.IApplication;

import java.io.File;

/**
 * A binary image of an application, built for one chip and possibly one board.
 */
public interface IBinaryImage {

	IApplication application();

	/**
	 * @return the image file
	 */
	File file();
}
