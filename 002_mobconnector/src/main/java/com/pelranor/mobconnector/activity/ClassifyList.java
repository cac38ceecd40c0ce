/*
 * Shows one category's apps as a paged list, fetched from the game-list URL. onCreate reads the
 * intent extras, scales the views, builds the adapter over the items list and requests page 1.
 * Later page numbers are derived in refresh from how many rows items already holds. loadPage
 * raises the loading flag and passes the page number to ClassifyLoadCallback with the request. The
 * package-private show*, finishLoading and onLoad methods switch between the loading, empty, error
 * and list states and end a request.
 */
package com.pelranor.mobconnector.activity;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.AppListAdapter;
import com.common.lib.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.RequestFactory;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.LoadListView;
import com.pelranor.mobconnector.view.Refreshable;

import java.util.ArrayList;
import java.util.List;
import com.solratra.baselib.utils.StringUtils;

public class ClassifyList extends BaseActivity implements OnClickListener, Refreshable
{
	private RelativeLayout rootLayout;
	private Button backButton;
	private TextView titleText;
	ImageView loadingIcon;
	RelativeLayout loadingLayout;
	RelativeLayout errorLayout;
	private ImageView iconView;
	private TextView hintText;
	private TextView refreshButton;
	private float density;
	private float screenWidth;
	/**
	 * Read as a boxed Integer from the extras. loadPage sends it as text through String.valueOf,
	 * so a missing extra goes out as "null".
	 */
	private Integer gameType;
	private String typeName;
	private boolean firstLoad = true;
	LoadListView listView;
	/**
	 * The adapter is built over this list, and refresh reads its size to pick the next page. It
	 * must therefore hold only rows that came from loaded pages.
	 */
	List items;
	AppListAdapter adapter;
	/**
	 * Set by loadPage and cleared only by finishLoading. While it is true, refresh reschedules
	 * itself instead of sending a second request.
	 */
	boolean loading;
	boolean isPhone;
	TextView emptyText;
	/**
	 * Pages are numbered from 1. Both the first load and the retry button start from this page.
	 */
	private final int initialPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_classify_list);
		// getExtras() is dereferenced directly, so this activity must be started with an extras
		// bundle.
		gameType = (Integer) getIntent().getExtras().get("gametype");
		typeName = getIntent().getStringExtra("typename");
		isPhone = getIntent().getBooleanExtra("isphone", false);
		//初始化界面组件
		rootLayout = (RelativeLayout) findViewById(R.id.activity_phone_classify_list_rl);
		backButton = (Button) findViewById(R.id.activity_phone_classify_list_left_back);
		titleText = (TextView) findViewById(R.id.activity_phone_classify_list_center_tv);
		listView = (LoadListView) findViewById(R.id.activity_phone_classify_list_list);
		errorLayout = (RelativeLayout) findViewById(R.id.activity_phone_classify_list_inner_relativelayout);
		iconView = (ImageView) findViewById(R.id.activity_phone_classify_list_icon);
		hintText = (TextView) findViewById(R.id.activity_phone_classify_list_text);
		refreshButton = (TextView) findViewById(R.id.activity_phone_classify_list_refresh);
		loadingLayout = (RelativeLayout) findViewById(R.id.activity_phone_classify_list_loading_view);
		loadingIcon = (ImageView) findViewById(R.id.activity_phone_classify_list_loading_img);
		emptyText = (TextView) findViewById(R.id.activity_phone_classify_list_empty_tv);
		if (StringUtils.isEmpty(typeName))
		{
			titleText.setText("分类");
		}
		else
		{
			titleText.setText(typeName);
		}
		
		//设置界面适配
		density = ScreenUtil.getWidthScale(this);
		// Despite its name, this holds the content height scale. Each ViewScaler call pairs it
		// with density, which is the width scale.
		screenWidth = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleHeight(rootLayout, screenWidth);
		ViewScaler.scale(backButton, density, screenWidth);
		ViewScaler.scale(titleText, density, screenWidth);
		ViewScaler.scale(iconView, density, screenWidth);
		ViewScaler.scale(hintText, density, screenWidth);
		ViewScaler.scale(refreshButton, density, screenWidth);
		ViewScaler.scale(loadingIcon, density, screenWidth);
		ViewScaler.scale(emptyText, density, screenWidth);

		//设置列表
		items = new ArrayList();
	    adapter = new AppListAdapter(this, items, isPhone);
	    listView.setAdapter(adapter);
	    // Registers this activity's refresh as the list view's load-more hook through the
	    // Refreshable interface.
	    listView.setOnLoadMoreListener(this);
	    listView.setOnItemClickListener(new ClassifyItemClickListener(this));
		
		//设置监听
	    refreshButton.setOnClickListener(this);
	    backButton.setOnClickListener(this);
	    
	    //加载数据
	    ClassifyList.this.showLoading();
	    loadPage(initialPage);
	}
	
	private void loadPage(int page)
	{
		// Raised before the request leaves, so a refresh arriving meanwhile waits instead of
		// requesting the same page again.
		loading = true;
		final String typeId = String.valueOf(gameType);
		final String pageId = String.valueOf(page);
		final boolean ispone = isPhone;
		RequestParams requestParams = RequestFactory.getInstance().createParams();
		requestParams.put("gametype", typeId);
		requestParams.put("pageid", pageId);
		// The server gets the phone flag as "1" or "0", not as a Java boolean string.
		requestParams.put("isPhone", ispone ? "1" : "0");
		Log.e("TAG", "url = " + SwitchInfo.getInstance().getGameListUrl() + "?" + requestParams.toString());
		HttpClient.request(SwitchInfo.getInstance().getGameListUrl(), requestParams, new ClassifyLoadCallback(this, page));
	}
	private void showLoading()
	{
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// setAnimation starts the rotation. showListView and showError clear it again.
		Animation rotateAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_refresh);
		loadingIcon.setAnimation(rotateAnim);
	}
	@Override
	public final void refresh()
	{
		// With 40 rows, loadedPage is 2 and the remainder is 0, so page 3 is requested. With 45
		// rows the remainder is 5, so no request is sent and a retry is posted. With 0 rows, page
		// 1 is requested.
		int loadedItems = items.size();
		int loadedPage = loadedItems / 20;
		boolean currentPageFinished = (loadedItems % 20) == 0;
		if (currentPageFinished && !loading)
		{
			loadPage(loadedPage + 1);
		}
		else
		{
			// Reached when a request is already running or the last page was short;
			// RefreshClassifyRunnable runs 2000 ms later on the main thread.
			handler.postDelayed(new RefreshClassifyRunnable(this), 2000);
		}
	}
	private Handler handler = new Handler();
	/**
	 * The only place loading is cleared. Until it runs, refresh keeps rescheduling.
	 */
	void finishLoading()
	{
		loading = false;
	}
	// 列表仍在加载时结束加载状态
	void onLoad()
	{
		// The footer is hidden only while the list view reports it is loading, so a call at any
		// other time does nothing.
		if (listView != null && listView.isLoading())
		{
			listView.hideFooter();
		}
	}
	void stopRefreshing()
	{
		onLoad();
	}
	/**
	 * Reuses the loading layout with the empty icon as its background. The rotation set by
	 * showLoading is not cleared here.
	 */
	void showEmpty()
	{
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingIcon.setBackgroundResource(R.drawable.classify_empty_icon);
		emptyText.setText("暂时没有内容哦");
	}
	void showListView()
	{
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
	}
	void showError()
	{
		errorLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		loadingIcon.clearAnimation();
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.activity_phone_classify_list_left_back:
				finish();
				break;
			case R.id.activity_phone_classify_list_refresh:
				// Retry hides the error panel, shows the spinner and requests page 1 again.
				ClassifyList.this.showLoading();
				loadPage(initialPage);
				break;
		}
	}
}
