/*
 * Shows the item screen. Four buttons switch a child fragment in content_layout between four
 * itemView lists built from usr's item lists, all inside a pull-to-refresh layout. Building
 * happens only on the first onCreateView, and init wires the buttons, then clicks the first one so
 * list 0 opens. A pull gesture sets refresh_method, calls cs.CMD_CheckItem and starts a 6-second
 * Handler. Whichever of refresh() or that handler runs first redraws the lists and ends the
 * gesture; refresh() sets refresh_method to -1 so the handler does not redraw a second time.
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
import com.torvivo.trustclient.tab_item.itemView;

public class Tab_Item extends baseFragment  implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	/**
	 * Set by every constructor call, so get() returns the most recently built instance, or null
	 * before any has been built.
	 */
	private static Tab_Item pTab_Item = null;
	private FragmentManager fragmentManager;
	private Button[] buttons = new Button[4];
	/**
	 * Position of the selected tab in both buttons and itemvs; that tab's button is kept disabled
	 * to mark it.
	 */
	private int index = 0; 
	public View pullView;
	
	public PullToRefreshLayout pull = null;
	public Handler handLoad = null;
	public Handler handMore = null;
	/**
	 * 0 while a pull-down is pending, 1 while a load-more is pending, -1 once refresh() has ended
	 * the gesture.
	 */
	public int refresh_method = 0;
	
	public itemView[] itemvs = new itemView[4];

	public Tab_Item(MainActivity activity, String Tag, int id) {
		super(activity, Tag, id);
		pTab_Item = this;
	}

	public static Tab_Item get() {
		return pTab_Item;
	}

	// 当该fragment被创建时调用此方法
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached in viewThis, so init runs only on the first call and later calls hand
		// back the same buttons and lists.
		if (viewThis == null) {
			// 先加载出fragment需要展示的布局
			viewThis = inflater.inflate(R.layout.tab_item, container, false);
			fragmentManager = getChildFragmentManager();
			init();
		}
		return viewThis;
	}

	// 当该fragment从widget布局中删除时调用此方法
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached view from its old parent lets onCreateView return it again, since a
		// view that still has a parent cannot be added to a new one.
		if (viewThis != null && viewThis.getParent() != null) {
			((ViewGroup) viewThis.getParent()).removeView(viewThis);
		}
	}

	// 初始化，并创建默认的显示Fragment
	private void init() {
		pull = (PullToRefreshLayout) viewThis.findViewById(R.id.refresh_view);
		pull.setOnRefreshListener(this);

		buttons[0] = (Button) viewThis.findViewById(R.id.btn_item_equipt);
		buttons[1] = (Button) viewThis.findViewById(R.id.btn_item_source);
		buttons[2] = (Button) viewThis.findViewById(R.id.btn_item_other);
		buttons[3] = (Button) viewThis.findViewById(R.id.btn_item_mark);
		// 设置Listener
		buttons[0].setOnClickListener(this);
		buttons[1].setOnClickListener(this);
		buttons[2].setOnClickListener(this);
		buttons[3].setOnClickListener(this);
		
		// 初始化界面的默认Fragment
		itemvs[0] = new itemView(Main, usr.listItemEquipe,	"装备", 0);
		itemvs[1] = new itemView(Main, usr.listItemSource, "原料", 1);
		itemvs[2] = new itemView(Main, usr.listItemOther, "其他", 2);
		itemvs[3] = new itemView(Main, usr.listItemMark, "标记", 3);

		// Runs onClick for the first button, which selects index 0 and shows itemvs[0]; it must
		// come after itemvs is filled or replaceFragment would receive null.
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
		// Re-enables the old tab's button before onClick picks the new one, so only one button is
		// disabled at a time.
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
		case R.id.btn_item_equipt:
			index = 0;
			break;
		case R.id.btn_item_source:
			index = 1;
			break;
		case R.id.btn_item_other:
			index = 2;
			break;
		case R.id.btn_item_mark:
			index = 3;
			break;
		}
		if (index != -1) {
			buttons[index].setEnabled(false);
			replaceFragment(itemvs[index]);			
		}
	}

	/**
	 * Redraws all four lists, then ends whichever gesture refresh_method names. Any exception is
	 * caught and ignored, which also skips the steps after it.
	 */
	public void refresh() {
		try {
			itemvs[0].refresh();
			itemvs[1].refresh();
			itemvs[2].refresh();
			itemvs[3].refresh();
			if (pull != null) {
				if (refresh_method == 0)
					pull.refreshFinish(0);
				if (refresh_method == 1)
					pull.loadmoreFinish(0);
				// Marks the gesture as handled, so the pending 6-second handler only calls
				// refreshFinish or loadmoreFinish.
				refresh_method = -1;
			}
		} catch (Exception e) {
		}
	}

	// 下面的两个方法是上拉下拉响应事件
	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作

		refresh_method = 0;
		cs.CMD_CheckItem();
		// Handler() binds to this thread's Looper. After 6000 ms it redraws if refresh() has not
		// yet run (refresh_method is not -1) and then always ends the pull-down.
		handLoad = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				if (refresh_method != -1) {
					refresh();
				}
				pullToRefreshLayout.refreshFinish(0);
			}
		};
		// 延迟6000毫秒，告诉控件刷新完毕了。
		handLoad.sendEmptyMessageDelayed(0, 6000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// Same flow as onRefresh, but tagged 1 so refresh() calls loadmoreFinish; the handler ends
		// the load-more after 6000 ms either way.
		refresh_method = 1;
		cs.CMD_CheckItem();
		// 加载操作
		handMore = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				if (refresh_method != -1) {
					refresh();
				}
				pullToRefreshLayout.loadmoreFinish(0);
			}
		};
		// 延迟6000毫秒，告诉控件加载完毕了。
		handMore.sendEmptyMessageDelayed(0, 6000);

	}

}
