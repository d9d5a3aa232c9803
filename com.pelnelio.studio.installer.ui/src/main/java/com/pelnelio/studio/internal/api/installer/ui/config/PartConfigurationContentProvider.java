/*
 * Builds a JFace tree of part groups and parts, limited to those the compatibility query accepts.
 * inputChanged collects the compatible groups and treats as roots those whose parent is missing or
 * incompatible. It hands the roots and groups to a PartDescriptorTreeEngine and copies the
 * engine's parent and children maps. When exactly one root exists, it becomes the single visible
 * top node and its subgroups become the roots. Otherwise the roots themselves are the top
 * elements, and their parent is the viewer input. The query methods read only these maps and
 * fields.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.core.manager.IPartManager;
import com.pelnelio.ide.internal.api.part.ui.PartDescriptorTreeEngine;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PartConfigurationContentProvider implements ITreeContentProvider {
    private Map<Object, List<?>> elementToChildrenMap;
    private Map<Object, Object> elementToParentMap;
    private IPartGroupDescriptor rootGroup;
    private ArrayList<IPartGroupDescriptor> rootGroups;
    private ICompatibilityQuery<IPartDescriptor> partCompatibility;
    private IPartManager partMgr;

    public PartConfigurationContentProvider(ICompatibilityQuery<IPartDescriptor> partCompatibility,
        IPartManager partMgr) {
        this.partCompatibility=partCompatibility;
        this.partMgr=partMgr;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // A null input returns early, so the maps and roots from the previous input stay in use.
        if (newInput==null) return;

        elementToChildrenMap = new HashMap<Object, List<?>>();
        elementToParentMap = new HashMap<Object,Object>();
        PartDescriptorTreeEngine engine = new PartDescriptorTreeEngine();
        // The engine filters with the same compatibility query used to select the groups below, so
        // the tree and the group lists agree.
        engine.setFilter(new ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>>(){
            @Override
            public boolean accept(IPartOrGroupDescriptorBase<IPartGroupDescriptor> object) {
                return partCompatibility.isCompatibleWith(object);
            }});

        rootGroups = new ArrayList<IPartGroupDescriptor>();
        List<IPartGroupDescriptor> groups = new ArrayList<IPartGroupDescriptor>();
        for (IPartGroupDescriptor group : partMgr.getAllGroupDescriptors()) {
            if (partCompatibility.isCompatibleWith(group)) {
                groups.add(group);
                // A compatible group becomes a root when it has no parent or its parent is
                // incompatible. This way a compatible group nested under an excluded one still
                // appears.
                if (group.getParent()==null || !partCompatibility.isCompatibleWith(group.getParent()))
                    rootGroups.add(group);
            }
        }
        // Example: with the single compatible top group A holding subgroups B and C, A becomes the
        // only element, B and C are passed to the engine as roots, and A is dropped from groups.
        // A's own children entry is set here because A is no longer handed to the engine.
        if (rootGroups.size()==1) {
            rootGroup = rootGroups.get(0);
            rootGroups.clear();
            rootGroups.addAll(Arrays.asList(rootGroup.getGroups()));
            elementToChildrenMap.put(rootGroup, rootGroups);
            groups.remove(rootGroup);
        } else {
            rootGroup = null;
        }
        engine.updateTree(rootGroups.toArray(new IPartGroupDescriptor[rootGroups.size()]),
            groups.toArray(new IPartGroupDescriptor[groups.size()]));
        elementToParentMap.putAll(engine.getElementToParent());
        elementToChildrenMap.putAll(engine.getElementToChildren());
        // These parent links are written after the engine's maps are merged, so they override any
        // entry the engine produced for the roots.
        if (rootGroup==null) {
            for (IPartGroupDescriptor group : rootGroups)
                elementToParentMap.put(group, newInput);
        }
        else {
            for (IPartGroupDescriptor group : rootGroups)
                elementToParentMap.put(group, rootGroup);
        }
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Shows the single root group alone when one was chosen; otherwise it shows every root.
        return rootGroup != null ? new Object[] { rootGroup } : rootGroups.toArray();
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
