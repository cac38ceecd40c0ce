/*
 * Shows the game hall: a title bar with back, search and my-games buttons, and three tabs over a
 * ViewPager of ContentListFragment pages. Tapping a tab restyles the tabs and moves the pager to
 * the matching page. Page changes go to TvGameHallPageListener, which is given this activity and
 * can reach the package-visible highlight methods and fields. Tab index, page index and position
 * in the fragment list are the same: 0, 1 and 2.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.FragmentListAdapter;
import com.pelranor.mobconnector.fragment.ContentListFragment;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.ArrayList;

public class TvGameHallActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rootLayout;
	private TextView backButton;
	private TextView titleView;
	private TextView searchButton;
	private ImageView logoView;
	private TextView tabFirst;
	private TextView tabSecond;
	private TextView tabThird;
	private TextView tabDivider;
	private RelativeLayout contentLayout;
	
	private TextView myGameButton;
	private ViewPager pager;
	/**
	 * Untyped list of the three pages in tab order; FragmentListAdapter serves them by position.
	 */
	ArrayList fragments;

	/**
	 * Index passed to setCurrentItem in onCreate; as an unset int field it is 0 there.
	 */
	int currentTab;
	private float screenWidth;
	private float densityScale;
	private Handler handler11 = new Handler();
	/**
	 * Selects the first tab: it gets the accent color, the tab background and its selected icon,
	 * while the other two get white text, a transparent background and unselected icons. Each
	 * drawable's bounds are set because setCompoundDrawables draws with the bounds a drawable
	 * already has; without them the icons would not show.
	 */
	final void highlightFirstTab(){
		tabFirst.setTextColor(Color.parseColor("#18b4ed"));
		tabFirst.setBackgroundResource(R.drawable.content_tab_bg);
		Drawable drawable = getResources().getDrawable(R.drawable.tv_game_hall_recommend_sel);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tabFirst.setCompoundDrawables(drawable, null, null, null);
		tabSecond.setTextColor(Color.parseColor("#ffffff"));
		tabSecond.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable1 = getResources().getDrawable(R.drawable.tv_game_hall_legend_unsel);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		tabSecond.setCompoundDrawables(drawable1, null, null, null);
		tabThird.setTextColor(Color.parseColor("#ffffff"));
		tabThird.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable2 = getResources().getDrawable(R.drawable.tv_game_hall_android_unsel);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		tabThird.setCompoundDrawables(drawable2, null, null, null);
	}
	
	
	
	/**
	 * Same restyle as highlightFirstTab, with the second tab selected.
	 */
	final void highlightSecondTab(){
		tabFirst.setTextColor(Color.parseColor("#ffffff"));
		tabFirst.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable = getResources().getDrawable(R.drawable.tv_game_hall_recommend_unsel);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tabFirst.setCompoundDrawables(drawable, null, null, null);
		tabSecond.setTextColor(Color.parseColor("#18b4ed"));
		tabSecond.setBackgroundResource(R.drawable.content_tab_bg);
		Drawable drawable1 = getResources().getDrawable(R.drawable.tv_game_hall_legend_sel);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		tabSecond.setCompoundDrawables(drawable1, null, null, null);
		tabThird.setTextColor(Color.parseColor("#ffffff"));
		tabThird.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable2 = getResources().getDrawable(R.drawable.tv_game_hall_android_unsel);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		tabThird.setCompoundDrawables(drawable2, null, null, null);
	}
	/**
	 * Same restyle with the third tab selected; the three methods must change together when colors
	 * or icons change.
	 */
	final void highlightThirdTab(){
		tabFirst.setBackgroundColor(Color.TRANSPARENT);
		tabFirst.setTextColor(Color.parseColor("#ffffff"));
		Drawable drawable = getResources().getDrawable(R.drawable.tv_game_hall_recommend_unsel);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tabFirst.setCompoundDrawables(drawable, null, null, null);
		tabSecond.setTextColor(Color.parseColor("#ffffff"));
		tabSecond.setBackgroundColor(Color.TRANSPARENT);
		Drawable drawable1 = getResources().getDrawable(R.drawable.tv_game_hall_legend_unsel);
		drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
		tabSecond.setCompoundDrawables(drawable1, null, null, null);
		tabThird.setTextColor(Color.parseColor("#18b4ed"));
		tabThird.setBackgroundResource(R.drawable.content_tab_bg);
		Drawable drawable2 = getResources().getDrawable(R.drawable.tv_game_hall_android_sel);
		drawable2.setBounds(0, 0, drawable2.getMinimumWidth(), drawable2.getMinimumHeight());
		tabThird.setCompoundDrawables(drawable2, null, null, null);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.moble_tv_game_hall_sear_btn:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),GameSearchActivity.class);
			startActivity(intent);
			break;
		case R.id.game_hall_back_button:
			finish();
			break;
		case R.id.game_hall_my_game_button:
			startActivity(new Intent(this,MyGameActivity.class));
			break;
		// Tab taps restyle first, then move the pager; index n here matches list position n in
		// onCreate.
		case R.id.tab_first:
			highlightFirstTab();
			pager.setCurrentItem(0);
			break;
		case R.id.tab_second:
			highlightSecondTab();
			pager.setCurrentItem(1);
			break;
		case R.id.tab_third:
			highlightThirdTab();
			pager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_hall);
		
		rootLayout = (RelativeLayout) findViewById(R.id.title_bar);
		backButton = (TextView) findViewById(R.id.game_hall_back_button);
		titleView = (TextView) findViewById(R.id.game_hall_title);
		searchButton = (TextView) findViewById(R.id.moble_tv_game_hall_sear_btn);
		logoView = (ImageView) findViewById(R.id.game_hall_logo);
		tabFirst = (TextView) findViewById(R.id.tab_first);
		tabSecond = (TextView) findViewById(R.id.tab_second);
		tabThird = (TextView) findViewById(R.id.tab_third);
		tabDivider = (TextView) findViewById(R.id.tab_divider);
		myGameButton = (TextView) findViewById(R.id.game_hall_my_game_button);
		contentLayout = (RelativeLayout) findViewById(R.id.game_hall_content_container);
		pager = (ViewPager) findViewById(R.id.game_hall_viewPager);
		fragments = new ArrayList();
		
		// Page order defines tab order: tab 0 shows the list built with 3, tab 1 the one built
		// with 4, tab 2 the one built with 2.
		ContentListFragment one = new ContentListFragment(3);
		ContentListFragment two = new ContentListFragment(4);
		ContentListFragment three = new ContentListFragment(2);
		fragments.add(one);
		fragments.add(two);
		fragments.add(three);
		pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(), fragments));
		// The initial page is set before the page listener is attached, so this first selection is
		// not reported to it.
		pager.setCurrentItem(currentTab);
		pager.setOnPageChangeListener(new TvGameHallPageListener(this));
		
		// Width and content-height scale factors, applied below to each title-bar view.
		screenWidth = ScreenUtil.getWidthScale(this);
		densityScale = ScreenUtil.getContentHeightScale(this);
		
		ViewScaler.scaleHeight(rootLayout, densityScale);
		ViewScaler.scaleLayout(backButton, screenWidth, densityScale);
		ViewScaler.scaleLayout(titleView, screenWidth, densityScale);
		ViewScaler.scaleLayout(searchButton, screenWidth, densityScale);
		ViewScaler.scaleLayout(logoView, screenWidth, densityScale);
		ViewScaler.scaleLayout(tabFirst, screenWidth, densityScale);
		ViewScaler.scaleLayout(tabSecond, screenWidth, densityScale);
		ViewScaler.scaleLayout(tabThird, screenWidth, densityScale);
		ViewScaler.scaleLayout(tabDivider, screenWidth, densityScale);
		ViewScaler.scaleLayout(myGameButton, screenWidth, densityScale);
		
		
		// Click listeners are attached last, after the pager has its adapter, so a tab tap can
		// move it at once.
		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		myGameButton.setOnClickListener(this);
		tabFirst.setOnClickListener(this);
		tabSecond.setOnClickListener(this);
		tabThird.setOnClickListener(this);
	}
	
}
