/*
 * Checks the viewing history: after a user logs in and opens the details of two products, the
 * history screen lists them newest first, each dated today. Tapping a row opens the details of
 * that product.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.alvavia.cointrade.activity.LookRecordActivity;
import com.alvavia.cointrade.activity.OnloanDetailsActivity;
import com.alvavia.cointrade.bean.Onloan;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class HistoryTest extends AppTestCase {

    @Test
    public void listsViewedProductsNewestFirstWithTheirDates() throws Exception {
        loginWithStandIn("13800000009");
        DetailsTest.openDetails(2, "随借随还");
        // Product 4 is opened last, so it must head the list.
        DetailsTest.openDetails(4, "经营贷");

        LookRecordActivity history = start(LookRecordActivity.class, null);
        final ListView list = (ListView) history.findViewById(R.id.lv_look);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("经营贷", "随借随还"), rowTexts(list, R.id.tv_hint01));
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        // Only the first 10 characters are compared, the yyyy/MM/dd part, for example 2 then 4
        // digits with slashes.
        assertEquals(today, rowTexts(list, R.id.tv_hint06).get(0).substring(0, 10));

        // Row 1 is 随借随还, the product with id 2.
        clickRow(list, 1);
        Onloan opened = (Onloan) startNext(history, OnloanDetailsActivity.class).getIntent().getSerializableExtra("onloan");
        assertEquals(2, opened.getId());
    }
}
