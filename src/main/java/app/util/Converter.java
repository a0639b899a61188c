/*
 * A single-method conversion contract whose result type comes first and whose input type comes
 * second.
 */
package app.util;

/**
 * Turns an A into an R.
 */
public interface Converter<R, A> {
    R convert(A a);
}
