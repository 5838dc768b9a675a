/*
 * Checks the home screen's per-kind counts, per-kind sizes and totals against a small media tree
 * laid out in a temporary folder. The text helper reads a TextView by id, and the test waits for
 * the total to appear before reading the rest.
 */
package com.lanvedor.free.ui.activity;

import static com.lanvedor.free.TestSupport.MEDIA;
import static com.lanvedor.free.TestSupport.file;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.lanvedor.free.R;
import com.lanvedor.free.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawerActivityTest {
    /**
     * One mebibyte, so 3 * MB shows as "3.00 MB".
     */
    private static final long MB = 1024 * 1024;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private String text(DrawerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeScreenShowsEachKindsCountAndSizeAndTheTotal() throws Exception {
        File root = storage.getRoot();
        file(root, MEDIA + "Images/a.jpg", MB, 1000);
        // Sent sits inside Images and its file counts too: Images (2) at 1 + 2 = 3.00 MB.
        file(root, MEDIA + "Images/Sent/b.jpg", 2 * MB, 2000);
        file(root, MEDIA + "Video/v.mp4", 3 * MB, 3000);
        file(root, MEDIA + "Documents/d.pdf", MB / 2, 4000);
        // A .nomedia file is not expected to count, leaving Voice Note (1).
        file(root, MEDIA + "Voice Notes/.nomedia", 0, 5000);
        file(root, MEDIA + "Voice Notes/2019/n.opus", MB, 5000);
        TestSupport.useStorage(root, true);

        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        // The total text appearing is the first sign of loading; two more seconds of main-looper
        // time let any later updates land.
        TestSupport.await(() -> text(activity, R.id.tv_total).length() > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("Images (2)", text(activity, R.id.tv_image));
        assertEquals("3.00 MB", text(activity, R.id.tv_image_size));
        assertEquals("Videos (1)", text(activity, R.id.tv_video));
        assertEquals("3.00 MB", text(activity, R.id.tv_video_size));
        assertEquals("Gif (0)", text(activity, R.id.tv_gif));
        assertEquals("Document (1)", text(activity, R.id.tv_document));
        assertEquals("0.50 MB", text(activity, R.id.tv_document_size));
        assertEquals("Voice Note (1)", text(activity, R.id.tv_voice_note));
        // The total is 2 + 1 + 0 + 1 + 1 = 5 files and 3 + 3 + 0.5 + 1 = 7.50 MB, with the voice
        // note included.
        assertEquals("Total (5)", text(activity, R.id.tv_total));
        assertEquals("7.50 MB", text(activity, R.id.tv_total_size));
    }
}
