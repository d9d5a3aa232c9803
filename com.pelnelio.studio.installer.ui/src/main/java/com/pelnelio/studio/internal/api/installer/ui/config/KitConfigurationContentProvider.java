/*
 * Supplies a two-level JFace tree of kits grouped by category. inputChanged rebuilds two maps from
 * the configuration's relevant kits: each category key maps to its kit descriptors, and each kit
 * maps back to its key. A set records the keys, which become the root elements. The tree queries
 * answer only from these maps and that set, so inputChanged must run before getElements, which
 * reads the set.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.studio.internal.api.installer.core.config.IPartKitPackageConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class KitConfigurationContentProvider implements ITreeContentProvider {
    /**
     * Maps a category key to its kit descriptors, kept in the order the configuration listed the
     * kits.
     */
    private Map<Object,List<IDescriptor>> elementToChildrenMap = new HashMap<Object,List<IDescriptor>>();
    private Map<Object, Object> elementToParentMap = new HashMap<Object, Object>();
    private HashSet<Object> categories;
    private IPartKitPackageConfiguration config;

    public KitConfigurationContentProvider(IPartKitPackageConfiguration config) {
        this.config = config;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        config = (IPartKitPackageConfiguration) newInput;
        elementToChildrenMap.clear();
        elementToParentMap.clear();
        // A null input leaves both maps empty, so hasChildren and getChildren then report no
        // children.
        if (config == null) return;

        categories = new HashSet<Object>();
        for (IKitDescriptor kitDesc : config.getAllRelevantKits()) {
            // The key is the category label with " Kits" appended, compared by string equality.
            // For example, two kits labelled Board share the single node "Board Kits".
            Object key = kitDesc.getCategoryLabel() + " Kits";
            List<IDescriptor> descs = elementToChildrenMap.get(key);
            if (descs==null) {
                descs = new ArrayList<IDescriptor>();
                elementToChildrenMap.put(key, descs);
                categories.add(key);
            }
            descs.add(kitDesc);
            elementToParentMap.put(kitDesc, key);
        }
    }

    public Object[] getElements(Object inputElement) {
        return categories.toArray();
    }

    @Override
    public boolean hasChildren(Object element) {
        return elementToChildrenMap.containsKey(element);
    }

    @Override
    public Object[] getChildren(Object parentElement) {
        List<?> kids = elementToChildrenMap.get(parentElement);
        return kids != null ? kids.toArray() :  new Object[0];
    }

    @Override
    public Object getParent(Object element) {
        return elementToParentMap.get(element);
    }

}
