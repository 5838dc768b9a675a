/*
 * Builds the FileInfo that duplicate detection compares for one file: the byte length in every
 * case, plus pixel bounds for images and GIFs, or width, height, duration and bitrate from
 * MediaMetadataRetriever for video and audio. Every other kind, and any media the retriever can't
 * open, gets width and height 0 with only the size filled in.
 */
package com.lanvedor.free;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.lanvedor.free.model.BaseFile;
import com.lanvedor.free.model.FileType;

import java.io.File;

/**
 * Reads the facts that duplicate detection compares. A value that can't be read counts as 0.
 */
public class FileSpecUtils {

    public static BaseFile.FileInfo getInfo(File file, int fileType) {
        long size = file.length();
        if (fileType == FileType.IMAGE || fileType == FileType.GIF) {
            // Only the bounds are decoded; an unreadable image leaves them at -1.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), options);
            // Math.max turns the -1 bounds of an unreadable image into 0, so a 50-byte file of
            // zeros read as an image gives 0 by 0.
            return new BaseFile.FileInfo(Math.max(options.outWidth, 0), Math.max(options.outHeight, 0), size, fileType);
        }
        if (fileType == FileType.VIDEO || fileType == FileType.AUDIO) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(file.getPath());
                return new BaseFile.FileInfo(
                        (int) metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                        (int) metadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), size,
                        (int) metadata(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION),
                        metadata(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE), fileType);
            } catch (RuntimeException e) {
                // A failing setDataSource or read lands here with an unchecked exception, and the
                // size is still kept so the file can be compared.
                return new BaseFile.FileInfo(0, 0, size, fileType);
            } finally {
                // The retriever is released on every path, the returns included; an error while
                // releasing is only printed, so it can't replace the result.
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new BaseFile.FileInfo(0, 0, size, fileType);
    }

    /**
     * extractMetadata gives null for a key it lacks, and Long.parseLong throws
     * NumberFormatException for null as for non-numeric text, so both read as 0.
     */
    private static long metadata(MediaMetadataRetriever retriever, int key) {
        try {
            return Long.parseLong(retriever.extractMetadata(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
