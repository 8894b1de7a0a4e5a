package co.calnovik.game.core.callback;

/**
 * Builds the error a failed request reports: its HTTP status code and a message.
 */
public class AbrSimpleCallback {

    /**
     * Neither argument is checked, so a null message stays null.
     */
    public static ErrorResponse makeErrorResponse(int code, String message) {
        return new ErrorResponse(code, message);
    }

    /**
     * Immutable. Outside this package it can only be made through makeErrorResponse, since the
     * constructor is package-private.
     */
    public static class ErrorResponse {
        private final int code;
        private final String message;

        ErrorResponse(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
