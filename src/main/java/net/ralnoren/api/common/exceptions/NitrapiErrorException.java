package net.ralnoren.api.common.exceptions;

/**
 * The API refused a request and gave the reason in its message.
 */
public class NitrapiErrorException extends NitrapiException {
    public NitrapiErrorException(String message) {
        super(message);
    }
}
