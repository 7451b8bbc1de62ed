/*
 * Checks the loan details screen against ApiServer data: product fields, tag labels and refund
 * type names. It then checks that apply opens login until a user is saved, and opens the product
 * page after that.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.OnloanDetailsActivity;
import com.alvavia.cointrade.activity.PublicWebViewActivity;
import com.alvavia.cointrade.bean.Onloan;
import com.alvavia.cointrade.util.AppUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DetailsTest extends AppTestCase {

    /**
     * Only the id and title are set here. Waiting for the rate text to be non-empty shows that the
     * loaded details have been bound to the screen.
     */
    static OnloanDetailsActivity openDetails(int id, String title) {
        Onloan onloan = new Onloan();
        onloan.setId(id);
        onloan.setTitle(title);
        final OnloanDetailsActivity details = start(OnloanDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OnloanDetailsActivity.class).putExtra("onloan", onloan));
        waitFor(() -> text(details, R.id.tv_jkll).length() > 0);
        return details;
    }

    @Test
    public void bindsTheProductAndAppliesOnceLoggedIn() throws Exception {
        OnloanDetailsActivity details = openDetails(3, "安居分期");
        assertEquals("安居分期", text(details, R.id.tv_topTitle));
        assertEquals("0.8%/月", text(details, R.id.tv_jkll));
        assertEquals("50000—300000", text(details, R.id.tv_jefw));
        assertEquals("12-36个月", text(details, R.id.tv_jkqx));
        assertEquals("等额本息", text(details, R.id.tv_hkfs));
        assertEquals("大额借贷 信用贷 新口子", text(details, R.id.tv_td01) + " " + text(details, R.id.tv_td02) + " "
                + text(details, R.id.tv_td03));
        assertEquals(View.VISIBLE, details.findViewById(R.id.tv_td03).getVisibility());
        assertEquals(1, ((LinearLayout) details.findViewById(R.id.layout_sqtj)).getChildCount());

        details.findViewById(R.id.layout_apply).performClick();
        // Before any login, apply is expected to open LoginActivity with requestCode 200 carried
        // as an extra.
        assertEquals(200, startNext(details, LoginActivity.class).getIntent().getIntExtra("requestCode", 0));

        // Logging in through the API saves the user, so the same details screen sees a logged-in
        // user on the next click.
        loginWithStandIn("13800000006");
        details.findViewById(R.id.layout_apply).performClick();
        Intent web = startNext(details, PublicWebViewActivity.class).getIntent();
        // The page url is built from baseUrl and the product id 3.
        assertEquals(AppUtil.baseUrl + "/page/3", web.getStringExtra("url"));
        assertEquals("安居分期", web.getStringExtra("title"));
    }

    @Test
    public void oneTagShowsOneLabelAndEachRefundTypeItsName() {
        OnloanDetailsActivity details = openDetails(1, "极速贷");
        assertEquals("闪电小贷", text(details, R.id.tv_td01));
        assertEquals(View.GONE, details.findViewById(R.id.tv_td02).getVisibility());
        assertEquals("一次性还本付息", text(details, R.id.tv_hkfs));
        // A second details screen, for id 5, checks a third refund type name.
        assertEquals("分期付息到期还本", text(openDetails(5, "白领贷"), R.id.tv_hkfs));
    }
}
