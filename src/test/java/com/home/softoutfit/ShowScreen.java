package com.home.softoutfit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the backend replacement, then the launcher activity; prints the texts that the
 * screen shows and saves target/screen.png. Not in the normal run: mvn -q test -Dtest=ShowScreen
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen extends JobTestBase {

    @Test
    public void show() throws Exception {
        MainActivity activity = launch(MainActivity.class);
        settle();
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName() + " (server " + server.url() + ") ===");
        System.out.print(texts(root));
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved " + png.getAbsolutePath());
    }
}
