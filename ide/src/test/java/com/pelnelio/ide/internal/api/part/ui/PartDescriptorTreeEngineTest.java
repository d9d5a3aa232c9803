/*
 * Checks PartDescriptorTreeEngine.updateTree on descriptors built as dynamic proxies, so each
 * group returns exactly the children it is given. The engine fills two maps, children by parent
 * and parent by child. It builds them from the root groups, a filter on descriptors and the set of
 * groups allowed to appear.
 */
package com.pelnelio.ide.internal.api.part.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.pelnelio.ide.part.core.IPartDescriptor;
import com.pelnelio.ide.part.core.IPartGroupDescriptor;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * How the part tree is laid out: roots under the null key, only accepted children, subgroups only when among the
 * given groups, no entry for a group left without children.
 */
public class PartDescriptorTreeEngineTest {

	@Test
	public void laysOutAcceptedGroupsAndParts() {
		IPartDescriptor gg = part("gg"); //$NON-NLS-1$
		IPartDescriptor hg = part("hg"); //$NON-NLS-1$
		// gecko holds two parts, one of which, hg, the filter will drop.
		IPartGroupDescriptor gecko = group("gecko", new IPartGroupDescriptor[0], gg, hg); //$NON-NLS-1$
		IPartDescriptor bb = part("bb"); //$NON-NLS-1$
		IPartGroupDescriptor bee = group("bee", new IPartGroupDescriptor[0], bb); //$NON-NLS-1$
		// other has neither subgroups nor parts.
		IPartGroupDescriptor other = group("other", new IPartGroupDescriptor[0]); //$NON-NLS-1$
		// mcu is the root, with three subgroups in this order.
		IPartGroupDescriptor mcu = group("mcu", new IPartGroupDescriptor[] { gecko, bee, other }); //$NON-NLS-1$

		PartDescriptorTreeEngine engine = new PartDescriptorTreeEngine();
		// The filter rejects only the descriptor with id hg.
		engine.setFilter(desc -> !desc.getId().equals("hg")); //$NON-NLS-1$
		// bee is not among the groups given, so it is no child of mcu
		engine.updateTree(new IPartGroupDescriptor[] { mcu }, new IPartGroupDescriptor[] { gecko, other });

		// The roots are listed under the null key.
		assertEquals(List.of(mcu), engine.getElementToChildren().get(null));
		// The children keep the order of mcu's groups, with bee left out.
		assertEquals(List.of(gecko, other), engine.getElementToChildren().get(mcu));
		assertEquals(List.of(gg), engine.getElementToChildren().get(gecko));
		// other is still listed as mcu's child but gets no key of its own, because it has no
		// children.
		assertFalse(engine.getElementToChildren().containsKey(other));
		assertFalse(engine.getElementToChildren().containsKey(bee));
		// Parents are recorded for accepted parts as well as groups.
		assertEquals(gecko, engine.getElementToParent().get(gg));
		assertEquals(mcu, engine.getElementToParent().get(gecko));
		// hg was filtered out, so it has no parent entry.
		assertNull(engine.getElementToParent().get(hg));
	}

	/**
	 * Builds an IPartDescriptor that answers only getId, hashCode, equals and toString; any other
	 * method returns null.
	 */
	private static IPartDescriptor part(String id) {
		return (IPartDescriptor) Proxy.newProxyInstance(PartDescriptorTreeEngineTest.class.getClassLoader(),
				new Class<?>[] { IPartDescriptor.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getId" -> id; //$NON-NLS-1$
				case "hashCode" -> id.hashCode(); //$NON-NLS-1$
				// Equality is identity, so two proxies with the same id are different map keys;
				// hashCode from the id keeps them usable in hash maps.
				case "equals" -> proxy == args[0]; //$NON-NLS-1$
				case "toString" -> id; //$NON-NLS-1$
				default -> null;
				});
	}

	/**
	 * Works like part() and also answers getGroups and getParts with the given arrays; the parts
	 * array is empty when no parts are passed.
	 */
	private static IPartGroupDescriptor group(String id, IPartGroupDescriptor[] groups, IPartDescriptor... parts) {
		return (IPartGroupDescriptor) Proxy.newProxyInstance(PartDescriptorTreeEngineTest.class.getClassLoader(),
				new Class<?>[] { IPartGroupDescriptor.class }, (proxy, method, args) -> switch (method.getName()) {
				case "getId" -> id; //$NON-NLS-1$
				case "getGroups" -> groups; //$NON-NLS-1$
				case "getParts" -> parts; //$NON-NLS-1$
				case "hashCode" -> id.hashCode(); //$NON-NLS-1$
				case "equals" -> proxy == args[0]; //$NON-NLS-1$
				case "toString" -> id; //$NON-NLS-1$
				default -> null;
				});
	}
}
