/*
 * Checked exception that wraps another exception as its cause.
 */
package app.ads;

public final class AdsException extends Exception {
  public AdsException(Exception exception) {
    super(exception);
  }
}
