/*
 * Supplies the table's rows from either an array of account descriptors or a List. From a List it
 * keeps only the elements that are descriptors; any other input yields null. Each call returns a
 * newly built array.
 */
package com.pelnelio.studio.internal.useraccounts.ui;

import com.pelnelio.studio.internal.useraccounts.core.registry.IUserAccountDescriptor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class UserAccountsContentProvider implements IStructuredContentProvider {

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof IUserAccountDescriptor[]) {
			List<IUserAccountDescriptor> accountList = new ArrayList<IUserAccountDescriptor>();
			for (IUserAccountDescriptor d : (IUserAccountDescriptor[]) inputElement) {
				accountList.add(d);
			}
			return accountList.toArray();
		}

		// The raw List is filtered by type, so for example [descriptor, "text", descriptor] gives
		// two rows.
		if (inputElement instanceof List) {
			List<IUserAccountDescriptor> accountList = new ArrayList<IUserAccountDescriptor>();
			for (Object o : ((List)inputElement)) {
				if (o instanceof IUserAccountDescriptor) {
					accountList.add((IUserAccountDescriptor) o);
				}
			}
			return accountList.toArray();
		}
		return null;
	}
}
