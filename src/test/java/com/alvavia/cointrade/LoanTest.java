/*
 * Checks filtering on the loan tab: the tag list begins with 全部分类 and the full list has five
 * products. Choosing a tag from the title panel hides the panel, renames the title and narrows the
 * list; choosing 全部分类 restores all five.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.alvavia.cointrade.activity.MainActivity;

import org.junit.Test;

import java.util.Arrays;

public class LoanTest extends AppTestCase {

    @Test
    public void choosingATagShowsOnlyItsProducts() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.relayout_jdPage).performClick();
        // Lets the tab switch finish before its lists are read.
        idle();
        final ListView tags = (ListView) main.findViewById(R.id.lv_type);
        final ListView products = (ListView) main.findViewById(R.id.lv_jiedai);
        waitFor(() -> tags.getAdapter().getCount() > 0 && products.getAdapter().getCount() > 0);
        assertEquals(Arrays.asList("全部分类", "闪电小贷", "信用贷", "大额借贷", "新口子"), rowTexts(tags, R.id.tv_type));
        assertEquals(5, products.getAdapter().getCount());

        View panel = main.findViewById(R.id.layout_typeView);
        main.findViewById(R.id.layout_selectTitle).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Index 3 is 大额借贷: 0 is 全部分类, 1 闪电小贷, 2 信用贷.
        clickRow(tags, 3);
        assertEquals(View.GONE, panel.getVisibility());
        // The panel and title change at once on the tap, before the filtered list arrives.
        assertEquals("大额借贷", text(main, R.id.tv_title));
        waitFor(() -> products.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("安居分期", "经营贷"), rowTexts(products, R.id.tv_hint01));

        main.findViewById(R.id.layout_selectTitle).performClick();
        // The panel must be opened again before row 0 can be tapped.
        clickRow(tags, 0);
        waitFor(() -> products.getAdapter().getCount() == 5);
        assertEquals("全部分类", text(main, R.id.tv_title));
    }
}
