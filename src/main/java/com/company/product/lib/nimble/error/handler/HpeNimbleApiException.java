package com.company.product.lib.nimble.error.handler;

/**
 * Thrown when the Nimble API refuses a call or answers with nothing to read.
 */
public class HpeNimbleApiException extends RuntimeException {

    public enum ExceptionType {
        API_EXCEPTION,
        SNAPSHOT_EXCEPTION,
        VOLUME_EXCEPTION,
        VERSION_EXCEPTION
    }

    public HpeNimbleApiException(ExceptionType exceptionType, String message) {
        super(exceptionType + ": " + message);
    }
}
