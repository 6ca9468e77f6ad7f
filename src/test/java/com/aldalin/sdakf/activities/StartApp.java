package com.aldalin.sdakf.activities;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app on Robolectric, the Android host here: ShareActivity with the extras title, key,
 * tab, path and type taken from -D properties, then writes the screen to target/screen.png.
 * Run by `mvn test -Dtest=StartApp ...`; the plain test run leaves it out. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Intent intent = new Intent();
        for (String extra : new String[] {"title", "key", "tab", "path", "type"}) {
            intent.putExtra(extra, System.getProperty(extra, ""));
        }
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && activity.img.getDrawable() == null && activity.imgGif.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
