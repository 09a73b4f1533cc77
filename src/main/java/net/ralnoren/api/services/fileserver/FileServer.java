/*
 * Wraps the file endpoints of one service, whose base url is given at construction, and turns each
 * operation into a single API request. The exceptions are readFile and writeFile, which take two
 * steps: readFile asks for a download url and then streams the bytes from it, and writeFile asks
 * for an upload token and then posts the bytes with it. Copy and move requests share the private
 * transfer helper. The api, base url and permissions flag never change after construction.
 */
package net.ralnoren.api.services.fileserver;

import com.google.gson.JsonObject;

import net.ralnoren.api.Nitrapi;
import net.ralnoren.api.common.exceptions.NitrapiException;
import net.ralnoren.api.common.http.Parameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The files of a service under base url ".../file_server"; uploads and downloads go through one-time tokens. */
public class FileServer {
    /**
     * Built by Gson from data.token of the upload response: url is the address the bytes are
     * posted to, and token travels with them in rawPost.
     */
    public static class UploadToken {
        private String url;
        private String token;

        public String getUrl() {
            return url;
        }

        public String getToken() {
            return token;
        }
    }

    private final Nitrapi api;
    private final String url;
    /**
     * Only reported back by supportsPermissions; chown and chmod send their requests whatever its
     * value.
     */
    private final boolean permissions;

    public FileServer(Nitrapi api, String url, boolean permissions) {
        this.api = api;
        this.url = url;
        this.permissions = permissions;
    }

    /** The service's home directory. */
    public FileEntry[] getFileList() throws NitrapiException {
        // Delegates with a null dir, leaving the choice of directory to the server.
        return getFileList(null);
    }

    public FileEntry[] getFileList(String dir) throws NitrapiException {
        // The listing sits in data.entries; fromJson maps the "dir" and "file" strings of each
        // entry to FileEntry.Type through their @SerializedName names.
        JsonObject data = api.dataGet(url + "/list", new Parameter[]{new Parameter("dir", dir)});
        return api.fromJson(data.get("entries"), FileEntry[].class);
    }

    public String readFile(String path) throws NitrapiException, IOException {
        // getDownloadUrl must run first to get the one-time url that rawGet then fetches;
        // try-with-resources closes the stream even when the copy fails.
        try (InputStream in = api.rawGet(getDownloadUrl(path))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is buffered in memory and then decoded as UTF-8, so byte sequences
            // that are not valid UTF-8 come back as replacement characters.
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    public void writeFile(String dir, String name, String content) throws NitrapiException, IOException {
        // Same as the four-argument form with a null user.
        writeFile(dir, name, content, null);
    }

    public void writeFile(String dir, String name, String content, String user) throws NitrapiException, IOException {
        // Every write fetches its own token first; the content is encoded as UTF-8 before the raw
        // post.
        UploadToken token = getUploadToken(dir, name, user);
        api.rawPost(token.getUrl(), token.getToken(), content.getBytes(StandardCharsets.UTF_8));
    }

    public UploadToken getUploadToken(String dir, String name, String user) throws NitrapiException {
        // The directory travels under the key "path" and the file name under "file", not under the
        // parameter names of this method.
        JsonObject data = api.dataPost(url + "/upload", new Parameter[]{new Parameter("path", dir),
                new Parameter("file", name), new Parameter("user", user)});
        return api.fromJson(data.get("token"), UploadToken.class);
    }

    public String getDownloadUrl(String path) throws NitrapiException {
        JsonObject data = api.dataGet(url + "/download", new Parameter[]{new Parameter("file", path)});
        // Only token.url is read; a response without token or url fails here with a runtime
        // exception rather than a NitrapiException.
        return data.getAsJsonObject("token").get("url").getAsString();
    }

    public long getFileSize(String path) throws NitrapiException {
        // Reads data.size as a long, so sizes beyond the int range are kept.
        return api.dataGet(url + "/size", new Parameter[]{new Parameter("path", path)}).get("size").getAsLong();
    }

    public void createDirectory(String dir, String name, String user) throws NitrapiException {
        api.dataPost(url + "/mkdir", new Parameter[]{new Parameter("path", dir), new Parameter("name", name), new Parameter("user", user)});
    }

    public void copyFile(String source, String targetDir, String name, String user) throws NitrapiException {
        // The target is joined as targetDir + "/" + name, e.g. "/games/ark" and "Game.ini" give
        // "/games/ark/Game.ini"; a targetDir ending in "/" is sent with a double slash.
        transfer("copy", source, targetDir + "/" + name, user);
    }

    public void moveFile(String source, String targetDir, String name, String user) throws NitrapiException {
        transfer("move", source, targetDir + "/" + name, user);
    }

    /**
     * Sends exactly the request copyFile sends.
     */
    public void copyDirectory(String source, String targetDir, String name, String user) throws NitrapiException {
        transfer("copy", source, targetDir + "/" + name, user);
    }

    /** target: the directory's new full path. */
    public void moveDirectory(String source, String target, String user) throws NitrapiException {
        // Unlike the other transfers, the target goes through unchanged instead of being joined
        // from a directory and a name.
        transfer("move", source, target, user);
    }

    private void transfer(String action, String source, String target, String user) throws NitrapiException {
        // The action becomes the last path segment, so "copy" posts to url + "/copy"; each
        // transfer sends source_path, target_path and user.
        api.dataPost(url + "/" + action, new Parameter[]{new Parameter("source_path", source),
                new Parameter("target_path", target), new Parameter("user", user)});
    }

    public void deleteFile(String path) throws NitrapiException {
        api.dataDelete(url + "/delete", new Parameter[]{new Parameter("path", path)});
    }

    public void deleteDirectory(String path) throws NitrapiException {
        // Sends the same delete request as deleteFile.
        deleteFile(path);
    }

    /** Whether owners and modes can be changed (cloud servers). */
    public boolean supportsPermissions() {
        return permissions;
    }

    public void chown(String path, String user, String group) throws NitrapiException {
        // The user goes under "username" here, while mkdir, upload and the transfers use "user".
        api.dataPost(url + "/chown", new Parameter[]{new Parameter("path", path), new Parameter("username", user),
                new Parameter("group", group)});
    }

    /** mode: octal, e.g. "100644". */
    public void chmod(String path, String mode) throws NitrapiException {
        // The mode string is sent as given, under the key "chmod".
        api.dataPost(url + "/chmod", new Parameter[]{new Parameter("path", path), new Parameter("chmod", mode)});
    }
}
