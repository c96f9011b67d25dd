/*
 * Starts the home screen against the backend, waits for the storefront to show, prints the visible
 * text of the whole window, and renders the window into a 411 by 820 pixel PNG.
 */
package io.valralor.android.dev;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import io.valralor.android.mwDev.R;

/**
 * The README's start command: App and ActMain on the backend stand-in; prints the home screen's
 * text and writes target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h820dp-mdpi")
public class StartProgram extends Backed {
    @Test
    public void start() throws Exception {
        ActMain main = Robolectric.buildActivity(ActMain.class).setup().get();
        waitFor(() -> visibleText(main.findViewById(R.id.container)).contains("TopSpeed"));
        View screen = main.getWindow().getDecorView();
        System.out.println("----- home screen -----\n" + visibleText(screen) + "-----------------------");
        // At mdpi one dp is one pixel, so an exact 411 by 820 pixel measure matches the configured
        // screen, and the bitmap below has the same size.
        screen.measure(View.MeasureSpec.makeMeasureSpec(411, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(820, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 411, 820);
        Bitmap bitmap = Bitmap.createBitmap(411, 820, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, otherwise FileOutputStream throws and the test
        // fails.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/home.png");
    }
}
