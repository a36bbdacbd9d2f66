package com.vallenix.artist;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.vallenix.artist.activities.MainActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): the app started on Robolectric as a phone's launcher starts
 * it, against the server stand-ins. It prints the texts on the main screen and saves it as
 * target/start-screen.png.
 * Not a test: surefire runs it only when asked for by name.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // A fresh state before launch, as in the tests.
        Host.newProcess();
        MainActivity main = Host.launch();
        View screen = main.getWindow().getDecorView();
        // Three seconds for the lists and images to load before the screen is read.
        Host.run(3000);
        System.out.println("Screen: " + Host.texts(screen));
        save(screen, "target/start-screen.png");
    }

    private static void save(View view, String file) throws Exception {
        // Runs after launch because the view is 0x0 before layout and createBitmap throws for that
        // size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
