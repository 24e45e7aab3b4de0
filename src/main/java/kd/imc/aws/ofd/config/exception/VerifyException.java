/*
 * Runtime exception for verification failures that keeps only a string error code next to its
 * message, taken from an OfdErrorType or passed in directly.
 */
package kd.imc.aws.ofd.config.exception;

import kd.imc.aws.ofd.util.OfdErrorType;

public class VerifyException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private String error;
    
    public VerifyException(OfdErrorType error) {
        super(error.getDescription(), null, false, false);
        // Copies the enum's code string at construction, so later changes to that constant's
        // errcode do not reach this exception.
        this.error = error.getErrcode();
    }

    public VerifyException(String error, String description) {
        super(description, null, false, false);
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
