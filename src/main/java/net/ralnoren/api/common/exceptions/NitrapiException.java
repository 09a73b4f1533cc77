package net.ralnoren.api.common.exceptions;

/**
 * Base of every error the API client reports.
 */
public class NitrapiException extends Exception {
    public NitrapiException(String message) {
        super(message);
    }

    public NitrapiException(String message, Throwable cause) {
        super(message, cause);
    }
}
