package net.ralnoren.api.services.fileserver;

import com.google.gson.annotations.SerializedName;

/** A file or directory in a file server listing. */
public class FileEntry {
    public enum Type {
        @SerializedName("dir") DIR,
        @SerializedName("file") FILE
    }

    private String name;
    private String path;
    private Type type;
    private long size;
    private String owner;
    private String group;
    private String chmod;

    /** A directory link, e.g. ".." to the parent path. */
    public FileEntry(String name, String path) {
        this.name = name;
        this.path = path;
        this.type = Type.DIR;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Type getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    /** Octal mode, e.g. "0644". */
    public String getChmod() {
        return chmod;
    }
}
