/*
 * Identifies a contributed application by its name alone.
 */
package com.ember.workbench.application;

/**
 * An application that runs on a node, contributed to {@value ApplicationExtension#EXTENSION_POINT_ID}.
 * Each name gives one application object.
 */
public interface IApplication {

	String name();
}
