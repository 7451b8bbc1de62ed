/*
 * Checks the home page: it loads the banner carousel and the product list, and each tap opens the
 * matching screen. Banner taps start a web page, the tag shortcut starts the tag page, and product
 * rows start the details with the product passed as an extra. A second test checks that the
 * carousel timer does not move the pager after the activity is destroyed.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.OnloanDetailsActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.activity.TypeContentActivity;
import com.alvavia.cointrade.bean.Onloan;
import com.alvavia.cointrade.util.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class HomeTest extends AppTestCase {

    @Test
    public void showsBannersAndProductsAndOpensWhatIsTapped() {
        MainActivity main = start(MainActivity.class, null);
        final ViewPager banners = (ViewPager) main.findViewById(R.id.vp_banner);
        final ListView products = (ListView) main.findViewById(R.id.lv_firstPage);
        // Both the banner adapter and the product rows arrive asynchronously, so both must be
        // present before checking.
        waitFor(() -> banners.getAdapter() != null && products.getAdapter().getCount() > 0);

        assertEquals(Arrays.asList("极速贷", "随借随还", "安居分期", "经营贷", "白领贷"), rowTexts(products, R.id.tv_hint01));
        // Amount ranges are checked row by row in the same order as the names above.
        assertEquals(Arrays.asList("500-5000", "1000-20000", "50000-300000", "100000-500000", "10000-100000"),
                rowTexts(products, R.id.tv_hint03));
        assertEquals(2, banners.getAdapter().getCount());
        // One indicator dot is added for each banner.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ly_vpdian)).getChildCount());
        // Four seconds of main looper time are enough for the carousel to move from item 0 to item
        // 1.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(1, banners.getCurrentItem());

        ((View) banners.getAdapter().instantiateItem(banners, 1)).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(PublicWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(AppUtil.baseUrl + "/page/3", web.getStringExtra("url"));

        main.findViewById(R.id.layout_dejd).performClick();
        // The shortcut passes its tag name as the titleName extra.
        assertEquals("大额借贷", startNext(main, TypeContentActivity.class).getIntent().getStringExtra("titleName"));

        // Row 1 is 随借随还, which must reach the details as the product with id 2.
        clickRow(products, 1);
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(OnloanDetailsActivity.class.getName(), details.getComponent().getClassName());
        Onloan onloan = (Onloan) details.getSerializableExtra("onloan");
        assertEquals(2, onloan.getId());
        // The banner image url is checked only by its suffix, since its host part comes from the
        // base url.
        assertTrue(onloan.getBannerImg().endsWith("/images/product.png"));
    }

    @Test
    public void theCarouselStopsWithTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final ViewPager banners = (ViewPager) controller.get().findViewById(R.id.vp_banner);
        waitFor(() -> banners.getAdapter() != null);
        // After destroy, the same four seconds must leave the pager on item 0.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(0, banners.getCurrentItem());
    }
}
