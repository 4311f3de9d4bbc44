/*
 * A callback that takes one argument of type T and returns nothing.
 */
package valvadex.EgebakkenIKT.iStreamRadio.util;

public interface ParameterizedRunnable<T> {
    void run(T parameter);
}
