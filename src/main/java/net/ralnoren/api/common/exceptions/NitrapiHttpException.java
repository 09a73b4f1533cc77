package net.ralnoren.api.common.exceptions;

import java.io.IOException;

/**
 * The API could not be reached or the connection broke.
 */
public class NitrapiHttpException extends NitrapiException {
    public NitrapiHttpException(IOException cause) {
        super(cause.getMessage(), cause);
    }
}
