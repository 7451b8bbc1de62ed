package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;

import com.alvavia.cointrade.activity.LookRecordActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.TypeContentActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import apistub.ApiServer;

public class ErrorsTest extends AppTestCase {

    @Test
    public void standInDownShowsTheDataErrorLayerAndItsRetryReloads() throws Exception {
        int port = api.port();
        api.stop();
        final TypeContentActivity page;
        try {
            page = TypeContentTest.open("闪电小贷");
            waitFor(() -> shown(page.getWindow().getDecorView(), string(R.string.get_data_error_textHint)) != null);
            assertEquals(string(R.string.requestError_SERVICE_CONNECT_FAILURE), latestToast());
        } finally {
            api = new ApiServer(Paths.get("stubs/api"), port);
        }
        ((View) shown(page.getWindow().getDecorView(), string(R.string.get_data_error_textHint)).getParent()).performClick();
        final ListView list = (ListView) page.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(null, shown(page.getWindow().getDecorView(), string(R.string.get_data_error_textHint)));
    }

    @Test
    public void loansRetryThatFailsAgainShowsTheDataErrorLayerAgain() throws Exception {
        int port = api.port();
        api.stop();
        final MainActivity main;
        final String error = string(R.string.get_data_error_textHint);
        try {
            main = start(MainActivity.class, null);
            main.findViewById(R.id.relayout_jdPage).performClick();
            waitFor(() -> shown(main.getWindow().getDecorView(), error) != null);
            ((View) shown(main.getWindow().getDecorView(), error).getParent()).performClick();
            waitFor(() -> shown(main.getWindow().getDecorView(), error) != null);
        } finally {
            api = new ApiServer(Paths.get("stubs/api"), port);
        }
        ((View) shown(main.getWindow().getDecorView(), error).getParent()).performClick();
        final ListView products = (ListView) main.findViewById(R.id.lv_jiedai);
        waitFor(() -> products.getAdapter().getCount() == 5);
        assertEquals(null, shown(main.getWindow().getDecorView(), error));
    }

    @Test
    public void noNetworkShowsTheNetworkErrorLayerAndItsRefreshReloads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final TypeContentActivity page = TypeContentTest.open("闪电小贷");
        waitFor(() -> shown(page.getWindow().getDecorView(), string(R.string.get_data_networkErrorHint)) != null);
        assertEquals(string(R.string.requestError_NETWORK_CONNECT_FAILURE), latestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        page.findViewById(R.id.btn_netWorkErrorRefresh).performClick();
        final ListView list = (ListView) page.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aNon200AnswerShowsItsMessage() {
        Consumer stale = new Consumer();
        stale.setId(1);
        stale.setToken("stale-token");
        AppApplication.consumer = stale;
        start(LookRecordActivity.class, null);
        waitFor(() -> "请先登录".equals(latestToast()));
    }
}
