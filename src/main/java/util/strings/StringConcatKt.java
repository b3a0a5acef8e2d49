/*
 * Small helpers for joining two strings and for iterating an inclusive int range.
 */
package util.strings;

import kotlin.collections.IntIterator;
import kotlin.ranges.IntRange;

public final class StringConcatKt {
	public static final String concat(String s1, String s2) {
		// A null s1 throws here, while a null s2 is appended as "null".
		StringBuilder sb = new StringBuilder(s1);
		sb.append(s2);
		return sb.toString();
	}
	
	public static final IntIterator intRangeIterator(int from, int to) {
		// Both ends are inclusive: (1, 3) yields 1, 2 and 3, and a from greater than to yields
		// nothing.
		IntRange intRange = new IntRange(from, to);
		return intRange.iterator();
	}
}
