/*
 * Shows one paged list of games, apps or items fetched over HTTP, with loading, empty and error
 * states drawn over the list. onCreateView reads the type, builds the views and adapters, starts
 * the first request through loadPage and shows the loading state. The static helpers switch a
 * given fragment between list, empty, error and footer states. refresh is registered as the list's
 * load-more listener and works out the next page from how many rows the chosen list already holds.
 * The loading flag is set when a request starts and cleared only through clearLoading, and refresh
 * asks for no further page while it is set.
 */
package com.pelranor.mobconnector.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.http.HttpClient;
import com.loopj.android.http.RequestParams;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.AppListAdapter;
import com.pelranor.mobconnector.adapter.AppListAdapter2;
import com.pelranor.mobconnector.adapter.CategoryAdapter;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.RequestFactory;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.view.LoadListView;
import com.pelranor.mobconnector.view.Refreshable;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses its data source, request and adapter by type, which is set through the one-argument
 * constructor and kept in the arguments, so a fragment the system recreates with the no-argument
 * constructor gets it back in onCreateView. A type of 0 matches no URL, request or adapter branch.
 */
@SuppressLint("ValidFragment")
public final class ContentListFragment extends Fragment implements View.OnClickListener, Refreshable {
	ImageView loadingIcon;
	ImageView emptyIcon;
	TextView loadingText;
	TextView retryButton;
	RelativeLayout loadingLayout;
	LoadListView listView;
	/**
	 * Only one list is shown, picked by type: gameList for 1 and 2, itemList for 3 to 6, appList
	 * for 7 and 8.
	 */
	AppListAdapter itemAdapter;
	AppListAdapter2 appAdapter;
	CategoryAdapter gameAdapter;
	List gameList;
	List appList;
	List itemList;
	/**
	 * Never changed, so the first load and every retry ask for page 1; later pages come from
	 * refresh.
	 */
	private int pageIndex = 1;
	/**
	 * Scale factors from ScreenUtil that ViewScaler applies to the loading views.
	 */
	private float screenWidth;
	private float screenHeight;
	int type; // 列表类型
	boolean loading; // 是否正在请求网络加载
	Handler handler = new Handler();

	public ContentListFragment() {
	}

	public ContentListFragment(int type) {
		this.type = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}

	/**
	 * Hides the list and the empty icon and shows the spinner; types 7 and 8 read as loading apps,
	 * the rest as loading games.
	 */
	private void showLoading() {
		emptyIcon.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingIcon.setVisibility(View.VISIBLE);
		loadingText.setVisibility(View.VISIBLE);
		retryButton.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		
		if (type == 7 || type == 8) {
			loadingText.setText("正在载入应用");
		} else {
			loadingText.setText("正在载入游戏");
		}
		// Restores the spinner image, since showError swaps in the failure icon and retry comes
		// back through here.
		loadingIcon.setBackgroundResource(R.drawable.loading_icon);
		Animation anim = AnimationUtils.loadAnimation(getActivity(),
				R.anim.loading_rotate);
		loadingIcon.setAnimation(anim);
	}

	/**
	 * The parameter shadows the field. Types 1 and 2 use the game type URL with action=1 and
	 * ignore the page; types 3 to 8 use the topic URL with a status constant and the page as a
	 * string, so type 4 with page 2 gives createParams(Constants.statusDownloading, "2").
	 */
	private void loadPage(final int pageIndex) {
		loading = true;
		// For a type outside 1 to 8 the URL stays empty and params stays null, and both are still
		// passed to HttpClient.request.
		String baseUrl = "";
		switch (type) {
			case 1 :
			case 2 :
				baseUrl = SwitchInfo.getInstance().getGameTypeUrl();
				break;
			case 3 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
				baseUrl = SwitchInfo.getInstance().getTopicUrl();
				break;
		}
		RequestParams params = null;
		switch (type) {
			case 1 :
			case 2 :
				params = RequestFactory.getInstance().createParams();
				params.put("action", "1");
				break;
			case 3 :
				params = RequestFactory.getInstance().createParams(
						Constants.statusNew, String.valueOf(pageIndex));
				break;
			case 4 :
				params = RequestFactory.getInstance().createParams(
						Constants.statusDownloading, String.valueOf(pageIndex));
				break;
			case 5 :
				params = RequestFactory.getInstance().createParams(
						Constants.statusNetworkError, String.valueOf(pageIndex));
				break;
			case 6 :
				params = RequestFactory.getInstance().createParams(
						Constants.statusQueued, String.valueOf(pageIndex));
				break;
			case 7 :
				params = RequestFactory.getInstance().createParams(
						Constants.statusPaused, String.valueOf(pageIndex));
				break;
			case 8 :
				params = RequestFactory.getInstance().createParams(
						Constants.statusError, String.valueOf(pageIndex));
				break;
		}

		// The callback is given this fragment and the page number this request asked for.
		HttpClient.request(baseUrl, params,
				new SearchResultCallback(this, pageIndex));
	}

	/**
	 * Resets the flag that refresh checks, which allows the next page request.
	 */
	static void clearLoading(ContentListFragment fragment) {
		fragment.loading = false;
	}

