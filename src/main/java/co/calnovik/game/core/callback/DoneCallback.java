/*
 * Signal that an asynchronous step has ended; it carries no result or error.
 */
package co.calnovik.game.core.callback;

public interface DoneCallback {
    void done();
}
