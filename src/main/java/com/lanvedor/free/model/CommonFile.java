/*
 * Extends BaseFile with a name, path, permission string, date and directory flag, and switches
 * identity on isFindDuplicate. When the flag is set, two entries match by their FileInfo values;
 * otherwise they match by path, ignoring case. The flag starts false, and only setFindDuplicate
 * changes it.
 */
package com.lanvedor.free.model;

import java.util.Locale;

public class CommonFile extends BaseFile {
    private static final String TAG = "CommonFile";
    String name;

    public long getDate() {
        return date;
    }
    boolean isFindDuplicate;

    long date;
    boolean isDirectory;
    String path;
    String permisson;

    public CommonFile(String name, String path, String permisson, long date, boolean isDirectory, boolean isFindDuplicate) {
        this.name = name;
        this.date = date;
        this.isDirectory = isDirectory;
        this.path = path;
        this.permisson = permisson;

    }

    /**
     * obj must be a CommonFile; in duplicate mode both FileInfo objects must be set, and the mode
     * of this object decides which comparison runs.
     */
    @Override
    public boolean equals(Object obj) {
        if (isFindDuplicate) {
            CommonFile otherCommonFile = (CommonFile) obj;
            return otherCommonFile.getFileInfo().equals(getFileInfo());
        } else {
            CommonFile otherCommonFile = (CommonFile) obj;
            return this.path.equalsIgnoreCase(otherCommonFile.getPath());
        }
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getPermisson() {
        return permisson;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        // Follows the same mode as equals, so changing the flag while the object sits in a
        // hash-based collection changes its hash.
        if (isFindDuplicate) {
            hash = getFileInfo().hashCode();
        } else {
            // Lower case, as equals ignores case.
            hash = path.toLowerCase(Locale.ROOT).hashCode();
        }
        return hash;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setFindDuplicate(boolean findDuplicate) {
        isFindDuplicate = findDuplicate;
    }

    @Override
    public String toString() {
        // Leaves out the FileInfo and the duplicate flag.
        return "CommonFile{" +
                "date=" + date +
                ", isDirectory=" + isDirectory +
                ", permisson='" + permisson + '\'' +
                ", name='" + name + '\'' +
                ", path='" + path + '\'' +
                "count " + count +
                '}';
    }
}
