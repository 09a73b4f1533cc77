package net.ralnoren.api.common.exceptions;

/**
 * The API is down for maintenance (HTTP 503).
 */
public class NitrapiMaintenanceException extends NitrapiException {
    public NitrapiMaintenanceException() {
        super("The API is down for maintenance.");
    }

    public NitrapiMaintenanceException(String message) {
        super(message);
    }
}
