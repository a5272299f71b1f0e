/*
 * Two null-safe checks: any non-null object passes, and a collection passes only when it is
 * non-null and holds at least one element.
 */
package com.android.cashww.icard.utils;

import java.util.Collection;

/**
 * Null and emptiness checks used by the screens.
 */
public class UtilValidate {

	public static boolean isNotNull(Object object) {
		return object != null;
	}

	public static boolean isNotEmpty(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}
}
