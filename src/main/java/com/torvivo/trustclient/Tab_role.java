/*
 * Shows the role screen. Three buttons switch a child fragment in content_layout among roleView
 * lists built from usr.listRoleInfo, listKunfuInfo and listSkillInfo. A pull gesture sends the
 * command for the selected tab through request() and starts a 6-second Handler that may redraw
 * that tab and then ends the gesture. Here refresh() leaves refresh_method as it is, so the
 * handler's check depends only on which gesture started last.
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
import com.torvivo.trustclient.tab_role.roleView;

public class Tab_role extends baseFragment implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Set by every constructor call; get() returns the most recent instance, or null before any.
	 */
	private static Tab_role pRole = null;
	private FragmentManager fragmentManager;
	private Button[] buttons = new Button[3];
	/**
	 * Selected tab, indexing buttons and itemvs and choosing which command request() sends.
	 */
	private int index = 0; 
	
	public PullToRefreshLayout pull = null;
	public Handler handLoad = null;
	public Handler handMore = null;
	/**
	 * 0 after a pull-down, 1 after a load-more; refresh() does not change it.
	 */
	public int refresh_method = 0;

	public roleView[] itemvs = new roleView[3];

	public Tab_role(MainActivity activity, String Tag, int id) {
		super(activity, Tag, id);
		pRole = this;
	}

	public static Tab_role get() {
		return pRole;
	}

	// 当该fragment被创建时调用此方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached in viewThis, so init runs only on the first call.
		if (viewThis == null) {
			// 先加载出fragment需要展示的布局
			viewThis = inflater.inflate(R.layout.tab_role, container, false);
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

		buttons[0] = (Button) viewThis.findViewById(R.id.btn_role_info);
		buttons[1] = (Button) viewThis.findViewById(R.id.btn_role_kunfu);
		buttons[2] = (Button) viewThis.findViewById(R.id.btn_role_skill);
		// 设置Listener
		buttons[0].setOnClickListener(this);
		buttons[1].setOnClickListener(this);
		buttons[2].setOnClickListener(this);
		// 初始化界面的默认Fragment
		itemvs[0] = new roleView(Main, usr.listRoleInfo,	"角色", 0);
		itemvs[1] = new roleView(Main, usr.listKunfuInfo, "武功", 1);
		itemvs[2] = new roleView(Main, usr.listSkillInfo, "技能", 2);

		// Selects tab 0 through onClick, after itemvs is filled.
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
		if (index != -1) {
			buttons[index].setEnabled(true);
		}
	}
	
	// 响应按钮单击事件，更新底部显示
	@Override
	public void onClick(View v) {
		clearStatus();
		// An id not listed here leaves index unchanged.
		switch (v.getId()) {
		case R.id.btn_role_info:
			index = 0;
			break;
		case R.id.btn_role_kunfu:
			index = 1;
			break;
		case R.id.btn_role_skill:
			index = 2;
			break;
		}
		if (index != -1) {
			buttons[index].setEnabled(false);
			replaceFragment(itemvs[index]);
		}
	}

	/**
	 * Sends the check command matching the selected tab; no reply is awaited here.
	 */
	public void request() {
		switch (index) {
		case 0:
			cs.CMD_CheckRole();
			break;
		case 1:
			cs.CMD_CheckKunfu();
			break;
		case 2:
			cs.CMD_CheckSkill();
			break;
		}
	}

	/**
	 * Redraws only the selected list and ends the gesture named by refresh_method. pull is used
	 * without a null check, so init must have run first.
	 */
	public void refresh() {
		switch (index) {
		case 0:
			itemvs[0].refresh();
			break;
		case 1:
			itemvs[1].refresh();
			break;
		case 2:
			itemvs[2].refresh();
			break;
		}
		if (refresh_method == 0) {
			pull.refreshFinish(0);
		}
		if (refresh_method == 1) {
			pull.loadmoreFinish(0);
		}

	}

	// 下面的两个方法是上拉下拉响应事件
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		refresh_method = 0;
		// With refresh_method at 0, the handler redraws before ending the pull-down, unless a
		// load-more has set it to 1 in the meantime.
		request();
		handLoad = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				if (refresh_method != 1)
					refresh();
				pullToRefreshLayout.refreshFinish(0);
			}
		};
		// 延迟6000毫秒，告诉控件刷新完毕了。
		handLoad.sendEmptyMessageDelayed(0, 6000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Tagged 1, so when the handler fires it skips refresh() and only ends the load-more,
		// unless a pull-down has set it back to 0 since.
		refresh_method = 1;
		request();
		// 加载操作
		handMore = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				if (refresh_method != 1)
					refresh();
				pullToRefreshLayout.loadmoreFinish(0);
			}
		};
		// 延迟6000毫秒，告诉控件加载完毕了。
		handMore.sendEmptyMessageDelayed(0, 6000);

	}

}
