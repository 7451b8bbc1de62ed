/*
 * Starts the launcher with external storage mounted and checks that it copies the logo asset byte
 * for byte into the app's image folder. It then checks that the main screen starts exactly when 2
 * s have passed, and that the home page loads its banners and products.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.alvavia.cointrade.activity.LogoActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.application.AppApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** The start: the launcher copies the logo, opens the main page after 2 s, and the home page loads. */
public class StartTest extends AppTestCase {

    @Test
    public void launcherCopiesLogoThenOpensHomePage() throws Exception {
        // Storage is marked mounted before the activity is built, since the logo copy happens
        // during setup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LogoActivity logo = Robolectric.buildActivity(LogoActivity.class).setup().get();

        File copied = new File(AppApplication.imagePath + "logo.png");
        try (InputStream asset = RuntimeEnvironment.getApplication().getAssets().open("logo.png")) {
            // The copy must match the asset byte for byte.
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copied.toPath()));
        }
        ShadowLooper.idleMainLooper(1900, TimeUnit.MILLISECONDS);
        // At 1900 ms nothing has been started yet.
        assertNull(shadowOf(logo).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // At 1900 + 100 = 2000 ms the launcher has started the main screen and finished itself.
        assertTrue(logo.isFinishing());
        MainActivity main = startNext(logo, MainActivity.class);

        final ViewPager banners = (ViewPager) main.findViewById(R.id.vp_banner);
        final ListView products = (ListView) main.findViewById(R.id.lv_firstPage);
        waitFor(() -> banners.getAdapter() != null && products.getAdapter().getCount() > 0);
        // Prints what the home page loaded; nothing is asserted here.
        System.out.println("Home page: " + banners.getAdapter().getCount() + " banners; products: "
                + rowTexts(products, R.id.tv_hint01));
    }
}
