/*
 * Runtime exception for format-conversion failures that carries an OfdErrorType, so callers can
 * read the error code and also get a message: either the type's own description or a
 * caller-supplied text.
 */
package kd.imc.aws.ofd.config.exception;

import kd.imc.aws.ofd.util.OfdErrorType;

/**
 * 转化特殊异常类型
 */
public class ConvertException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private OfdErrorType errorType;

    public ConvertException(OfdErrorType errorType) {
        // The null cause and the two false flags turn off suppression and stack-trace capture, so
        // building the exception is cheap but it records no trace.
        super(errorType.getDescription(), null, false, false);
        this.errorType = errorType;
    }

    public ConvertException(OfdErrorType errorType, String errMsg) {
        super(errMsg, null, false, false);
        this.errorType = errorType;
    }

    public OfdErrorType getErrorType() {
        return errorType;
    }

    public void setErrorType(OfdErrorType errorType) {
        this.errorType = errorType;
    }
}
