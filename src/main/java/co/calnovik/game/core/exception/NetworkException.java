/*
 * Unchecked exception that holds nothing but its message.
 */
package co.calnovik.game.core.exception;

public class NetworkException extends RuntimeException {
    public NetworkException(String message) {
        super(message);
    }
}
