/*
 * Helpers for finding storage roots and walking folders under them. getStorageDirectories builds
 * an ordered list of roots, and callers use only entry 0. For that choice it relies on the private
 * volume lookup, the USB probes and the permission check. getSize, totalFiles and totalSize walk
 * folder trees recursively. They skip hidden subfolders and ".nomedia" markers. sortFile orders
 * CommonFile lists newest first. The single instance holds no state; it only gives access to the
 * non-static methods.
 */
package com.lanvedor.free.utils;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.lanvedor.free.model.CommonFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public final class FileUtils {

    private static FileUtils instance;
    private static final String TAG = "";
    private static final Pattern DIR_SEPARATOR = Pattern.compile("/");

    /**
     * These are media subfolder paths relative to a storage root; getSize sums the six of them.
     */
    final static String audioDirPath = "/WhatsApp/Media/WhatsApp Audio";
    final static String imagesDirPath = "/WhatsApp/Media/WhatsApp Images";
    final static String videoDirPath = "/WhatsApp/Media/WhatsApp Video";
    final static String voiceNotesDirPath = "/WhatsApp/Media/WhatsApp Voice Notes";
    final static String gifDirPath = "/WhatsApp/Media/WhatsApp Animated Gifs";
    final static String documentDirPath = "/WhatsApp/Media/WhatsApp Documents";


    private FileUtils() {
    }




    /**
     * Any exception raised by the checks, such as a security refusal, is reported as false instead
     * of being thrown.
     */
    public static boolean canListFiles(File f)
    {
        try
        {
            return f.canRead() && f.isDirectory();
        }
        catch (Exception e)
        {
        }
        return false;
    }

    /**
     * Each app-specific external folder lies inside a mounted volume, so cutting its path at
     * "/Android/data" gives the volume root. For example,
     * "/storage/1234-ABCD/Android/data/pkg/files/external" becomes "/storage/1234-ABCD". Null
     * entries stand for volumes that are not available and are skipped.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String[] getExtSdCardPathsForActivity(Context context)
    {
        List<String> paths = new ArrayList<>();
        for (File file : context.getExternalFilesDirs("external"))
        {
            if (file != null)
            {
                int index = file.getAbsolutePath().lastIndexOf("/Android/data");
                if (index < 0)
                {
                    Log.w(TAG, "Unexpected external file dir: " + file.getAbsolutePath());
                }
                else
                {
                    String path = file.getAbsolutePath().substring(0, index);
                    try
                    {
                        // This resolves symbolic links, so the same volume reached by two paths
                        // yields one string and the contains checks in getStorageDirectories can
                        // match it.
                        path = new File(path).getCanonicalPath();
                    }
                    catch (IOException e)
                    {
                        // Keep non-canonical path.
                    }
                    paths.add(path);
                }
            }
        }
        // If no volume could be derived, the caller still gets one fixed candidate path.
        if (paths.isEmpty())
        {
            paths.add("/storage/sdcard1");
        }
        return paths.toArray(new String[0]);
    }

    public static FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;
    }

    /**
     * This adds the byte totals of the six media folders under the first storage root, then
     * truncates the sum to whole megabytes. For example, 5,767,168 bytes is 5.5 MB, which is
     * returned as 5. If an exception occurs, the partial sum gathered so far is kept.
     */
    public static long getSize(Context mContext) {
        long size = 0;
        try {
            String[] paths = new String[]{audioDirPath, imagesDirPath, videoDirPath, voiceNotesDirPath, gifDirPath, documentDirPath};
            String path = FileUtils.getInstance().getStorageDirectories(mContext).get(0);
            for (int i=0; i<paths.length; i++) {
                size += totalSize(path+paths[i]);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        size = (long) ((size/1024.00)/1024.00);
        return size;
    }

    private boolean isUsbDeviceConnected(Context mContext)
    {
        UsbManager usbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        // This is true when the USB service reports at least one attached device.
        return (usbManager.getDeviceList().size() != 0);
    }


    /**
     * The list is sorted in place, newest date first, and the same object is returned. The lock on
     * the list keeps other code that synchronizes on it from seeing a half-sorted list. For dates
     * 10 and 20, the comparator returns 1 for (10, 20), so 20 comes first.
     */
    public static ArrayList<CommonFile> sortFile(ArrayList<CommonFile>arrayList) {
        synchronized (arrayList) {
            Collections.sort(arrayList, new Comparator<CommonFile>() {
                public int compare(CommonFile file1, CommonFile file2) {
                    if (file2.getDate() < file1.getDate()) {
                        return -1;
                    } else if (file2.getDate() == file1.getDate()) {
                        return 0;
                    }
                    return 1;
                }
            });
            return arrayList;
        }
    }

    /**
     * Hidden subfolders are not entered, but hidden regular files are still counted; only
     * ".nomedia" files are excluded.
     */
    public static long totalFiles(String path) {
        long size = 0;

        File[] files = new File(path).listFiles();
        // A missing or unreadable folder has no list and counts nothing.
        if (files == null) return size;
        for (File file : files) {
            if (file.isDirectory() && !file.isHidden()) {
                size += totalFiles(file.getAbsolutePath());
            } else if (file.isFile() && !file.getName().equalsIgnoreCase(".nomedia"))
                size++;
        }

        return size;
    }

    /**
     * This works the same way as totalFiles but adds file lengths in bytes instead of counting
     * files.
     */
    public static long totalSize(String path) {
        long size = 0;
        File[] files = new File(path).listFiles();
        // A missing or unreadable folder has no list and adds nothing.
        if (files == null) return size;
        for (File file : files) {
            if (file.isDirectory() && !file.isHidden()) {
                size += totalSize(file.getAbsolutePath());
            } else if (file.isFile() && !file.getName().equalsIgnoreCase(".nomedia"))
                size += file.length();
        }

        return size;
    }


    //check storage permission
    public boolean checkStoragePermission(Context mContext) {
        // Only WRITE_EXTERNAL_STORAGE is checked.
        return ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * If the media folder exists under primary storage, that root is the only entry. Otherwise
     * candidates are collected from environment variables, derived volume paths and USB probes, in
     * that order. Entry 0 is the one that getSize and DocumentLoadFileTask use.
     */
    public ArrayList<String> getStorageDirectories(Context mContext) {


        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File whatsAppMediaDir = new File(root + "/WhatsApp/Media/");
        ArrayList<String> results;
        if (whatsAppMediaDir.exists()) {
            results = new ArrayList<>();
            results.add(root);
        } else {
            results = new ArrayList<>();
            final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
            final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");
            final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
            // Without an emulated storage target, EXTERNAL_STORAGE is used, or "/storage/sdcard0"
            // if that variable is also unset.
            if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
                if (TextUtils.isEmpty(rawExternalStorage))
                    results.add("/storage/sdcard0");
                else
                    results.add(rawExternalStorage);
            } else {
                String rawUserId;
                // From Jelly Bean MR1 on, the user id is taken from the last segment of the
                // primary storage path when that segment is numeric. For example,
                // "/storage/emulated/0" gives "0", which produces target + "/0".
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    rawUserId = "";
                } else {
                    final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                    final String[] folders = DIR_SEPARATOR.split(path);
                    final String lastFolder = folders[folders.length - 1];
                    boolean isDigit = false;
                    try {
                        Integer.valueOf(lastFolder);
                        isDigit = true;
                    } catch (NumberFormatException ignored) {
                    }
                    rawUserId = isDigit ? lastFolder : "";
                }
                if (TextUtils.isEmpty(rawUserId)) {
                    results.add(rawEmulatedStorageTarget);
                } else {
                    results.add(rawEmulatedStorageTarget + File.separator + rawUserId);
                }
            }

            if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
                // SECONDARY_STORAGE may list several roots joined by the path separator; each one
                // becomes its own entry.
                final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
                Collections.addAll(results, rawSecondaryStorages);
            }
            // On Marshmallow or later, with the permission granted, everything gathered so far is
            // dropped. The list is then rebuilt only from the steps below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkStoragePermission(mContext))
                results.clear();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                final String[] extSdPaths = getExtSdCardPathsForActivity(mContext);
                for (String file : extSdPaths) {
                    File f = new File(file);
                    // Each derived volume is added once, and only if it is a readable directory.
                    if (!(results.contains(file)) && canListFiles(f))
                        results.add(file);
                }
            }
                File usb = getUsbDrive();
                // A USB drive path is added only when it is not already in the list.
                if (usb != null && !(results.contains(usb.getPath())))
                    results.add(usb.getPath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && isUsbDeviceConnected(mContext)) {
                // This literal entry is added whenever a USB device is attached; unlike the other
                // entries, it is not checked as a file.
                results.add("otg:/");
            }
        }

        return results;
    }


    /**
     * Gets the USB Drive path, if available
     *
     * @return USB drive path, or null if not found
     */
    public File getUsbDrive() {
        File parent = new File("/storage");
        try {
            // If /storage cannot be listed, listFiles returns null and the loop throws. The catch
            // then falls through to the two fixed mount points. An entry must be traversable
            // (canExecute) to count.
            for (File f : parent.listFiles()) {
                if (f.exists() && f.getName().toLowerCase().contains("usb") && f.canExecute()) {
                      return f;             //  /storage/usb_Drive
                }
            }
        } catch (Exception e) {
        }
        parent = new File("/mnt/sdcard/usbStorage");
        if (parent.exists() && parent.canExecute()) {
            return parent;
        }
        parent = new File("/mnt/sdcard/usb_storage");
        if (parent.exists() && parent.canExecute())
            return parent;

        return null;
    }
}
