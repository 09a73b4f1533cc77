package net.ralnoren.api.common.exceptions;

/**
 * Too many requests at once (HTTP 429).
 */
public class NitrapiConcurrencyException extends NitrapiException {
    public NitrapiConcurrencyException(String message) {
        super(message);
    }
}
