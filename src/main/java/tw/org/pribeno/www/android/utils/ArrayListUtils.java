/*
 * Selects ArrayList elements with a Predicate into a new list.
 */
package tw.org.pribeno.www.android.utils;

import java.util.ArrayList;

import tw.org.pribeno.n400.android.interfaces.Predicate;

public class ArrayListUtils {

	/**
	 * Returns a new list of the elements for which predicate.apply is true, in their order.
	 */
	public static <T> ArrayList<T> filter(ArrayList<T> list, Predicate<T> predicate) {
		// The input list is left unchanged. An empty input, or one with no match, gives an empty
		// list, never null.
		ArrayList<T> result = new ArrayList<T>();
		for (T item : list) {
			if (predicate.apply(item)) {
				result.add(item);
			}
		}
		return result;
	}
}
