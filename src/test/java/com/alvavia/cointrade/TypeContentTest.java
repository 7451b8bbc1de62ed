/*
 * Checks the tag page, which lists the products of the tag passed as titleName. A tag with no
 * products shows the empty layer. `open` is shared with other tests that need this page.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alvavia.cointrade.activity.TypeContentActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class TypeContentTest extends AppTestCase {

    /**
     * Starts the page with the tag name as the titleName extra.
     */
    static TypeContentActivity open(String titleName) {
        return start(TypeContentActivity.class, new Intent(RuntimeEnvironment.getApplication(), TypeContentActivity.class)
                .putExtra("titleName", titleName));
    }

    @Test
    public void listsTheProductsOfItsTag() {
        TypeContentActivity page = open("闪电小贷");
        final ListView list = (ListView) page.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("闪电小贷", text(page, R.id.tv_topTitle));
        // For 闪电小贷 the two products are 极速贷 and 随借随还, in that order.
        assertEquals(Arrays.asList("极速贷", "随借随还"), rowTexts(list, R.id.tv_hint01));
    }

    @Test
    public void aTagWithoutProductsShowsTheEmptyLayer() {
        // A tag name with no products must bring up the no-data layer.
        final TypeContentActivity page = open("无此分类");
        final String noData = string(R.string.get_data_noData);
        waitFor(() -> shown(page.getWindow().getDecorView(), noData) != null);
    }
}
