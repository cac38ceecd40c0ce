/*
 * Shows the games reported by the connected device across four tabs (all, newest, top, free); each
 * tab rebinds one AppListAdapter to its own list. onCreate registers the activity with
 * MyJniManager as the my-game listener and shows a loading message. onStart asks the device for
 * its games when connected and allGames is empty, and onResume leaves for NoConDevActivity once
 * the connection is gone. loadGamesByIds fetches game details over HTTP, and static helpers switch
 * between the list, loading and error views.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.AppListAdapter;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.listener.CancelListener;
import com.pelranor.mobconnector.util.RequestFactory;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.DrawableCenterTextView;
import com.pelranor.mobconnector.view.Refreshable;

import java.util.ArrayList;
import java.util.List;
import com.solratra.baselib.utils.StringUtils;

public class MyGameActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, CancelListener, Refreshable {
	private RelativeLayout rootLayout;
	private TextView backButton;
	private TextView titleText;
	private ImageView bannerImage;
	private DrawableCenterTextView tabAll;
	private DrawableCenterTextView tabNewest;
	private DrawableCenterTextView tabTop;
	private DrawableCenterTextView tabFree;
	/**
	 * The package-private views and lists are read directly by the static helpers through their
	 * activity argument.
	 */
	ListView gameList;
	private TextView hallButton;
	private TextView titleLabel;
	View loadingView;
	private TextView footerText;
	private ImageView footerImage;

	View errorView;
	ImageView loadingIcon;
	TextView messageText;
	TextView retryText;

	private float widthScale;
	private float heightScale;

	AppListAdapter gameAdapter;

	/**
	 * Typed list the adapter starts with. Its size decides whether a device request is sent, and
	 * it is separate from the four raw tab lists.
	 */
	List<GameInfo> allGames;
	List gamesAll;

	List gamesNewest;
	List gamesTop;
	List gamesFree;

	/**
	 * Index of the highlighted tab as set in onClick: 0 all, 1 newest, 2 top, 3 free.
	 */
	int selectedTab;

	private Handler handler = new MyGameMessageHandler(this);

	// Requests the details of the games whose ids are given, if any.
	static void loadGamesByIds(MyGameActivity activity, String ids) {
		// Nothing is requested when ids is empty, so no response handler is created.
		if (!StringUtils.isEmpty(ids)) {
			RequestParams params = RequestFactory.getInstance().createParams();
			params.put("ids", ids);
			// The response goes to a MyGameListResponseHandler that holds this activity.
			HttpClient.request(SwitchInfo.getInstance().getGetGamesUrl(), params,
					new MyGameListResponseHandler(activity));
		}
	}

	/**
	 * Stops the icon animation before hiding the loading and error views, then reveals the list.
	 */
	static void showGameList(MyGameActivity activity) {
		activity.loadingIcon.clearAnimation();
		activity.loadingView.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.GONE);
		activity.gameList.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows loadingView for a tab with no items and hides the error panel, so only one state is
	 * visible.
	 */
	final void showEmptyView() {
		loadingView.setVisibility(View.VISIBLE);
		loadingIcon.clearAnimation();
		errorView.setVisibility(View.GONE);
	}

	/**
	 * Reuses the error panel as a loading panel: the text says games are loading, retry is hidden,
	 * and the icon gets a rotating animation. loadingView is hidden.
	 */
	private void showLoading() {
		loadingView.setVisibility(View.GONE);

		errorView.setVisibility(View.VISIBLE);
		messageText.setText("正在载入游戏");
		retryText.setVisibility(View.GONE);
		loadingIcon.setBackgroundResource(R.drawable.ani_roate);

		Animation rotate = AnimationUtils.loadAnimation(this, R.anim.loadrotate);
		loadingIcon.setAnimation(rotate);
	}

	/**
	 * Resets all four tabs to white text on a transparent background, then highlights only the tab
	 * at selectedTab. If that tab's list is empty it shows the empty view. For example,
	 * selectedTab 2 with an empty gamesTop highlights tabTop and calls showEmptyView; a value
	 * outside 0 to 3 leaves every tab plain.
	 */
	private void updateTabs() {
		tabAll.setTextColor(Color.parseColor("#ffffff"));
		tabAll.setBackgroundColor(Color.TRANSPARENT);
		tabNewest.setTextColor(Color.parseColor("#ffffff"));
		tabNewest.setBackgroundColor(Color.TRANSPARENT);
		tabTop.setTextColor(Color.parseColor("#ffffff"));
		tabTop.setBackgroundColor(Color.TRANSPARENT);
		tabFree.setTextColor(Color.parseColor("#ffffff"));
		tabFree.setBackgroundColor(Color.TRANSPARENT);

		// Hidden first so that a tab with items does not keep an earlier tab's empty view.
		loadingView.setVisibility(View.GONE);

		switch (selectedTab) {
		case 0:
			tabAll.setBackgroundResource(R.drawable.tab_bg);
			tabAll.setTextColor(Color.parseColor("#18b4ed"));

			if (gamesAll.size() == 0) {
				showEmptyView();
			}
			break;
		case 1:
			tabNewest.setBackgroundResource(R.drawable.tab_bg);
			tabNewest.setTextColor(Color.parseColor("#18b4ed"));

			if (gamesNewest.size() == 0) {
				showEmptyView();
			}
			break;
		case 2:
			tabTop.setBackgroundResource(R.drawable.tab_bg);
			tabTop.setTextColor(Color.parseColor("#18b4ed"));

			if (gamesTop.size() == 0) {
				showEmptyView();
			}
			break;
		case 3:
			tabFree.setBackgroundResource(R.drawable.tab_bg);
			tabFree.setTextColor(Color.parseColor("#18b4ed"));

			if (gamesFree.size() == 0) {
				showEmptyView();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Failure state: an apology that the content failed to load, the retry text visible, and the
	 * icon switched to the failure image after its animation is cleared.
	 */
	static void showLoadError(MyGameActivity activity) {
		activity.loadingView.setVisibility(View.GONE);
		activity.errorView.setVisibility(View.VISIBLE);
		activity.messageText.setText("抱歉，内容载入失败");
		activity.retryText.setVisibility(View.VISIBLE);
		activity.loadingIcon.clearAnimation();
		activity.loadingIcon.setBackgroundResource(R.drawable.load_fail);
	}

	/**
	 * The work for the url is not run in the caller; it is posted through handler as a
	 * MyGameLoadRunnable.
	 */
	@Override
	public final void onCancel(String url) {
		handler.post(new MyGameLoadRunnable(this, url));
	}

	@Override
	public final void refresh() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		// Retry shows the loading state at once but repeats the device request only when connected
		// and allGames is still empty.
		case R.id.retryText:
			showLoading();
			if (MyJniManager.getInstance().isConnected()
					&& allGames.size() == 0) {
				MyJniManager.getInstance().getMyGame(
						MyJniManager.getInstance().getCurInfo().getIp(),
						MyJniManager.getInstance().getCurInfo().getPort());
			}
			break;
		// Each tab case rebinds the adapter before setting selectedTab, so updateTabs checks the
		// size of the list now shown.
		case R.id.h_rbtn_allgame:
			gameAdapter.updateItems(gamesAll);
			selectedTab = 0;

			updateTabs();
			break;
		case R.id.h_rbtn_newstgame:
			gameAdapter.updateItems(gamesNewest);
			selectedTab = 1;

			updateTabs();
			break;
		case R.id.h_rbtn_topgame:
			gameAdapter.updateItems(gamesTop);
			selectedTab = 2;
			updateTabs();
			break;
		case R.id.h_rbtn_freegame:
			gameAdapter.updateItems(gamesFree);
			selectedTab = 3;
			updateTabs();
			break;
		// Opens the game hall and finishes, so back does not return here.
		case R.id.hallButton:
			startActivity(new Intent(this, TvGameHallActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mygame);
		rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		backButton = (TextView) findViewById(R.id.backButton);
		titleText = (TextView) findViewById(R.id.titleText);
		bannerImage = (ImageView) findViewById(R.id.gameBanner);
		tabAll = (DrawableCenterTextView) findViewById(R.id.h_rbtn_allgame);
		tabNewest = (DrawableCenterTextView) findViewById(R.id.h_rbtn_newstgame);
		tabTop = (DrawableCenterTextView) findViewById(R.id.h_rbtn_topgame);
		tabFree = (DrawableCenterTextView) findViewById(R.id.h_rbtn_freegame);
		gameList = (ListView) findViewById(R.id.gameList);
		loadingView = findViewById(R.id.loadingView);
		footerText = (TextView) findViewById(R.id.footerText);
		footerImage = (ImageView) findViewById(R.id.footerImage);

		titleLabel = (TextView) findViewById(R.id.titleLabel);
		hallButton = (TextView) findViewById(R.id.hallButton);
		errorView = (View) findViewById(R.id.errorView);
		loadingIcon = (ImageView) findViewById(R.id.loadingIcon);
		messageText = (TextView) findViewById(R.id.messageText);
		retryText = (TextView) findViewById(R.id.retryText);

		backButton.setOnClickListener(this);

		widthScale = ScreenUtil.getWidthScale(this);
		heightScale = ScreenUtil.getContentHeightScale(this);

		ViewScaler.scaleHeight(rootLayout, heightScale);
		ViewScaler.scaleLayout(backButton, widthScale, heightScale);
		ViewScaler.scaleLayout(titleText, widthScale, heightScale);
		ViewScaler.scaleLayout(bannerImage, widthScale, heightScale);
		ViewScaler.scaleLayout(tabAll, widthScale, heightScale);
		ViewScaler.scaleLayout(tabNewest, widthScale, heightScale);
		ViewScaler.scaleLayout(tabTop, widthScale, heightScale);
		ViewScaler.scaleLayout(tabFree, widthScale, heightScale);
		ViewScaler.scaleHeight(gameList, heightScale);
		ViewScaler.scaleLayout(hallButton, widthScale, heightScale);
		ViewScaler.scaleLayout(titleLabel, widthScale, heightScale);
		ViewScaler.scaleLayout(footerText, widthScale, heightScale);
		ViewScaler.scaleLayout(footerImage, widthScale, heightScale);
		ViewScaler.scaleLayout(retryText, widthScale, heightScale);
		ViewScaler.scaleLayout(messageText, widthScale, heightScale);
		ViewScaler.scaleLayout(loadingIcon, widthScale, heightScale);

		// The lists must exist before the adapter is built on allGames and before any tab click
		// reads their sizes.
		gamesAll = new ArrayList();

		allGames = new ArrayList();
		gamesNewest = new ArrayList();
		gamesTop = new ArrayList();
		gamesFree = new ArrayList();

		backButton.setOnClickListener(this);
		tabAll.setOnClickListener(this);
		tabNewest.setOnClickListener(this);
		tabTop.setOnClickListener(this);
		tabFree.setOnClickListener(this);
		hallButton.setOnClickListener(this);
		retryText.setOnClickListener(this);
		gameList.setOnItemClickListener(this);

		gameAdapter = new AppListAdapter(this,allGames,false);
		gameList.setAdapter(gameAdapter);

		loadingView.setVisibility(View.GONE);

		// The list stays hidden until showGameList runs. The listener is registered here, before
		// onStart sends its request, so the device's answer has a receiver.
		gameList.setVisibility(View.GONE);
		showLoading();
		MyJniManager.getInstance().setMyGameListener(this);
		selectedTab = 0;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		// Reads the item from the adapter's current list, so position refers to the tab now shown.
		// The GameInfo goes to TvGameDetailActivity under "gameobj".
		GameInfo downGameInfo = (GameInfo) gameAdapter.getItems().get(position);
		Intent intent = new Intent(this, TvGameDetailActivity.class);
		intent.putExtra("gameobj", downGameInfo);
		startActivity(intent);
	}

	/**
	 * Runs after onStart on each return. When disconnected, it replaces this screen with
	 * NoConDevActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (!MyJniManager.getInstance().isConnected()) {
			startActivity(new Intent(this, NoConDevActivity.class));
			finish();
		}

	}

	/**
	 * The request is sent only while connected and allGames is empty, so a restart with a filled
	 * list sends nothing.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		if (MyJniManager.getInstance().isConnected() && allGames.size() == 0) {
			MyJniManager.getInstance().getMyGame(
					MyJniManager.getInstance().getCurInfo().getIp(),
					MyJniManager.getInstance().getCurInfo().getPort());
		}
	}
}
