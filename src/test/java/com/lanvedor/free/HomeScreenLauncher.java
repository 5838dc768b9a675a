/*
 * Uses a JUnit test only as an entry point: nothing is asserted, and it fails only if no total
 * shows within TestSupport.await's limit or a file can't be written.
 */
package com.lanvedor.free;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvedor.free.ui.activity.DrawerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric on the storage folder given as -Dstorage, prints the home screen's
 * counts and sizes, and writes a screenshot to -Dscreenshot (target/home.png by default).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeScreenLauncher {

    @Test
    public void start() throws Exception {
        // The storage property is required, since new File(null) throws; the permission is granted
        // up front.
        TestSupport.useStorage(new File(System.getProperty("storage")).getAbsoluteFile(), true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // A launcher intent starts the activity as the app icon would.
        DrawerActivity activity = Robolectric.buildActivity(DrawerActivity.class, launch).setup().get();
        TextView total = activity.findViewById(R.id.tv_total);
        // the scan is done once the total shows; its animation then runs for 1.2 s
        TestSupport.await(() -> total.getText().length() > 0);
        // Two seconds of main-looper time outlast the 1.2 s animation, so the printed figures are
        // final.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The ids come in pairs of label and size, ending with the total, which is why the loop
        // steps by two.
        int[] ids = {R.id.tv_image, R.id.tv_image_size, R.id.tv_video, R.id.tv_video_size, R.id.tv_gif, R.id.tv_gif_size,
                R.id.tv_document, R.id.tv_document_size, R.id.tv_audio, R.id.tv_audio_size, R.id.tv_voice_note,
                R.id.tv_voice_note_size, R.id.tv_total, R.id.tv_total_size};
        for (int i = 0; i < ids.length; i += 2) {
            System.out.println(((TextView) activity.findViewById(ids[i])).getText() + "  "
                    + ((TextView) activity.findViewById(ids[i + 1])).getText());
        }
        View screen = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view, which follows the screen set in @Config.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The default path is relative and resolves against the working directory.
        File png = new File(System.getProperty("screenshot", "target/home.png")).getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }
}
