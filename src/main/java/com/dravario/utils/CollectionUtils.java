/*
 * Null-safe emptiness check: a null collection counts as empty, just like one of size zero.
 */
package com.dravario.utils;

import java.util.Collection;

public class CollectionUtils {
	public static <T> boolean isEmpty(Collection<T> coll) {
		return coll == null || coll.size() == 0;
	}
}
