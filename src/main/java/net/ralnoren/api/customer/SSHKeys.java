/*
 * Fetches the key list once, in the constructor, and keeps it. The upload, update and delete calls
 * go to the server but do not change the stored array, so a new SSHKeys must be built to see their
 * effect.
 */
package net.ralnoren.api.customer;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;

/**
 * The account's SSH keys (GET user/ssh_keys -> data.keys[]).
 */
public class SSHKeys {
    private final Nitrapi api;
    private final SSHKey[] keys;

    public SSHKeys(Nitrapi api) throws NitrapiException {
        this.api = api;
        this.keys = api.fromJson(api.dataGet("user/ssh_keys", null).get("keys"), SSHKey[].class);
    }

    public SSHKey[] getKeys() {
        return keys;
    }

    public void uploadKey(String key) throws NitrapiException {
        api.dataPost("user/ssh_keys", new Parameter("key", key));
    }

    public void updateKey(int id, String key, boolean enabled) throws NitrapiException {
        // The key id is part of the path, and enabled is sent as the text true or false.
        api.dataPut("user/ssh_keys/" + id, new Parameter[]{new Parameter("key", key),
                new Parameter("enabled", String.valueOf(enabled))});
    }

    public void deleteKey(int id) throws NitrapiException {
        api.dataDelete("user/ssh_keys/" + id, null);
    }
}
