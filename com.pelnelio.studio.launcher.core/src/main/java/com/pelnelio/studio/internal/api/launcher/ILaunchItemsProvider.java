/*
 * Contract for contributors that return the launcher tiles for a context.
 */
package com.pelnelio.studio.internal.api.launcher;

import java.util.List;

public interface ILaunchItemsProvider {
	List<ILaunchItem> getLaunchItems(ILaunchContext  ctx);
}
