/*
 * Base for launcher tile items, holding the text, tooltip, priority, category and image URL fixed
 * at construction. The filename constructor resolves the image inside this plug-in's bundle
 * through getImageURL. getId combines the text with hasNewContent, so a subclass that overrides
 * that flag also changes the id.
 */
package com.pelnelio.studio.internal.api.launcher.ui;

import com.pelnelio.ide.internal.api.core.BundleUtils;
import com.pelnelio.studio.internal.api.launcher.ILaunchItem;
import com.pelnelio.studio.internal.launcher.ui.Activator;

import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.Path;

@SuppressWarnings("deprecation")
public abstract class AbstractLaunchItem implements ILaunchItem {

    /**
     * Bundle folder that image filenames are resolved against.
     */
    public static final String DATA_DIR = "launch_items";
    private String text;
    private String toolTip;
    private int priority;
    private URL imageUrl;
    private ILaunchItem.ECategory category;

    public AbstractLaunchItem(String text, String toolTip, int priority, ILaunchItem.ECategory category, URL imageUrl) {
        super();
        this.text = text;
        this.toolTip = toolTip;
        this.priority = priority;
        this.category = category;
        this.imageUrl = imageUrl;
    }

    /**
     * Resolves the image first, so a failed lookup throws before any field is set.
     */
    @SuppressWarnings("hiding")
    public AbstractLaunchItem(String text, String toolTip, int priority, ILaunchItem.ECategory category, String imageFilename) {
        this(text, toolTip, priority, category, getImageURL(imageFilename));
    }

    /**
     * Builds the bundle path DATA_DIR/filename, for example "launch_items/tile.png", and asks
     * BundleUtils for its content URL. An IOException is printed and rethrown as
     * IllegalStateException, so the constructor that called it fails as well.
     */
    protected static URL getImageURL(String filename) {
        try {
            return BundleUtils.getBundleContentURL(Activator.getDefault().getBundle(), new Path(DATA_DIR).append(filename), null);
        } catch (IOException e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public String getToolTipText() {
        return toolTip;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public URL getImageURL() {
        return imageUrl;
    }

    @Override
    public ILaunchItem.ECategory getCategory() {
        return category;
    }

    @Override
    public boolean hasNewContent() {
        // Always false here, so getId ends in ":false" unless a subclass overrides this method.
        return false;
    }

    @Override
    public String getId() {
        // For the text "Examples", this gives "Examples:false"; if a subclass's hasNewContent
        // returns true, it gives "Examples:true". Two items with equal text and equal flag share
        // an id.
        return text + ":" + hasNewContent();
    }

}
