/*
 * Declares a pair of start and stop hooks for implementers.
 */
package app.format;

public interface Callback {
    void start();
    void stop();
}
