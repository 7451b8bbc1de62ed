/*
 * Checks the bottom tabs of `MainActivity`. Each tab click shows its fragment, hides the others
 * and switches the icons between selected and unselected drawables. The back key first shows a
 * hint and returns true; a second press finishes the activity and exits the process with status 0.
 * The test catches that exit with a `SecurityManager` that turns `checkExit` into an exception.
 */
package com.alvavia.cointrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.alvavia.cointrade.activity.MainActivity;
import com.alvavia.cointrade.activity.mainpage.FirstPageFragment;
import com.alvavia.cointrade.activity.mainpage.LoanFragment;
import com.alvavia.cointrade.activity.mainpage.MeFragment;

import org.junit.Test;

import java.security.Permission;

public class MainTabsTest extends AppTestCase {

    @Test
    public void tabsSwapFragmentsAndIcons() {
        MainActivity main = start(MainActivity.class, null);
        assertShown(main, FirstPageFragment.class, R.id.iv_firstPage, R.drawable.icon_mainpage_firstpage_select);

        main.findViewById(R.id.relayout_jdPage).performClick();
        // Lets the fragment transaction run before visibility is checked.
        idle();
        assertShown(main, LoanFragment.class, R.id.iv_jdPage, R.drawable.icon_mainpage_jdpage_select);
        assertIcon(main, R.id.iv_firstPage, R.drawable.icon_mainpage_firstpage_unselect);

        main.findViewById(R.id.relayout_mePage).performClick();
        idle();
        assertShown(main, MeFragment.class, R.id.iv_mePage, R.drawable.icon_mainpage_mepage_select);
        assertIcon(main, R.id.iv_jdPage, R.drawable.icon_mainpage_jdpage_unselect);

        main.findViewById(R.id.relayout_firstPage).performClick();
        idle();
        assertShown(main, FirstPageFragment.class, R.id.iv_firstPage, R.drawable.icon_mainpage_firstpage_select);
        assertIcon(main, R.id.iv_mePage, R.drawable.icon_mainpage_mepage_unselect);
    }

    @Test
    public void backOnceHintsAndTwiceExits() {
        MainActivity main = start(MainActivity.class, null);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("再按一次退出程序", latestToast());
        // One press only hints; the screen stays open.
        assertFalse(main.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // Any permission is allowed, so that only the exit call is stopped.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns the exit into an exception carrying its status, so the test goes on and
                // can check it.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            // Reached only if the second press returns without calling exit.
            fail("the second back press within 1.5 s should exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // The earlier manager is restored even when the assertions fail, so later tests can
            // exit normally.
            System.setSecurityManager(before);
        }
        // The activity must already be finishing when exit is called.
        assertTrue(main.isFinishing());
    }

    /**
     * Every non-null fragment must be visible exactly when it is of the given class; a failure
     * names the fragment's simple class name. The tab icon is checked after that.
     */
    private static void assertShown(FragmentActivity main, Class<? extends Fragment> page, int icon, int selected) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                assertEquals(fragment.getClass().getSimpleName(), page.isInstance(fragment), !fragment.isHidden());
            }
        }
        assertIcon(main, icon, selected);
    }

    private static void assertIcon(FragmentActivity main, int icon, int drawable) {
        // The shadow records which resource id the drawable was created from, which is compared
        // with the expected drawable.
        assertEquals(drawable, shadowOf(((ImageView) main.findViewById(icon)).getDrawable()).getCreatedFromResId());
    }
}
