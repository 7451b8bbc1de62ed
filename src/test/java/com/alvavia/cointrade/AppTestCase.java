/*
 * Base class for Robolectric tests that drive the app against an ApiServer kept in a static field,
 * so it is started only once. Before each test it points AppUtil.baseUrl at that server, so the
 * app's HttpRequest calls reach it. Requests run on real threads and answer through the main
 * looper, so waitFor alternates idling the looper with short sleeps. Other helpers start
 * activities, follow started intents, read texts and toasts, and log in by calling the API
 * directly.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.bean.Consumer;
import com.alvavia.cointrade.database.ConsumerDao;
import com.alvavia.cointrade.util.AppUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;

/** Runs the app under Robolectric against the API stand-in (stubs/api), started once on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static ApiServer api;

    @Before
    public void pointAppAtStandIn() throws Exception {
        if (api == null) {
            // Port 0 lets the server choose a free port, which is read back through port().
            api = new ApiServer(Paths.get("stubs/api"), 0);
        }
        // Reset before every test, because the app reads this static field for each request.
        AppUtil.baseUrl = "http://localhost:" + api.port();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper and the request threads run until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten-second limit. Each pass idles the main looper, checks the condition, then sleeps 20
        // ms so request threads can finish and post their results.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T start(Class<T> activity, Intent intent) {
        // setup takes the activity through creation to a resumed, visible state.
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Starts the activity that the given one started last, as the system would. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> expected) {
        // Takes the intent off the shadow's record of started activities, so the same launch is
        // not returned again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Clicks the row view of an adapter's item, where its adapter puts the click listener. */
    protected static void clickRow(ListView list, int position) {
        // getView with a null convertView builds a fresh row, so the click reaches the listener
        // the adapter sets on that new row.
        list.getAdapter().getView(position, null, list).findViewById(R.id.layout_main).performClick();
    }

    protected static List<String> rowTexts(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Uses the same fresh-row approach to collect one text per adapter item, including
            // items that are off screen.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The view on screen under root that shows this text, or null: how a layer is seen. */
    protected static View shown(View root, String text) {
        // isShown is true only when the view and all its ancestors are visible, so text inside a
        // GONE layer is not matched.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // Searches depth first, so the first match in child order wins.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = shown(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Logs in with the stand-in as the login screen does, and keeps the consumer as it does. */
    protected static Consumer loginWithStandIn(String phone) throws Exception {
        // Asks for a code first, then logs in with the code the server reports for that phone.
        post("/api/User/sendSms", "user_name=" + phone);
        JSONObject data = new JSONObject(post("/api/User/userLogin", "user_name=" + phone + "&code=" + api.smsCode(phone)))
                .getJSONObject("data");
        Consumer consumer = new Consumer();
        consumer.setToken(data.getString("token"));
        consumer.setId(data.getInt("user_id"));
        // Fills both the static field and the database row, and AppApplication reads the database
        // at start.
        AppApplication.consumer = consumer;
        new ConsumerDao(RuntimeEnvironment.getApplication()).saveConsumer(consumer);
        return consumer;
    }

    protected static String post(String path, String form) throws Exception {
        // A direct POST outside HttpRequest, so it runs on the test thread and needs no looper
        // idling. A status of 400 or more makes getInputStream throw.
        HttpURLConnection connection = (HttpURLConnection) new URL(AppUtil.baseUrl + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
