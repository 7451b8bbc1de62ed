/*
 * Checks the Me tab with and without a logged-in consumer. Logged out, it offers login and refuses
 * the history with a toast; logged in, it offers logout and opens the history. Logout opens the
 * login screen, resets the consumer held in memory and clears the token saved by `ConsumerDao`.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alvavia.cointrade.activity.LoginActivity;
import com.alvavia.cointrade.activity.LookRecordActivity;
import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.application.AppApplication;
import com.alvavia.cointrade.database.ConsumerDao;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MeTest extends AppTestCase {

    /**
     * Starts the main screen, switches to the Me tab, and lets that switch finish.
     */
    private static MainActivity openMe() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.relayout_mePage).performClick();
        idle();
        return main;
    }

    @Test
    public void loggedOutOffersLoginAndRefusesHistory() {
        MainActivity main = openMe();
        assertEquals("登录", text(main, R.id.tv_exit));
        main.findViewById(R.id.layout_record).performClick();
        assertEquals("请先登录", latestToast());
        main.findViewById(R.id.layout_exit).performClick();
        // When logged out, the exit row starts login.
        startNext(main, LoginActivity.class);
    }

    @Test
    public void logoutClearsTheSavedConsumer() throws Exception {
        loginWithStandIn("13800000008");
        MainActivity main = openMe();
        assertEquals("退出登录", text(main, R.id.tv_exit));
        main.findViewById(R.id.layout_record).performClick();
        // With a logged-in consumer the history opens instead of the toast.
        startNext(main, LookRecordActivity.class);

        main.findViewById(R.id.layout_exit).performClick();
        startNext(main, LoginActivity.class);
        // The consumer in memory is reset to id 0 by logout.
        assertEquals(0, AppApplication.consumer.getId());
        // The saved consumer must also lose its token, so a restart cannot log back in.
        assertNull(new ConsumerDao(RuntimeEnvironment.getApplication()).getConsumer().getToken());
    }
}
