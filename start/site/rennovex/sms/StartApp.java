/*
 * Runs the app once on the JVM under Robolectric as a phone's launcher would start it. The link
 * system property picks the intent, and the default network is marked as having validated
 * internet. MainActivity is then built through its full setup, and the main looper is drained.
 * After that it walks the decor view tree to print every visible text and reads back the URL the
 * activity's web view last loaded. Last, it draws the decor view into a bitmap and saves it as a
 * PNG. DeviceKeyStore.install runs first, before any intent or activity exists.
 */
package site.rennovex.sms;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import keystore.DeviceKeyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches MainActivity in Robolectric as Android's launcher does, prints
 * the texts on screen and the URL the web view loaded, and writes target/screen.png.
 * Run: mvn -q test -Dtest=StartApp [-Dlink=/deep/path or -Dlink=https://school-portal.example/...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        DeviceKeyStore.install();
        String link = System.getProperty("link", "");
        // An empty link keeps the plain launcher intent, and a value containing :// becomes a VIEW
        // intent on that URI. Any other value, for example /deep/path, keeps the launcher intent
        // and is passed in the extra_deep_link_path extra added below.
        Intent intent = link.contains("://") ? new Intent(Intent.ACTION_VIEW, Uri.parse(link))
                : new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (!link.isEmpty() && !link.contains("://")) {
            intent.putExtra("extra_deep_link_path", link);
        }
        // Sets the component explicitly, so the intent resolves to MainActivity whatever its
        // action or data.
        intent.setClassName("site.rennovex.sms", MainActivity.class.getName());
        // A connected device: the default network has validated internet.
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
        // setup() drives create, start, post-create, resume and visible, so the activity is fully
        // on screen before its views are read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the tasks posted to the main looper during setup, so the views and the web view's
        // load reflect them before anything is printed.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // getLastLoadedUrl gives null if the web view was never asked to load anything.
        System.out.println("Web view loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        // Sized to the laid-out decor view. Under the w411dp-h891dp-xhdpi qualifier (density 2)
        // the screen is 822 by 1782 pixels, the size a full-screen decor view takes.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The relative path resolves against the working directory, and FileOutputStream throws if
        // the target folder does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png");
    }

    /**
     * Depth-first walk in child order. A view that is INVISIBLE or GONE is skipped along with its
     * whole subtree, and buttons and edit fields print too because they are TextViews.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println("Screen text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
