/*
 * Walks the app's start path under Robolectric and saves a PNG of each screen it passes. It starts
 * WelcomeActivity twice, then builds MainActivity from the intent the second instance started and
 * clicks through its five footer tabs. Each shot first lets the main looper run twice, then lays
 * the window out at a fixed 720 by 1280 pixels, draws it into a bitmap and writes it under
 * target/screens. The numeric prefixes of the names keep the files sorted in visiting order.
 */
package com.drataren.djdb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: runs the app as its users do, from the launcher activity, against the
 * backend replacement, and writes a screenshot of each screen it passes to target/screens/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void run() throws Exception {
        Activity guide = start(WelcomeActivity.class, new Intent());
        shot(guide, "1-welcome-guide");
        // Only this second instance is polled for a started activity below.
        final Activity splash = start(WelcomeActivity.class, new Intent());
        shot(splash, "2-welcome-splash");
        // peek leaves the intent queued, so nextStarted can still take it on the next line.
        waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = nextStarted(splash);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        int[] footers = {R.id.footer_rbtn_home, R.id.footer_rbtn_products, R.id.footer_rbtn_newopen,
                R.id.footer_rbtn_shopcar, R.id.footer_rbtn_me};
        // Clicks the tabs in order and shoots each; the file names end in the tab index, 0 for
        // home through 4 for me.
        for (int i = 0; i < footers.length; i++) {
            main.findViewById(footers[i]).performClick();
            shot(main, "3-main-tab" + i);
        }
    }

    /** Writes the screen once its first draw has started its requests and they are answered. */
    private void shot(Activity activity, String name) throws Exception {
        // Two settle rounds, about 1.6 seconds of real time in all, give requests started during
        // the first round time to be answered too.
        settle();
        settle();
        View root = activity.getWindow().getDecorView();
        // Measured exactly at 720 by 1280, so every shot has the same size whatever screen
        // qualifiers the test runs with.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // Needed on the first run; its result is ignored since the directory may already exist.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
