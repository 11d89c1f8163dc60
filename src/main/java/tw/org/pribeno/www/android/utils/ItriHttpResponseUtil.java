/*
 * Declares a public class that has no fields or methods of its own.
 */
package tw.org.pribeno.www.android.utils;

public class ItriHttpResponseUtil {

}
