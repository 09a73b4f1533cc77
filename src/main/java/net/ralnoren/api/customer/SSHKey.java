package net.ralnoren.api.customer;

/**
 * A public key that cloud servers of the account accept.
 */
public class SSHKey {
    private Integer id;
    private String fullPublicKey;
    private Boolean enabled;
    private String comment;

    public Integer getId() {
        return id;
    }

    public String getFullPublicKey() {
        return fullPublicKey;
    }

    public Boolean isEnabled() {
        return enabled;
    }

    public String getComment() {
        return comment;
    }
}
