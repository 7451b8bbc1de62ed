/*
 * Checks how the screens react when data cannot be loaded: the shared api server is stopped, a
 * private local server returns chosen answers, or the active network is removed. Tests that stop
 * `api` keep its port and build a new `ApiServer` on that port in a `finally` block, so later
 * steps and later tests find a server again. `answering` points `AppUtil.baseUrl` at its own
 * server, which each caller stops in `finally`. Each case checks which layer appears (data error,
 * network error or empty), which toast is shown, and that a retry or refresh reloads the rows once
 * the server or network is back.
 */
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
import com.alvavia.cointrade.util.AppUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import apistub.ApiServer;

public class ErrorsTest extends AppTestCase {

    @Test
    public void standInDownShowsTheDataErrorLayerAndItsRetryReloads() throws Exception {
        // The port is kept so that the server rebuilt in `finally` listens on the same port, and
        // the retry below reaches a server again.
        int port = api.port();
        api.stop();
        final TypeContentActivity page;
        try {
            page = TypeContentTest.open("闪电小贷");
            // The data error layer is found by its hint text in the decor view, and the toast must
            // be the connect-failure string.
            waitFor(() -> shown(page.getWindow().getDecorView(), string(R.string.get_data_error_textHint)) != null);
            assertEquals(string(R.string.requestError_SERVICE_CONNECT_FAILURE), latestToast());
        } finally {
            // Rebuilt in `finally` so that a failed wait above still leaves a running `api` for
            // the rest of this test and for later tests.
            api = new ApiServer(Paths.get("stubs/api"), port);
        }
        ((View) shown(page.getWindow().getDecorView(), string(R.string.get_data_error_textHint)).getParent()).performClick();
        final ListView list = (ListView) page.findViewById(R.id.listview);
        // Two rows is what the tag 闪电小贷 lists (see `TypeContentTest`), so the retry reloaded the
        // page.
        waitFor(() -> list.getAdapter().getCount() == 2);
        // After the reload the hint is no longer shown.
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
            // The layer must reappear after the failed retry, not stay gone.
            waitFor(() -> shown(main.getWindow().getDecorView(), error) != null);
        } finally {
            api = new ApiServer(Paths.get("stubs/api"), port);
        }
        ((View) shown(main.getWindow().getDecorView(), error).getParent()).performClick();
        final ListView products = (ListView) main.findViewById(R.id.lv_jiedai);
        // Five is the full product list of the loan tab, so this retry succeeded.
        waitFor(() -> products.getAdapter().getCount() == 5);
        assertEquals(null, shown(main.getWindow().getDecorView(), error));
    }

    @Test
    public void aNon200ProductListShowsTheDataErrorLayer() throws Exception {
        // The server answers HTTP 200, but the JSON status is 500, so the app must refuse the
        // answer by its body and toast its msg.
        HttpServer busy = answering(Collections.singletonMap("/api/User/productList", "{\"status\":500,\"msg\":\"服务繁忙\",\"data\":null}"));
        final String error = string(R.string.get_data_error_textHint);
        try {
            final TypeContentActivity page = TypeContentTest.open("闪电小贷");
            waitFor(() -> shown(page.getWindow().getDecorView(), error) != null);
            assertEquals("服务繁忙", latestToast());
            // The same answer on the loan tab must also bring up its error layer; paths not in the
            // map get HTTP 500 after the delay.
            final MainActivity main = start(MainActivity.class, null);
            main.findViewById(R.id.relayout_jdPage).performClick();
            waitFor(() -> shown(main.getWindow().getDecorView(), error) != null);
        } finally {
            busy.stop(0);
        }
    }

    @Test
    public void aFailedTagListLeavesTheProductsShown() throws Exception {
        // Only adverts and products are answered, so the tag list request falls through to the
        // delayed HTTP 500.
        Map<String, String> answers = new HashMap<>();
        answers.put("/api/User/advertList", post("/api/User/advertList", ""));
        answers.put("/api/User/productList", post("/api/User/productList", "psize=1000"));
        HttpServer tagsDown = answering(answers);
        try {
            final MainActivity main = start(MainActivity.class, null);
            main.findViewById(R.id.relayout_jdPage).performClick();
            idle();
            final ListView products = (ListView) main.findViewById(R.id.lv_jiedai);
            // Both conditions are required together: all five products are listed, and the tag
            // failure arrives later as the OTHER_ERROR toast.
            waitFor(() -> products.getAdapter().getCount() == 5 && string(R.string.requestError_OTHER_ERROR).equals(latestToast()));
            idle();
            // A failed tag list must not cover products that already loaded with the data error
            // layer.
            assertEquals(null, shown(main.getWindow().getDecorView(), string(R.string.get_data_error_textHint)));
        } finally {
            tagsDown.stop(0);
        }
    }

    /**
     * A server of the test's own, here as the app's base url: each given path answers its JSON at once, any other
     * HTTP 500 half a second later, so that its failure comes last.
     */
    private static HttpServer answering(final Map<String, String> answers) throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the base url.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A cached pool runs each exchange on its own thread, so one unknown path sleeping does
        // not hold up the immediate answers.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String json = answers.get(exchange.getRequestURI().getPath());
            if (json == null) {
                try {
                    // Only unmatched paths sleep, so a failing request answers after every matched
                    // one.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
            }
            byte[] body = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
            // A length of -1 sends no body with the 500, while a known path gets 200 with the
            // exact UTF-8 byte count.
            exchange.sendResponseHeaders(json == null ? 500 : 200, json == null ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Every app request made after this goes to this server, not to `api`.
        AppUtil.baseUrl = "http://localhost:" + server.getAddress().getPort();
        return server;
    }

    @Test
    public void noNetworkShowsTheNetworkErrorLayerAndItsRefreshReloads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so that it can be restored before the refresh below.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the page should fail before any request, with the network error
        // layer and its toast.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final TypeContentActivity page = TypeContentTest.open("闪电小贷");
        waitFor(() -> shown(page.getWindow().getDecorView(), string(R.string.get_data_networkErrorHint)) != null);
        assertEquals(string(R.string.requestError_NETWORK_CONNECT_FAILURE), latestToast());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The refresh button of the network error layer reloads the page once the network is back.
        page.findViewById(R.id.btn_netWorkErrorRefresh).performClick();
        final ListView list = (ListView) page.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aNon200AnswerShowsItsMessage() {
        // A consumer with id 1 and a token the server rejects, so the history request gets a
        // non-200 answer.
        Consumer stale = new Consumer();
        stale.setId(1);
        stale.setToken("stale-token");
        AppApplication.consumer = stale;
        start(LookRecordActivity.class, null);
        // The toast must be the answer's message, 请先登录.
        waitFor(() -> "请先登录".equals(latestToast()));
    }
}
