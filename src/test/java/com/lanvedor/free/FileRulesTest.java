/*
 * Checks on real files in a temporary folder how RootHelper lists a kind, how FileUtils counts
 * files and bytes, what FileSpecUtils reads from images and from non-media, and that a copy in
 * another folder forms one duplicate group.
 */
package com.lanvedor.free;

import static com.lanvedor.free.TestSupport.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import com.lanvedor.free.model.BaseFile;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.model.FileType;
import com.lanvedor.free.utils.FileUtils;
import com.lanvedor.free.utils.RootHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;

/** The scanning and duplicate rules that every list and count rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FileRulesTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Test
    public void listsGoOneFolderDeepWithoutHiddenOnesWhileCountsGoAllTheWay() throws Exception {
        File root = storage.getRoot();
        // Each size is a different power of two, so any total size shows exactly which files were
        // counted.
        file(root, "a.jpg", 1, 1000);
        file(root, "Sent/b.jpg", 2, 3000);
        file(root, "Sent/Deep/c.jpg", 4, 2000);
        file(root, ".thumbs/d.jpg", 8, 1000);
        file(root, ".e.jpg", 16, 1000);
        file(root, ".NoMedia", 32, 1000);

        ArrayList<CommonFile> listed = RootHelper.getFilesList(root.getPath(), FileType.IMAGE, true, true, false);
        ArrayList<String> names = new ArrayList<>();
        for (CommonFile file : listed) {
            names.add(file.getName());
        }
        // b.jpg comes up from Sent and Deep stays a folder entry, while .thumbs and .e.jpg are
        // left out.
        assertEquals(new TreeSet<>(Arrays.asList("a.jpg", "b.jpg", "Deep")), new TreeSet<>(names));
        // The counts take a, b, c and the hidden .e.jpg but not d.jpg under .thumbs or .NoMedia: 4
        // files and 1 + 2 + 4 + 16 = 23 bytes.
        assertEquals(4, FileUtils.totalFiles(root.getPath()));
        assertEquals(1 + 2 + 4 + 16, FileUtils.totalSize(root.getPath()));
    }

    private File png(String name, int width, int height) throws Exception {
        File file = storage.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real PNG is written so that BitmapFactory can decode its bounds.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void duplicatesNeedTheSameFactsAndUnreadableValuesCountAsZero() throws Exception {
        File wide = png("wide.png", 30, 20);
        File tall = png("tall.png", 20, 30);
        BaseFile.FileInfo wideInfo = FileSpecUtils.getInfo(wide, FileType.IMAGE);
        assertEquals(new BaseFile.FileInfo(30, 20, wide.length(), FileType.GIF), wideInfo);
        // Swapping width and height breaks equality, so orientation counts.
        assertNotEquals(wideInfo, new BaseFile.FileInfo(20, 30, wide.length(), FileType.IMAGE));
        assertEquals(new BaseFile.FileInfo(20, 30, tall.length(), FileType.IMAGE), FileSpecUtils.getInfo(tall, FileType.IMAGE));

        File notVideo = file(storage.getRoot(), "clip.mp4", 50, 1000);
        // Fifty zero bytes can't be opened as video, so only the size survives; read as an image,
        // the unreadable bounds clamp to 0.
        assertEquals(new BaseFile.FileInfo(0, 0, 50, FileType.VIDEO), FileSpecUtils.getInfo(notVideo, FileType.VIDEO));
        assertEquals(new BaseFile.FileInfo(0, 0, 50, FileType.IMAGE), FileSpecUtils.getInfo(notVideo, FileType.IMAGE));

        // With only wide.png left, an empty Sent folder gives no duplicates, while a byte-for-byte
        // copy in Sent gives one group of two.
        tall.delete();
        notVideo.delete();
        File copy = storage.newFolder("Sent");
        ArrayList<CommonFile> files = RootHelper.getFilesList(storage.getRoot().getPath(), FileType.IMAGE, true, true, true);
        assertEquals(0, RootHelper.getDuplicate(files).size());
        Files.copy(wide.toPath(), new File(copy, "wide.png").toPath());
        files = RootHelper.getFilesList(storage.getRoot().getPath(), FileType.IMAGE, true, true, true);
        ArrayList<CommonFile> duplicates = RootHelper.getDuplicate(files);
        assertEquals(1, duplicates.size());
        assertEquals(2, duplicates.get(0).getCount());
    }
}
