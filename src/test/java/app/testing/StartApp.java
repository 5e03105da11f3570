package app.testing;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.cylerex.dailytunes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start (README): runs the radio server and the app, from its launcher intent, until the
 * player page shows a radio, and saves what the screen shows to target/start.png. Run it with
 * {@code mvn -B test -Dtest=StartApp}; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (RadioServer server = new RadioServer()) {
            // The check looks only for a non-empty radio name, on whichever activity is on top.
            Activity top = Host.start(app, activity -> {
                TextView radio = activity.findViewById(R.id.vp_radios);
                return radio != null && radio.getText().length() > 0;
            });
            System.out.println("Started: " + top.getClass().getSimpleName() + " playing "
                    + ((TextView) top.findViewById(R.id.vp_radios)).getText());
            screenshot(top, "target/start.png");
            // Stopped inside the try, so the activities close before the server does.
            Host.stop();
        }
    }

    /** Draws the activity's window and each window above it (dialogs), centred, into a PNG. */
    static void screenshot(Activity activity, String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // Uses the decor view's size after layout. At w360dp-h640dp-xhdpi that is 720 by 1280 px.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Transparent areas come out white in the PNG instead of transparent.
        canvas.drawColor(Color.WHITE);
        // Windows are drawn in the order the window manager holds them, so a window added later is
        // drawn on top.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View window = WindowManagerGlobal.getInstance().getRootView(name);
            // Windows that are not laid out have nothing to draw.
            if (window == null || window.getWidth() == 0) continue;
            // A translucent black layer over everything drawn so far, like a dialog's dim.
            if (window != screen) canvas.drawColor(0x66000000);
            int saved = canvas.save();
            // Centres the window. For example, a 600 px wide dialog on the 720 px screen is
            // shifted 60 px to the right.
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            canvas.restoreToCount(saved);
        }
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