	/**
	 * Stops the spinner animation before hiding the loading layout and showing the list.
	 */
	static void showList(ContentListFragment fragment) {
		fragment.emptyIcon.setVisibility(View.GONE);
		fragment.loadingIcon.clearAnimation();
		fragment.loadingLayout.setVisibility(View.GONE);
		fragment.listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the spinner but keeps the text, which shows the no-content message.
	 */
	static void showEmpty(ContentListFragment fragment) {
		fragment.emptyIcon.setVisibility(View.VISIBLE);
		fragment.loadingIcon.clearAnimation();
		fragment.loadingIcon.setVisibility(View.GONE);
		fragment.loadingLayout.setVisibility(View.VISIBLE);
		fragment.loadingText.setVisibility(View.VISIBLE);
		fragment.listView.setVisibility(View.GONE);
		fragment.loadingText.setText("暂时没有内容");
	}

	static void stopLoadMore(ContentListFragment fragment) {
		// listView is null until onCreateView runs, and hideFooter is called only while a
		// load-more is in progress.
		if (fragment.listView != null && fragment.listView.isLoading()) {
			fragment.listView.hideFooter();
		}
	}

	/**
	 * Shows the retry button; the animation is cleared after the failure icon is set.
	 */
	static void showError(ContentListFragment fragment) {
		fragment.emptyIcon.setVisibility(View.GONE);
		fragment.loadingLayout.setVisibility(View.VISIBLE);
		fragment.loadingIcon.setVisibility(View.VISIBLE);
		fragment.loadingText.setVisibility(View.VISIBLE);
		fragment.retryButton.setVisibility(View.VISIBLE);
		fragment.listView.setVisibility(View.GONE);
		fragment.loadingText.setText("抱歉,内容载入失败");
		fragment.loadingIcon.setBackgroundResource(R.drawable.loading_failed_icon);
		fragment.loadingIcon.clearAnimation();
	}

	@Override
	public final void refresh() {
		Log.e("", "onLoad...");
		int resultSize = 0;
		if (type == 7 || type == 8) {
			resultSize = appList.size();
		} else if (type == 1 || type == 2) {
			resultSize = gameList.size();
		} else if (type == 3 || type == 4 || type == 5 || type == 6) {
			resultSize = itemList.size();
		}

		// With 20 rows per page: 40 rows gives page 2, and 40 % 20 == 0 loads page 3; 45 rows
		// leaves 5 over and counts as the end; 0 rows loads page 1.
		int page = resultSize / 20;

		if (resultSize % 20 == 0 && !loading) { // 加载更多
			loadPage(page + 1);
		} else { // 没有更多了
			listView.setFooterText("已经到底了...");
			handler.postDelayed(new ReloadRunnable(this), 1500);
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		if (getArguments() != null) {
			type = getArguments().getInt("type");
		}
		screenWidth = ScreenUtil.getWidthScale(getActivity());
		screenHeight = ScreenUtil.getContentHeightScale(getActivity());
		View v = inflater.inflate(R.layout.content_list_fragment, container,
				false);
		loadingLayout = (RelativeLayout) v.findViewById(R.id.loading_layout);
		loadingIcon = (ImageView) v.findViewById(R.id.loading_icon);
		emptyIcon = (ImageView) v.findViewById(R.id.empty_icon);
		loadingText = (TextView) v.findViewById(R.id.loading_text);
		retryButton = (TextView) v.findViewById(R.id.network_error_retry);
		retryButton.setOnClickListener(this);

		ViewScaler.scaleLayout(loadingIcon, screenWidth, screenHeight);
		ViewScaler.scaleLayout(loadingText, screenWidth, screenHeight);
		ViewScaler.scaleLayout(retryButton, screenWidth, screenHeight);

		listView = (LoadListView) v.findViewById(R.id.content_load_listview);

		// New lists every time the view is built, so rows from an earlier view are dropped and
		// paging restarts.
		itemList = new ArrayList();
		appList = new ArrayList();
		gameList = new ArrayList();

		listView.setOnLoadMoreListener(this);
		listView.setOnItemClickListener(new ItemClickListener(this));

		// itemAdapter is built only for types 3 to 6, with true for 5 and 6 and false for 3 and 4,
		// and stays null otherwise; the other two adapters are built for every type.
		if (type == 5 || type == 6) {
			itemAdapter = new AppListAdapter(getActivity(), itemList, true);
		} else if (type == 3 || type == 4) {
			itemAdapter = new AppListAdapter(getActivity(), itemList, false);
		}
		appAdapter = new AppListAdapter2(getActivity(), appList);
		gameAdapter = new CategoryAdapter(getActivity(), gameList);
		if (type == 7 || type == 8) {
			listView.setAdapter(appAdapter);
		} else if (type == 1 || type == 2) {
			listView.setAdapter(gameAdapter);
		} else if (type == 5 || type == 6 || type == 3 || type == 4) {
			listView.setAdapter(itemAdapter);
		}
		loadPage(pageIndex);
		showLoading();

		return v;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
			// Retry shows the loading state and asks for page 1 again without checking the loading
			// flag.
			case R.id.network_error_retry :
				showLoading();
				loadPage(pageIndex);
				break;
			default :
				break;
		}
	}
}
