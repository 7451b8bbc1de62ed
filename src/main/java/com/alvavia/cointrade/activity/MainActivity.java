/*
 * Hosts the three bottom-tab pages in one container and exits the app on a double back press.
 * showPage switches tabs within a single fragment transaction: it swaps the tab icons, hides every
 * fragment created so far, then adds the chosen fragment on first use or shows it again. Each page
 * is therefore built once and keeps its state while hidden. currentPage is the shared state that
 * blocks reselecting the same tab and tells updateTabIcon which icon to reset.
 */
package com.alvavia.cointrade.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.alvavia.cointrade.R;
import com.alvavia.cointrade.activity.mainpage.FirstPageFragment;
import com.alvavia.cointrade.activity.mainpage.LoanFragment;
import com.alvavia.cointrade.activity.mainpage.MeFragment;
import com.alvavia.cointrade.util.ToastUtil;

/**主页面*/
public class MainActivity extends BaseFragmentActivity  {
    private final int firstPageId = 1001;// 首页
    private final int loanPageId = 1002;// 借贷广场
    private final int mePageId = 1003;// 个人中心

    /**
     * Starts at a value that matches no page id. The first showPage call is therefore not skipped,
     * and the reset of the old icon falls to the default branch.
     */
    private int currentPage = -100;// 当前显示的页面
    private FirstPageFragment firstPageFragment;
    private LoanFragment loanFragment;
    private MeFragment meFragment;
    private FragmentManager fragmentManager;
    private long lastBackPressTime = 0;// 最后一次返回键的时间，用于实现两次返回退出程序
    @Override
    public void setupActivity(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        // The manager is fetched before showPage runs, since showPage begins a transaction on it.
        fragmentManager = obtainFragmentManager();
        showPage(firstPageId);
    }

    /**
     * Maps each tab layout's id to its page id; any other id is ignored.
     */
    public void onClick_Event(View view) {
        switch (view.getId()) {

        case R.id.relayout_firstPage:// 首页
            showPage(firstPageId);
            break;

        case R.id.relayout_jdPage:// 借贷广场
            showPage(loanPageId);
            break;

        case R.id.relayout_mePage:// 个人中心
            showPage(mePageId);
            break;


        default:
            break;
		}
	}

	/** 显示对应的页面 */
	private void showPage(int pageID) {
		if (pageID == currentPage) {
			return;
		}
		updateTabIcon(currentPage, false);
		updateTabIcon(pageID, true);
		currentPage = pageID;
		FragmentTransaction ft = fragmentManager.beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Hiding every existing fragment before adding or showing the target leaves only the
		// target visible among the three pages.
		hideAllFragments(ft);

		switch (currentPage) {
		case firstPageId:
			// Each fragment is created and added on its first visit only; later visits show the
			// same instance.
			if (firstPageFragment == null) {
				firstPageFragment = new FirstPageFragment();
				ft.add(R.id.mainPage_content, firstPageFragment);
			} else {
				ft.show(firstPageFragment);
			}
			ft.commit();
			break;
		case loanPageId:
			if (loanFragment == null) {
				loanFragment = new LoanFragment();
				ft.add(R.id.mainPage_content, loanFragment);
			} else {
				ft.show(loanFragment);
			}
			ft.commit();
			break;
		case mePageId:
			if (meFragment == null) {
				meFragment = new MeFragment();
				ft.add(R.id.mainPage_content, meFragment);
			} else {
				ft.show(meFragment);
			}
			ft.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * 更新导航栏图标
	 *
	 * @param pageID
	 *            需要更改的页面
	 * @param isSelect
	 *            是否选中
	 */
	private void updateTabIcon(int pageID, boolean isSelect) {
		switch (pageID) {
		case firstPageId:// 首页
			ImageView iv_firstPage = findViewById(R.id.iv_firstPage);
			if (isSelect) {
				iv_firstPage.setImageResource(R.drawable.icon_mainpage_firstpage_select);
			} else {
                iv_firstPage.setImageResource(R.drawable.icon_mainpage_firstpage_unselect);
			}
			break;
		case loanPageId:// 借贷广场
			ImageView iv_jdPage = findViewById(R.id.iv_jdPage);
			if (isSelect) {
                iv_jdPage.setImageResource(R.drawable.icon_mainpage_jdpage_select);
			} else {
                iv_jdPage.setImageResource(R.drawable.icon_mainpage_jdpage_unselect);
			}
			break;
		case mePageId:// 个人中心
			ImageView mePage = findViewById(R.id.iv_mePage);
			if (isSelect) {
				mePage.setImageResource(R.drawable.icon_mainpage_mepage_select);
			} else {
                mePage.setImageResource(R.drawable.icon_mainpage_mepage_unselect);
			}
			break;
		default:
			break;
		}
	}

	/** 隐藏所有Fragment */
	private void hideAllFragments(FragmentTransaction ft) {
		if (firstPageFragment != null) {
			ft.hide(firstPageFragment);
		}
		if (loanFragment != null) {
			ft.hide(loanFragment);
		}
		if (meFragment != null) {
			ft.hide(meFragment);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			long currentTime = System.currentTimeMillis();
			// Presses more than 1500 ms apart only show a hint and restart the window, while a
			// second press within 1500 ms exits. For example, presses at 10000 and 11200 ms exit,
			// but presses at 10000 and 12000 ms show the hint twice.
			if (currentTime - lastBackPressTime > 1500) {
				ToastUtil.show("再按一次退出程序");
				lastBackPressTime = currentTime;
			} else {
				finish();
                System.exit(0);
			}
			// Returning true consumes the back key, so the default back handling never closes the
			// activity directly.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
