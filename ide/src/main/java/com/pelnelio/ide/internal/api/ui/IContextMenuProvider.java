package com.pelnelio.ide.internal.api.ui;

/**
 * Adapter type of an object that fills context menus for the elements it provides; asked for with
 * {@code getAdapter(IContextMenuProvider.class)}.
 */
public interface IContextMenuProvider {
}
