/*
 * Checked exception for a failed request that keeps the ErrorResponse and folds its code and
 * message into its text, e.g. "Fetch failed, code: 404, message: not found".
 */
package co.calnovik.game.core.exception;

import co.calnovik.game.core.callback.AbrSimpleCallback;

public class RequestErrorException extends Exception {
    private final AbrSimpleCallback.ErrorResponse errorResponse;

    /**
     * errorResponse must not be null, because the message is built from it.
     */
    public RequestErrorException(String message, AbrSimpleCallback.ErrorResponse errorResponse) {
        super(message + ", code: " + errorResponse.getCode() + ", message: " + errorResponse.getMessage());
        this.errorResponse = errorResponse;
    }

    public AbrSimpleCallback.ErrorResponse getErrorResponse() {
        return errorResponse;
    }
}
