package com.lanvedor.free;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.lanvedor.free.utils.PreferencesManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Storage folders, the permission and waiting, shared by the tests and the launcher. */
public final class TestSupport {
    public static final String MEDIA = "WhatsApp/Media/WhatsApp ";

    private TestSupport() {
    }

    /**
     * Points external storage at root, grants the storage permission and forgets the last test's
     * preferences and Glide, whose disk cache would stay in the first test's folder.
     */
    public static void useStorage(File root, boolean granted) throws Exception {
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        if (granted) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        Field instance = PreferencesManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        for (Field glide : new Field[]{Glide.class.getDeclaredField("glide"),
                DiskLruCacheWrapper.class.getDeclaredField("wrapper")}) {
            glide.setAccessible(true);
            glide.set(null, null);
        }
    }

    /** Makes a file of the given length under root; a sparse one, so large sizes cost no disk. */
    public static File file(File root, String path, long length, long modified) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        file.setLastModified(modified);
        return file;
    }

    /** Runs the main looper, letting background threads finish, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
