/*
 * Builds a JFace tree that mixes part groups, parts and kits, limited to the given relevant parts
 * and kits. inputChanged walks each relevant part's ancestor groups to find groups and roots, then
 * runs a PartDescriptorTreeEngine over them. It rewrites each group's children so that only
 * subgroups and relevant parts remain, and moves those under a synthetic "Parts" Category node.
 * Each relevant kit is then attached to the groups of the parts it allows, roots with no children
 * entry are dropped, and parent links are derived from the finished children map. The query
 * methods read only these maps and the root set.
 */
package com.pelnelio.studio.internal.api.installer.ui.config;

import com.pelnelio.ide.core.IDescriptor;
import com.pelnelio.ide.core.ITypedFilter;
import com.pelnelio.ide.internal.api.core.BaseDescribable;
import com.pelnelio.ide.internal.api.core.manager.ICompatibilityQuery;
import com.pelnelio.ide.internal.api.kit.core.IKitDescriptor;
import com.pelnelio.ide.internal.api.part.core.IPartOrGroupDescriptorBase;
import com.pelnelio.ide.internal.api.part.ui.PartDescriptorTreeEngine;
import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;
import com.pelnelio.studio.internal.api.installer.core.InstallRegistryInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PartKitConfigurationContentProvider implements ITreeContentProvider {
    /**
     * Maps a group or Category to its children. inputChanged fills it, and the parent links are
     * derived from it alone.
     */
    private Map<Object, List<Object>> elementToChildrenMap;
    private Map<Object, Object> elementToParentMap;
    private Set<IPartGroupDescriptor> rootGroups;
    private ICompatibilityQuery<IPartDescriptor> partCompatibility;
    private Collection<IKitDescriptor> relevantKits;
    private InstallRegistryInfo regInfo;
    private Collection<IPartDescriptor> relevantParts;
    /**
     * Label of the synthetic node. It is also appended to the group id, after a dot, to form that
     * node's id.
     */
    public static final String PART_CATEGORY = "Parts";


    /**
     * Synthetic node that groups a group's relevant parts and subgroups. toString returns the
     * label, so any toString-based labelling shows that label.
     */
    public static class Category extends BaseDescribable {
        public Category(String id, String label, String description) {
            super(id, label, description);
        }

        @Override
        public String toString() {
            return getLabel();
        }
    }

    public PartKitConfigurationContentProvider(InstallRegistryInfo regInfo,
        ICompatibilityQuery<IPartDescriptor> partCompatibility, Collection<IPartDescriptor> relevantParts, Collection<IKitDescriptor> relevantKits) {
        this.regInfo=regInfo;
        this.partCompatibility=partCompatibility;
        this.relevantParts=relevantParts;
        this.relevantKits=relevantKits;
    }

    @Override
    public void dispose() {
    }

    @Override
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Both maps are replaced before the null check, so a null input leaves them empty.
        elementToChildrenMap = new HashMap<Object, List<Object> >();
        elementToParentMap = new HashMap<Object, Object>();
        if (newInput==null) return;

        final PartDescriptorTreeEngine engine = new PartDescriptorTreeEngine();
        engine.setFilter(new ITypedFilter<IPartOrGroupDescriptorBase<IPartGroupDescriptor>>(){
            @Override
            public boolean accept(IPartOrGroupDescriptorBase<IPartGroupDescriptor> object) {
                return partCompatibility.isCompatibleWith(object);
            }});

        rootGroups = new HashSet<IPartGroupDescriptor>();
        Set<IPartGroupDescriptor> groups = new HashSet<IPartGroupDescriptor>();
        for (IPartDescriptor part : relevantParts) {
            // Every ancestor of each relevant part is visited, so groups with no relevant part of
            // their own still enter the tree as intermediate nodes. The sets collapse groups
            // shared by several parts into one entry.
            for (IPartGroupDescriptor group = part.getParent(); group!= null; group = group.getParent()) {
                groups.add(group);
                // A group becomes a root when it has no parent or its parent fails the
                // compatibility query.
                if (group.getParent()==null || !partCompatibility.isCompatibleWith(group.getParent()))
                    rootGroups.add(group);
            }
        }

        engine.updateTree(rootGroups.toArray(new IPartGroupDescriptor[rootGroups.size()]),
            groups.toArray(new IPartGroupDescriptor[groups.size()]));

        for (Map.Entry<Object, List<Object>> ent : engine.getElementToChildren().entrySet()) {
            IPartGroupDescriptor group = (IPartGroupDescriptor) ent.getKey();
            // A null key in the engine's map is skipped, because it cannot become a group node.
            if (group==null) continue;
            boolean hasParts = false;
            // The engine's list is copied so the filtering below leaves it untouched. Subgroups
            // are kept, and only parts outside relevantParts are removed.
            List<Object> groupParts = new ArrayList<Object>(ent.getValue());
            // keep subgroups and relevant parts only
            for (Iterator<Object> iterator = groupParts.iterator(); iterator.hasNext();) {
                Object object = iterator.next();
                if (object instanceof IPartGroupDescriptor) continue;
                if (relevantParts.contains(object)) {
                    hasParts = true;
                } else {
                    iterator.remove();
                }
            }
            // Example: a group with subgroup S and relevant parts P1 and P2 gets the children
            // [Parts], and Parts gets [S, P1, P2]. A group with no relevant parts keeps its
            // filtered list directly.
            if (!hasParts)
                elementToChildrenMap.put(group, groupParts);
            else {
                List<Object> groupKids = new ArrayList<Object>();
                elementToChildrenMap.put(group, groupKids);
                Category partCategory = new Category(group.getId()+"."+PART_CATEGORY, PART_CATEGORY,group.getDescription());
                groupKids.add(partCategory);
                elementToChildrenMap.put(partCategory, groupParts);
            }
        }

        // Each kit is added once to the children of every group that holds one of its allowed
        // parts. Part ids that the part manager cannot resolve are skipped. For a group that has a
        // Parts node, the kit sits beside that node, not among the parts.
        for (IKitDescriptor kitDesc : relevantKits) {
            for (String partId : kitDesc.getAllowedPartIds()) {
                IPartDescriptor part = regInfo.getPartManager().findDescriptor(partId);
                if (part != null) {
                    IPartGroupDescriptor group = part.getParent();
                    List<Object> descs = elementToChildrenMap.get(group);
                    // When the part's own group has no entry, the first group entry with an equal
                    // label is used instead. If several groups match, HashMap order decides which
                    // one.
                    if (descs==null) {
                        // fall back to a group with the same label
                        for (Map.Entry<Object, List<Object>> ent : elementToChildrenMap.entrySet()) {
                            if (ent.getKey() instanceof IPartGroupDescriptor
                                    && ((IDescriptor)ent.getKey()).getLabel().equals(group.getLabel())) {
                                descs = elementToChildrenMap.get(ent.getKey());
                                break;
                            }
                        }
                    }
                    if (descs!=null && !descs.contains(kitDesc))
                        descs.add(kitDesc);
                }
            }
        }

        // Roots that are not keys of the children map are removed, so they do not appear as top
        // elements.
        for (Iterator<IPartGroupDescriptor> iterator = rootGroups.iterator(); iterator.hasNext();) {
            IPartGroupDescriptor rootGroup = iterator.next();
            if (!elementToChildrenMap.containsKey(rootGroup)) iterator.remove();
        }


        // Parents come only from the children map. A kit listed under several groups therefore
        // ends with whichever group the HashMap iteration visits last.
        for (Map.Entry<Object, List<Object>> ent : elementToChildrenMap.entrySet()) {
            for (Object kid : ent.getValue()) {
                elementToParentMap.put(kid, ent.getKey());
            }
        }
    }

    @Override
    public Object[] getElements(Object inputElement) {
        // Returns the pruned root set in HashSet order. The parents of these roots are never
        // recorded, because roots are not children of any key.
        return rootGroups.toArray();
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
