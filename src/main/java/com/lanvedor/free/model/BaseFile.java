/*
 * Models a file entry with a list position, a counter and a FileInfo of media properties. FileInfo
 * equality and hashing use width, height, size, bitrate and duration but not fileType, so two
 * entries of different types with equal values match.
 */
package com.lanvedor.free.model;

public class BaseFile {
    int position;
    int count;
    BaseFile.FileInfo fileInfo;

    public int getCount() {
        return count;
    }

    public BaseFile.FileInfo getFileInfo() {
        return fileInfo;
    }

    public int getPosition() {
        return position;
    }

    /**
     * count starts at 0 and grows by one per call; nothing here lowers it.
     */
    public void increment() {
        this.count++;
    }

    public void setFileInfo(BaseFile.FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public static class FileInfo
    {
        int width;
        int height;
        long bitrate;
        long duration;
        long size;
        int fileType;

        /**
         * bitrate and duration stay 0 with this constructor.
         */
        public FileInfo(int width, int height, long size, int fileType)
        {
            this.width = width;
            this.height = height;
            this.size = size;
            this.fileType = fileType;

        }

        public FileInfo(int width, int height, long size, int duration, long bitrate, int fileType) {
            this.width = width;
            this.height = height;
            this.size = size;
            this.duration = duration;
            this.fileType = fileType;
            this.bitrate = bitrate;
        }

        @Override
        public boolean equals(Object obj) {
            // obj must be a non-null FileInfo; anything else throws on the cast or the field
            // access.
            BaseFile.FileInfo otherFileInfo = (BaseFile.FileInfo) obj;
            return (otherFileInfo.width == this.width) && (otherFileInfo.height == this.height)
                    && (otherFileInfo.size == this.size) && (otherFileInfo.bitrate == this.bitrate)
                    && (otherFileInfo.duration == this.duration);
        }

        public int getFileType() {
            return fileType;
        }

        public long getSize() {
            return size;
        }

        @Override
        public int hashCode() {
            // Mixes the same fields that equals compares: width 2, height 3, size 10 and the
            // others 0 give 370 + (5 ^ 21 = 16) = 386, then 386 ^ 13 = 399.
            return (int) ((37L * size + ((width + height) ^ 21) + bitrate + duration) ^ 13L);
        }
    }


}
