/*
 * Shows the storage screen. Four buttons switch a child fragment in content_layout among four
 * bankView lists built from usr.listItemBank, listItemBiaoJu, listItemYaoBao and listItemBaiNa. A
 * pull gesture asks for new data for the selected tab through requestData and starts a 6-second
 * Handler. Either refresh(index) or that handler redraws just that tab and ends the gesture;
 * refresh sets refresh_method to -1 so the handler skips a second redraw.
 */
package com.torvivo.trustclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.torvivo.trustclient.pull.PullToRefreshLayout;
import com.torvivo.trustclient.tab_bank.bankView;

public class Tab_bank extends baseFragment  implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Set by every constructor call, so get() returns the most recently built instance, or null
	 * before any has been built.
	 */
	private static Tab_bank pTab_bank = null;
	private FragmentManager fragmentManager;
	private Button[] buttons = new Button[4];
	/**
	 * Selected tab, indexing both buttons and itemvs; it also tells requestData and refresh which
	 * list a pull gesture targets.
	 */
	private int index = 0; 
	public View pullView;
	
	public PullToRefreshLayout pull = null;
	public Handler handLoad = null;
	public Handler handMore = null;
	/**
	 * 0 while a pull-down is pending, 1 while a load-more is pending, -1 once refresh has ended
	 * the gesture.
	 */
	public int refresh_method = 0;
	
	public bankView[] itemvs = new bankView[4];

	public Tab_bank(MainActivity activity, String Tag, int id) {
		super(activity, Tag, id);
		pTab_bank = this;
	}

	public static Tab_bank get() {
		return pTab_bank;
	}

	// 当该fragment被创建时调用此方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached in viewThis, so init runs only once and later calls return the same
		// buttons and lists.
		if (viewThis == null) {
			// 先加载出fragment需要展示的布局
			viewThis = inflater.inflate(R.layout.tab_bank, container, false);
			fragmentManager = getChildFragmentManager();
			init();
		}
		return viewThis;
	}

	// 当该fragment从widget布局中删除时调用此方法
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view from its old parent lets onCreateView return it again.
		if (viewThis != null && viewThis.getParent() != null) {
			((ViewGroup) viewThis.getParent()).removeView(viewThis);
		}
	}

	// 初始化，并创建默认的显示Fragment
	private void init() {
		pull = (PullToRefreshLayout) viewThis.findViewById(R.id.refresh_view);
		pull.setOnRefreshListener(this);

		buttons[0] = (Button) viewThis.findViewById(R.id.btn_bank);
		buttons[1] = (Button) viewThis.findViewById(R.id.btn_biaoju);
		buttons[2] = (Button) viewThis.findViewById(R.id.btn_yaobao);
		buttons[3] = (Button) viewThis.findViewById(R.id.btn_baina);
		// 设置Listener
		buttons[0].setOnClickListener(this);
		buttons[1].setOnClickListener(this);
		buttons[2].setOnClickListener(this);
		buttons[3].setOnClickListener(this);
		
		// 初始化界面的默认Fragment
		itemvs[0] = new bankView(Main, usr.listItemBank,	"钱庄", 0);
		itemvs[1] = new bankView(Main, usr.listItemBiaoJu, "镖局", 1);
		itemvs[2] = new bankView(Main, usr.listItemYaoBao, "腰包", 2);
		itemvs[3] = new bankView(Main, usr.listItemBaiNa, "百纳", 3);

		// Selects tab 0 through onClick; it must follow filling itemvs so replaceFragment receives
		// a list.
		buttons[0].performClick();
	}

	private void replaceFragment(Fragment newFragment) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!newFragment.isAdded()) {
			transaction.replace(R.id.content_layout, newFragment);
			transaction.commit();
		} 
		else {
			transaction.show(newFragment);
		}
	}
	
	private void clearStatus() {
		// Re-enables the previously selected button so only the new tab's button ends up disabled.
		if (index != -1) {
			buttons[index].setEnabled(true);
		}
	}
	
	// 响应按钮单击事件，更新底部显示
	@Override
	public void onClick(View v) {
		clearStatus();
		// An id not listed here leaves index unchanged, so the previous tab is shown again.
		switch (v.getId()) {
		case R.id.btn_bank:
			index = 0;
			break;
		case R.id.btn_biaoju:
			index = 1;
			break;
		case R.id.btn_yaobao:
			index = 2;
			break;
		case R.id.btn_baina:
			index = 3;
			break;
		}
		if (index != -1) {
			buttons[index].setEnabled(false);
			replaceFragment(itemvs[index]);			
		}
	}

	/**
	 * Redraws only list i, then ends the gesture named by refresh_method and sets it to -1. An i
	 * outside 0 to 3 throws, the catch swallows it, and the gesture is left for the delayed
	 * handler to end.
	 */
	public void refresh(int i) {
		try {
			itemvs[i].refresh();
			if (pull != null) {
				if (refresh_method == 0)
					pull.refreshFinish(0);
				if (refresh_method == 1)
					pull.loadmoreFinish(0);
				refresh_method = -1;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Only tabs 0 and 1 send a request. For tabs 2 and 3 nothing is asked, so a pull just redraws
	 * the current data when the 6-second handler fires.
	 */
	public void requestData(int i) {
		switch (i) {
			case 0:
				cs.CMD_GetBankList();
				break;
			case 1:
				cs.CMD_GetBiaoJuList();
				break;
			
			default:
				break;
		}
	}

	// 下面的两个方法是上拉下拉响应事件
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作

		refresh_method = 0;
		// Uses the tab shown now, but the handler reads index again when it fires, so switching
		// tabs within 6000 ms redraws the new tab.
		requestData (index);
		handLoad = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				if (refresh_method != -1) {
					refresh(index);
				}
				pullToRefreshLayout.refreshFinish(0);
			}
		};
		// 延迟6000毫秒，告诉控件刷新完毕了。
		handLoad.sendEmptyMessageDelayed(0, 6000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Same as onRefresh but tagged 1, so refresh calls loadmoreFinish; the handler ends the
		// load-more after 6000 ms either way.
		refresh_method = 1;
		requestData (index);
		// 加载操作
		handMore = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				if (refresh_method != -1) {
					refresh(index);
				}
				pullToRefreshLayout.loadmoreFinish(0);
			}
		};
		// 延迟6000毫秒，告诉控件加载完毕了。
		handMore.sendEmptyMessageDelayed(0, 6000);

	}

}
