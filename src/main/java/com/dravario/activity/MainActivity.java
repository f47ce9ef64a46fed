/*
 * Hosts four tab fragments and a recommend fragment in one container. It also keeps the message
 * and mine badges in step with counts stored through SqliteStore. The badges change from three
 * sources: PollingManager's listener callbacks, messages posted to messageHandler, and logout
 * Strings on the EventBus. A tab switch hides every fragment but one, while the recommend toggle
 * hides all four tabs. onCreate must run initViews and initFragments before selectTab, which needs
 * both arrays filled.
 */
package com.dravario.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.fragment.BookFragment;
import com.dravario.fragment.DiscoverFragment;
import com.dravario.fragment.MessageFragment;
import com.dravario.fragment.MineFragment;
import com.dravario.fragment.RecommendFragment;
import com.dravario.notice.NoticeService;
import com.dravario.polling.PollingManager;
import com.dravario.update.ApkUpdateService;
import com.dravario.utils.sqlite.SqliteStore;

import de.greenrobot.event.EventBus;

/**
 * The launcher: four tabs (book, discover, message, mine) whose fragments stay attached and are
 * only shown or hidden. It starts the notice service, the polling loops and the update check.
 */
public class MainActivity extends BaseActivity implements PollingManager.FriendApplyListener,
		PollingManager.UnreadListener {

	// The loops run on CommonUtils.executor (12 threads) forever and nothing stops them, so they
	// start once per class load: once per process on a device, once per JVM under Robolectric,
	// where each test's new MainApp would otherwise add three more endless loops to the pool.
	private static boolean started = false;

	private static final String[] TAGS = { "book", "discover", "message", "mine" };

	/**
	 * Indexed like TAGS and the tab icons: 0 book, 1 discover, 2 message, 3 mine.
	 */
	private Fragment[] fragments = new Fragment[4];
	private ImageView[] tabIcons = new ImageView[4];
	/**
	 * iconsOn and iconsOff use the same index; selectTab gives the chosen tab its on icon and
	 * every other tab its off icon.
	 */
	private int[] iconsOn = { R.drawable.main_home_d, R.drawable.main_find_d,
			R.drawable.main_message_d, R.drawable.main_mine_d };
	private int[] iconsOff = { R.drawable.main_home_n, R.drawable.main_find_n,
			R.drawable.main_message_n, R.drawable.main_mine_n };

	private TextView messageUnread;
	// The tab bar's toggle_btn shows RecommendFragment in frg_fun over the current tab, or hides it.
	private TextView recommendToggle;
	private Fragment recommendFragment;
	/**
	 * Remembered so that closing the recommend overlay goes back to the tab that was showing.
	 */
	private int currentTab;
	private TextView mineCount;
	/**
	 * Shown only when the mine tab has no count and isVersionLower reports a newer stored version.
	 */
	private View mineDot;

	/**
	 * Both listeners are null until set, and onFriendApplyCountChanged skips a null one.
	 */
	private DealCountListener dealCountListener;
	private FriendCountListener friendCountListener;

	/**
	 * Set where it is declared: the fragments read it in their onCreate, which runs inside
	 * super.onCreate when the activity is recreated. 200 re-reads "message_unread"; 100 carries
	 * 0 (no mine badge), 1 (the count) or 2 (only the dot).
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				showMessageUnread();
				break;
			case 100:
				// The state comes from obj when it is an Integer, else from arg1, so both message
				// forms work; e.g. obtainMessage(100, 2) hides the count and shows at most the
				// dot.
				showMineBadge(msg.obj instanceof Integer ? (Integer) msg.obj : msg.arg1);
				break;
			}
		}
	};

	public interface DealCountListener {
		void setProCount(int count);
	}

	public interface FriendCountListener {
		void setFriendCount(int count);
	}

	public void setDealCountListener(DealCountListener dealCountListener) {
		this.dealCountListener = dealCountListener;
	}

	public void setFriendCountListener(FriendCountListener friendCountListener) {
		this.friendCountListener = friendCountListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		initViews();
		initFragments();
		// An out-of-range tab_position falls back to 0 inside selectTab.
		selectTab(getIntent().getIntExtra("tab_position", 0));
		// Registered for the logout Strings handled by onEvent; onDestroy unregisters it.
		EventBus.getDefault().register(this);

		// The listeners are set on every creation, so the singleton calls back into the current
		// activity even when the loops below are already running.
		PollingManager.getInstance().setFriendApplyListener(this);
		PollingManager.getInstance().setUnreadListener(this);
		if (!started) {
			started = true;
			startService(new Intent(this, NoticeService.class));
			PollingManager.getInstance().startUnreadPolling(this);
			PollingManager.getInstance().startSpecialistPolling(this);
			PollingManager.getInstance().startChatPolling(this);
			ApkUpdateService.checkUpdate(this, 0);
		}
		showMessageUnread();
		showMineBadge(1); // the stored counts' sum, else the version dot when a newer version is known
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current, so a later read sees the newest tab_position.
		setIntent(intent);
		selectTab(intent.getIntExtra("tab_position", 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		findViewById(R.id.homepage).setOnClickListener(this);
		findViewById(R.id.my_find).setOnClickListener(this);
		findViewById(R.id.my_msg).setOnClickListener(this);
		findViewById(R.id.mine).setOnClickListener(this);
		recommendToggle = (TextView) findViewById(R.id.toggle_btn);
		recommendToggle.setOnClickListener(this);
		tabIcons[0] = (ImageView) findViewById(R.id.iv_homepage);
		tabIcons[1] = (ImageView) findViewById(R.id.iv_contacts);
		tabIcons[2] = (ImageView) findViewById(R.id.iv_msg);
		tabIcons[3] = (ImageView) findViewById(R.id.iv_mine);
		messageUnread = (TextView) findViewById(R.id.message_unread);
		mineCount = (TextView) findViewById(R.id.mine_count);
		mineDot = findViewById(R.id.toggle_btn1);
	}

	/**
	 * Adds all four fragments once; after a recreation the restored ones are reused.
	 */
	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < 4; i++) {
			// Restored fragments are found by their tag, so a recreation does not stack a second
			// copy of each tab in frg_fun.
			fragments[i] = fm.findFragmentByTag(TAGS[i]);
			if (fragments[i] == null) {
				switch (i) {
				case 0:
					fragments[i] = new BookFragment();
					break;
				case 1:
					fragments[i] = new DiscoverFragment();
					break;
				case 2:
					fragments[i] = new MessageFragment();
					break;
				default:
					fragments[i] = new MineFragment();
					break;
				}
				ft.add(R.id.frg_fun, fragments[i], TAGS[i]);
			}
		}
		ft.commit();
	}

	private void selectTab(int position) {
		// Any value outside 0 to 3, e.g. 7 or -1, opens the book tab.
		if (position < 0 || position > 3) {
			position = 0;
		}
		currentTab = position;
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Choosing a tab also hides the recommend overlay and resets the toggle icon to its off
		// image.
		if (recommendFragment != null) {
			ft.hide(recommendFragment);
		}
		recommendToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.order_speialist_n, 0, 0);
		for (int i = 0; i < 4; i++) {
			if (i == position) {
				ft.show(fragments[i]);
				tabIcons[i].setImageResource(iconsOn[i]);
			} else {
				ft.hide(fragments[i]);
				tabIcons[i].setImageResource(iconsOff[i]);
			}
		}
		// Allows the switch from onNewIntent and clicks even after state has been saved; such a
		// switch can then be lost on recreation.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.homepage:
			selectTab(0);
			break;
		case R.id.my_find:
			selectTab(1);
			break;
		case R.id.my_msg:
			selectTab(2);
			break;
		case R.id.mine:
			selectTab(3);
			break;
		case R.id.toggle_btn:
			toggleRecommend();
			break;
		}
	}

	private void toggleRecommend() {
		// A visible overlay is closed by selecting the current tab again, which hides the overlay
		// and shows that tab.
		if (recommendFragment != null && !recommendFragment.isHidden()) {
			selectTab(currentTab);
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Added once under tag recommend, then only shown or hidden.
		if (recommendFragment == null) {
			recommendFragment = new RecommendFragment();
			ft.add(R.id.frg_fun, recommendFragment, "recommend");
		} else {
			ft.show(recommendFragment);
		}
		for (Fragment fragment : fragments) {
			ft.hide(fragment);
		}
		recommendToggle.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.order_speialist_d, 0, 0);
		ft.commitAllowingStateLoss();
	}

	/**
	 * A missing, empty or non-numeric value counts as 0, e.g. "abc" gives 0 instead of an
	 * exception.
	 */
	private int readCount(String field) {
		String value = SqliteStore.INSTANCE.getUserConfig(field, this);
		if (TextUtils.isEmpty(value)) {
			return 0;
		}
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private boolean isVersionLower() {
		return ApkUpdateService.isVersionLower(ApkUpdateService.getAppVersionName(this),
				SqliteStore.INSTANCE.getUserConfig("usrconf_version", this));
	}

	private void showMessageUnread() {
		int count = readCount("message_unread");
		if (count > 0) {
			// Counts are capped at 99 for display: 150 shows "99".
			messageUnread.setText(count >= 99 ? "99" : count + "");
			messageUnread.setVisibility(View.VISIBLE);
		} else {
			messageUnread.setVisibility(View.GONE);
		}
	}

	/**
	 * Case 1 sums new deals and new friend requests, e.g. 3 + 2 shows 5. Case 2 hides the count
	 * and shows the dot only when a newer version is stored. Any other value clears both.
	 */
	private void showMineBadge(int state) {
		switch (state) {
		case 1:
			int count = readCount("new_pro_deal_count") + readCount("user_config_new_friend_count");
			showMineCount(count);
			break;
		case 2:
			mineCount.setVisibility(View.GONE);
			mineDot.setVisibility(isVersionLower() ? View.VISIBLE : View.GONE);
			break;
		default:
			mineCount.setVisibility(View.GONE);
			mineDot.setVisibility(View.GONE);
			break;
		}
	}

	private void showMineCount(int count) {
		if (count > 0) {
			mineCount.setText(count >= 99 ? "99" : count + "");
			mineCount.setVisibility(View.VISIBLE);
			// A count always replaces the version dot.
			mineDot.setVisibility(View.GONE);
		} else {
			mineCount.setVisibility(View.GONE);
			mineDot.setVisibility(isVersionLower() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each stored count goes to its row of the mine tab and their sum to the tab; count itself may
	 * leave the new deals out (MineFragment passes 0 when the friend requests are opened).
	 */
	@Override
	public void onFriendApplyCountChanged(int count) {
		if (friendCountListener != null) {
			friendCountListener.setFriendCount(readCount("user_config_new_friend_count"));
		}
		if (dealCountListener != null) {
			dealCountListener.setProCount(readCount("new_pro_deal_count"));
		}
		showMineBadge(1);
	}

	@Override
	public void onUnreadChanged() {
		showMessageUnread();
	}

	/**
	 * A logout (any String on the bus) clears the tab badges.
	 */
	public void onEvent(String logout) {
		// Only the badge views change here; the next showMessageUnread or showMineBadge call reads
		// the stored counts again.
		messageUnread.setVisibility(View.GONE);
		mineCount.setVisibility(View.GONE);
		mineDot.setVisibility(View.GONE);
	}
}
