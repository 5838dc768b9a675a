/*
 * Builds CommonFile lists from folders on disk and finds entries that repeat. getFilesList and
 * getVoiceFilesList turn directory entries into CommonFile objects, using parseFilePermission for
 * their access flags. getDuplicate then groups such a list by hashCode. getFilesList calls
 * increment once per file, and getDuplicate relies on that count.
 */
package com.lanvedor.free.utils;

import com.lanvedor.free.FileSpecUtils;
import com.lanvedor.free.model.BaseFile;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.model.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class RootHelper {

    private static final String TAG = "RootHelper";

    /**
     * This root folder path is relative to a storage root.
     */
    public static String WhatsAppRootPath="/WhatsApp";

    /**
     * The first object seen for each hashCode is kept, in insertion order, and receives one
     * increment per later repeat. Objects whose count ends above 1 are returned. For the hashes A,
     * B, A, only A's first object gains an increment and can be returned. Distinct files with
     * equal hashCode values are counted as one.
     */
    public static ArrayList<CommonFile> getDuplicate(final ArrayList<CommonFile> filesList) {
        HashMap<Integer, CommonFile> mapList = new LinkedHashMap<>();
        ArrayList<CommonFile> duplicates = new ArrayList<>();
        for (CommonFile file : filesList) {
            if (mapList.containsKey(file.hashCode())) {
                mapList.get(file.hashCode()).increment();
            } else {
                mapList.put(file.hashCode(), file);
            }
        }
        for (int hashCode : mapList.keySet()) {
            if (mapList.get(hashCode).getCount() > 1)
                duplicates.add(mapList.get(hashCode));
        }
        return duplicates;
    }

    /**
     * With doDirSize set, non-hidden subfolders are flattened into the result. The recursive call
     * clears doDirSize and showHidden, so folders found at that depth are listed as entries
     * instead of being entered. Names starting with a dot are skipped.
     */
    public static ArrayList<CommonFile> getFilesList(String path, int fileType, boolean doDirSize, boolean showHidden, boolean doDup) {
        File f = new File(path);
        ArrayList<CommonFile> files = new ArrayList<>();
        try {
            if (f.exists()) {
                for (File file : f.listFiles()) {
                    if (file.isDirectory() && !file.isHidden() && doDirSize) {
                        files.addAll(getFilesList(file.getPath(), fileType, false, false, doDup));
                        continue;
                    } else if (file.getName().startsWith(".")) {
                        continue;
                    }
                    CommonFile baseFile = new CommonFile(file.getName(), file.getPath(), parseFilePermission(file),
                            file.lastModified(), file.isDirectory(), doDup);
                    // doDup chooses between full details from FileSpecUtils and a plain size-only
                    // record.
                    if (doDup)
                        baseFile.setFileInfo(FileSpecUtils.getInfo(file, fileType));
                    else
                        baseFile.setFileInfo(new BaseFile.FileInfo(0, 0, file.length(), fileType));
                    baseFile.setFindDuplicate(doDup);
                    baseFile.increment();
                    if (!file.isHidden() || showHidden)
                        files.add(baseFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return files;
    }

    /**
     * This appends into the caller's list and returns that same list. It recurses into every
     * subfolder, hidden ones included, and records size 0 and the voice-note type.
     */
    public static ArrayList<CommonFile> getVoiceFilesList(String path, ArrayList<CommonFile> files) {
        File dir = new File(path);
        File[] list = dir.listFiles();
        // A missing or unreadable folder adds nothing.
        if (list == null) return files;
        for (File fullFile : list) {
            if (fullFile.isFile()) {
                if (!fullFile.getName().equalsIgnoreCase(".nomedia")) {
                    CommonFile baseFile = new CommonFile(fullFile.getName(), fullFile.getPath(), parseFilePermission(fullFile),
                            fullFile.lastModified(), fullFile.isDirectory(), false);
                    baseFile.setFileInfo(new BaseFile.FileInfo(0, 0, 0L, FileType.VOICE_NOTE));
                    files.add(baseFile);
                }
            } else if (fullFile.isDirectory()) {
                getVoiceFilesList(fullFile.getAbsolutePath(), files);
            }
        }
        return files;
    }

    /**
     * Each granted access adds its letter in a fixed order. For example, a readable, writable,
     * non-executable file gives "rw", and a file with no access gives "".
     */
    public static String parseFilePermission(File f) {
        String res = "";
        if (f.canRead()) res += "r";
        if (f.canWrite()) res += "w";
        if (f.canExecute()) res += "x";
        return res;
    }



}
