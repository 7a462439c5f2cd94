/*
 * Starts StubServer, builds MainActivity under Robolectric, then calls AppHost.runServices, so the
 * printed text reflects whatever those calls have left on screen. The steps run in a fixed order:
 * the server is up before the activity exists, and the screen is read only after services have
 * run.
 */
package ru.allavia.magnetology;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * The start: runs the stand-in server and the app in its host, Robolectric, prints what the main
 * screen shows and writes a screenshot to target/main-screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer.start();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and are laid out before they are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.runServices();

        int[] ids = {R.id.Main_KpValueTextView, R.id.Main_KpDescTextView, R.id.Main_DateTextView};
        for (int id : ids) {
            // The cast throws ClassCastException if any of these ids is not a TextView.
            System.out.println(((TextView) activity.findViewById(id)).getText());
        }
        for (int i = 0; i < 3; ++i) {
            // The buttons are found by name at run time, Main_KpButton_0 to Main_KpButton_2.
            int id = activity.getResources().getIdentifier("Main_KpButton_" + i, "id", activity.getPackageName());
            // Newlines are flattened so that each button prints on one line.
            System.out.println(((TextView) activity.findViewById(id)).getText().toString().replace('\n', ' '));
        }

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. NATIVE graphics mode makes draw produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
