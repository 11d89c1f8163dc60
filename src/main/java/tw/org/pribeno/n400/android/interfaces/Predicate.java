package tw.org.pribeno.n400.android.interfaces;

/**
 * An interface similar to Google Guava's Predicate class.
 *
 * @param <T> the type of object being predicated.
 */
public interface Predicate<T> {
    /**
     * Returns true when t satisfies the condition.
     */
    boolean apply(T t);
}
