/*
 * Defines integer file-category codes; the labels array, indexed by code, covers only codes zero
 * through five.
 */
package com.lanvedor.free.model;

public interface FileType {

    int IMAGE = 1;
    int VIDEO = 2;
    int AUDIO = 4;
    int VOICE_NOTE = 5;
    int DOCUMENT = 0;
    int GIF = 3;
    int WALLPAPER = 6;
    int PROFILE_PHOTO = 7;

    String[] string = {
            "Documents", "Images", "Video", "Gif", "Audio", "Voice Note"};
}
