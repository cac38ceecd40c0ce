/*
 * Drives a game-search screen: the user's keyword is sent to the search URL held by SwitchInfo,
 * and the screen switches among four view states: initial hint, loading, no results and result
 * list. onCreate scales the views and shows the hint state. startSearch, showNoResults and
 * showResults are static and take the activity, so listener and callback objects built with this
 * activity can switch the shared view fields. Results live in games, the same list handed to the
 * adapter, and onItemClick reads a tapped row by position from that list before opening a detail
 * screen or a no-device screen, depending on the connection.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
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
import com.pelranor.mobconnector.util.RequestFactory;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.ArrayList;
import java.util.List;

public class GameSearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private Handler handler = new Handler();
	EditText searchInput;
	TextView initialHint;
	TextView statusText;
	ListView resultList;
	ImageView noResultIcon;
	TextView noResultText;
	ImageView loadingIcon;
	TextView loadingText;
	AppListAdapter resultAdapter;
	/**
	 * Backing list shared with resultAdapter. Row positions in the ListView index straight into
	 * it, and onItemClick casts each entry to GameInfo, so it must hold GameInfo objects in
	 * display order.
	 */
	List games = new ArrayList();
	private RelativeLayout rootLayout;
	private TextView backButton;
	private TextView tipText;
	private TextView searchButton;
	private float screenWidth;
	private float screenHeight;

	// Shows the loading state and sends the search request for the keyword.
	static void startSearch(GameSearchActivity activity, String keyword) {
		activity.initialHint.setVisibility(View.GONE);
		activity.statusText.setVisibility(View.VISIBLE);
		activity.resultList.setVisibility(View.GONE);
		activity.noResultIcon.setVisibility(View.GONE);
		activity.noResultText.setVisibility(View.GONE);
		activity.statusText.setText("正在为您搜索游戏");
		// The rotating animation attached here keeps running until showNoResults or showResults
		// clears it and hides the icon.
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.loading_rotate);
		activity.loadingIcon.setAnimation(animation);
		activity.loadingIcon.setVisibility(View.VISIBLE);
		activity.loadingText.setVisibility(View.VISIBLE);
		// Parameters start from RequestFactory's shared base set, and only the keyword is added,
		// under "name". The reply goes to a SearchResultCallback holding this activity.
		RequestParams params = RequestFactory.getInstance().createParams();
		params.put("name", keyword);
		HttpClient.request(SwitchInfo.getInstance().getSearchUrl(), params,
				new SearchResultCallback(activity));
	}

	// Shows the "no games found" state.
	static void showNoResults(GameSearchActivity activity) {
		activity.initialHint.setVisibility(View.GONE);
		activity.statusText.setVisibility(View.VISIBLE);
		activity.resultList.setVisibility(View.GONE);
		activity.noResultIcon.setVisibility(View.VISIBLE);
		activity.noResultText.setVisibility(View.VISIBLE);
		// The status line is fixed at a count of zero here. showResults never sets statusText's
		// text, so the result state shows whatever text was set elsewhere.
		activity.statusText.setText("共找到\"0\"个相关游戏");
		activity.loadingIcon.clearAnimation();
		activity.loadingIcon.setVisibility(View.GONE);
		activity.loadingText.setVisibility(View.GONE);
	}

	// Shows the result list.
	static void showResults(GameSearchActivity activity) {
		activity.initialHint.setVisibility(View.GONE);
		activity.statusText.setVisibility(View.VISIBLE);
		activity.resultList.setVisibility(View.VISIBLE);
		activity.noResultIcon.setVisibility(View.GONE);
		activity.noResultText.setVisibility(View.GONE);
		activity.loadingIcon.clearAnimation();
		activity.loadingIcon.setVisibility(View.GONE);
		activity.loadingText.setVisibility(View.GONE);
		// Moves the status line to the top of its parent's drawing order, so it draws over sibling
		// views.
		activity.statusText.bringToFront();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resultbarset);
		rootLayout = (RelativeLayout) findViewById(R.id.searchRootLayout);
		backButton = (TextView) findViewById(R.id.searchBackButton);
		tipText = (TextView) findViewById(R.id.searchTipText);
		searchButton = (TextView) findViewById(R.id.searchButton);
		searchInput = (EditText) findViewById(R.id.searchInput);
		initialHint = (TextView) findViewById(R.id.initialHint);
		statusText = (TextView) findViewById(R.id.statusText);
		resultList = (ListView) findViewById(R.id.resultList);
		noResultIcon = (ImageView) findViewById(R.id.noResultIcon);
		noResultText = (TextView) findViewById(R.id.noResultText);
		loadingIcon = (ImageView) findViewById(R.id.loadingIcon);
		loadingText = (TextView) findViewById(R.id.loadingText);
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		// Width and content-height scale factors are computed once and applied to each view. The
		// root layout is scaled in height only.
		screenWidth = ScreenUtil.getWidthScale(this);
		screenHeight = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleHeight(rootLayout, screenHeight);
		ViewScaler.scaleLayout(backButton, screenWidth, screenHeight);
		ViewScaler.scaleLayout(tipText, screenWidth, screenHeight);
		ViewScaler.scaleLayout(searchButton, screenWidth, screenHeight);
		ViewScaler.scaleLayout(searchInput, screenWidth, screenHeight);
		ViewScaler.scaleLayout(initialHint, screenWidth, screenHeight);
		ViewScaler.scaleLayout(statusText, screenWidth, screenHeight);
		ViewScaler.scaleLayout(noResultIcon, screenWidth, screenHeight);
		ViewScaler.scaleLayout(noResultText, screenWidth, screenHeight);
		ViewScaler.scaleLayout(loadingIcon, screenWidth, screenHeight);
		ViewScaler.scaleLayout(loadingText, screenWidth, screenHeight);
		// The adapter wraps the games list itself, the same list that onItemClick indexes, so row
		// positions and list positions line up.
		if (resultAdapter == null)
			resultAdapter = new AppListAdapter(this, games, false);
		resultList.setAdapter(resultAdapter);
		resultList.setOnItemClickListener(this);
		// Starting state: only the initial hint is visible, and any animation on the loading icon
		// is cleared.
		initialHint.setVisibility(View.VISIBLE);
		statusText.setVisibility(View.GONE);
		resultList.setVisibility(View.GONE);
		noResultIcon.setVisibility(View.GONE);
		noResultText.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
		loadingIcon.setVisibility(View.GONE);
		loadingText.setVisibility(View.GONE);
		backButton.setOnClickListener(new CloseClickListener(this));
		searchButton.setOnClickListener(new SearchClickListener(this));

	}

	@Override
	public void onItemClick(AdapterView parent, View view, int index, long id) {
		// index is the tapped row, used directly as a position in games, and a null entry is
		// ignored. When MyJniManager reports a connection, the GameInfo is passed under the
		// "gameobj" extra, which requires it to be Parcelable or Serializable. Otherwise the
		// no-device screen opens.
		GameInfo game = (GameInfo) games.get(index);
		if (game != null)
			if (MyJniManager.getInstance().isConnected()) {
				Intent intent = new Intent(this, TvGameDetailActivity.class);
				intent.putExtra("gameobj", game);
				startActivity(intent);
			} else {
				startActivity(new Intent(this, NoConDevActivity.class));
			}
	}
}
