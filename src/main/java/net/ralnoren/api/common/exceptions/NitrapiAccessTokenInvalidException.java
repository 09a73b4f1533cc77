package net.ralnoren.api.common.exceptions;

/**
 * The access token was refused (HTTP 401).
 */
public class NitrapiAccessTokenInvalidException extends NitrapiException {
    public NitrapiAccessTokenInvalidException(String message) {
        super(message);
    }
}
