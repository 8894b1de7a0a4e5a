/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package co.calnovik.game.core.exception;

public class ConfigException extends RuntimeException {
    public ConfigException(String message) {
        super(message);
    }
}
