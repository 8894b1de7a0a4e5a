/*
 * Unchecked exception with a message and no cause.
 */
package co.calnovik.game.core.exception;

public class ParseException extends RuntimeException {
    public ParseException(String message) {
        super(message);
    }
}
