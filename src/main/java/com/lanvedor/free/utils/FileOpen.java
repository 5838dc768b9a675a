/*
 * Starts other apps on local files through file: URIs: a viewer picked by the MIME type of one
 * file's extension, or a chooser that shares several at once.
 */
package com.lanvedor.free.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.lanvedor.free.model.CommonFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands files to other apps: one to view, or several to share.
 */
public class FileOpen {

    public static void openFile(Context context, File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1 and the whole name is used; a.JPG becomes jpg, which
        // maps to image/jpeg.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        context.startActivity(intent);
    }

    public static void openShareIntent(Context context, ArrayList<CommonFile> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (CommonFile file : files) {
            uris.add(Uri.fromFile(new File(file.getPath())));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        context.startActivity(Intent.createChooser(intent, null));
    }
}
