/*
 * Runs the game hall screen: a header with back, search and download entries, three tab buttons,
 * and a ViewPager of three ContentListFragment pages. onClick dispatches on view id, and every
 * clickable view shares this activity as its listener. A tab click restyles the tabs through one
 * of three select methods, then moves the pager to the matching index. Tab index and page index
 * line up because the fragments are added to the pages list in tab order. Swipe changes go to
 * PhoneGameHallPageListener, which is handed this activity.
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

import java.util.ArrayList;
import java.util.List;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.FragmentListAdapter;
import com.pelranor.mobconnector.fragment.ContentListFragment;
import com.pelranor.mobconnector.util.ViewScaler;
import com.pelranor.mobconnector.util.ScreenUtil;

public class PhoneGameHallActivity extends BaseActivity implements
  View.OnClickListener {
  
  private RelativeLayout    rootLayout;
  private TextView          backButton;
  private TextView          titleText;
  private TextView          searchButton;
  private ImageView         logoImage;
  private TextView          tab1Button;
  private TextView          tab2Button;
  private TextView          tab3Button;
  private TextView          bottomText;
  private TextView          downloadButton;
  
  private float             widthScale;
  private float             heightScale;
  private ViewPager         pager;   
  /**
   * Fragment list given to FragmentListAdapter; its order fixes which page each tab index opens.
   */
  private ArrayList pages;
  private List pageOneItems;
  private List pageTwoItems;
  private List pageThreeItems;
  private Handler handler = new Handler();
  
  /**
   * Each select method follows the same pattern. The chosen tab gets accent text #00b0e2, the box
   * background and its select icon. The other two get white text, a transparent background and
   * their normal icons. Adding a fourth tab means updating all three methods.
   */
  final void selectFirstTab() {
    tab1Button.setTextColor(Color.parseColor("#00b0e2"));
    tab1Button.setBackgroundDrawable(getResources().getDrawable(
            R.drawable.homepage_tag_box));
    final Drawable tag1 = getResources().getDrawable(
            R.drawable.homepage_icon_tag_1_select);
    // setCompoundDrawables draws using the drawable's bounds, so bounds are set to its minimum
    // size first; without this the icon would be drawn with empty bounds.
    tag1.setBounds(0, 0, tag1.getMinimumWidth(), tag1.getMinimumHeight());
    tab1Button.setCompoundDrawables(tag1, null, null, null);
    
    tab2Button.setTextColor(Color.parseColor("#ffffff"));
    tab2Button.setBackgroundColor(Color.TRANSPARENT);
    final Drawable tag2 = getResources().getDrawable(
      R.drawable.homepage_icon_tag_2_normal);
    tag2.setBounds(0, 0, tag2.getMinimumWidth(), tag2.getMinimumHeight());
    tab2Button.setCompoundDrawables(tag2, null, null, null);
    
    tab3Button.setTextColor(Color.parseColor("#ffffff"));
    tab3Button.setBackgroundColor(Color.TRANSPARENT);
    final Drawable tag3 = getResources().getDrawable(
      R.drawable.homepage_icon_tag_3_normal);
    tag3.setBounds(0, 0, tag3.getMinimumWidth(), tag3.getMinimumHeight());
    tab3Button.setCompoundDrawables(tag3, null, null, null);

  }
  
  /**
   * Same pattern as selectFirstTab, with the second tab highlighted.
   */
  final void selectSecondTab() {
    tab1Button.setTextColor(Color.parseColor("#ffffff"));
    tab1Button.setBackgroundColor(Color.TRANSPARENT);
    final Drawable tag1 = getResources().getDrawable(
            R.drawable.homepage_icon_tag_1_normal);
    tag1.setBounds(0, 0, tag1.getMinimumWidth(), tag1.getMinimumHeight());
    tab1Button.setCompoundDrawables(tag1, null, null, null);
    
    tab2Button.setTextColor(Color.parseColor("#00b0e2"));
    tab2Button.setBackgroundDrawable(getResources().getDrawable(
            R.drawable.homepage_tag_box));
    final Drawable tag2 = getResources().getDrawable(
            R.drawable.homepage_icon_tag_2_select);
    tag2.setBounds(0, 0, tag2.getMinimumWidth(), tag2.getMinimumHeight());
    tab2Button.setCompoundDrawables(tag2, null, null, null);
    
    tab3Button.setTextColor(Color.parseColor("#ffffff"));
    tab3Button.setBackgroundColor(Color.TRANSPARENT);
    final Drawable tag3 = getResources().getDrawable(
            R.drawable.homepage_icon_tag_3_normal);
    tag3.setBounds(0, 0, tag3.getMinimumWidth(), tag3.getMinimumHeight());
    tab3Button.setCompoundDrawables(tag3, null, null, null);

  }
  
  /**
   * Same pattern, with the third tab highlighted.
   */
  final void selectThirdTab() {
    tab1Button.setTextColor(Color.parseColor("#ffffff"));
    tab1Button.setBackgroundColor(Color.TRANSPARENT);
    final Drawable tag1 = getResources().getDrawable(
            R.drawable.homepage_icon_tag_1_normal);
    tag1.setBounds(0, 0, tag1.getMinimumWidth(), tag1.getMinimumHeight());
    tab1Button.setCompoundDrawables(tag1, null, null, null);
    
    tab2Button.setTextColor(Color.parseColor("#ffffff"));
    tab2Button.setBackgroundColor(Color.TRANSPARENT);
    final Drawable tag2 = getResources().getDrawable(
            R.drawable.homepage_icon_tag_2_normal);
    tag2.setBounds(0, 0, tag2.getMinimumWidth(), tag2.getMinimumHeight());
    tab2Button.setCompoundDrawables(tag2, null, null, null);
    
    tab3Button.setTextColor(Color.parseColor("#00b0e2"));
    tab3Button.setBackgroundDrawable(getResources().getDrawable(
    R.drawable.homepage_tag_box));
    final Drawable tag3 = getResources().getDrawable(
    R.drawable.homepage_icon_tag_3_select);
    tag3.setBounds(0, 0, tag3.getMinimumWidth(), tag3.getMinimumHeight());
    tab3Button.setCompoundDrawables(tag3, null, null, null);

  }
  
  @Override
  public void onClick(View v) {
    // Ids match the views wired in onCreate; any other id falls through to default and does
    // nothing.
    switch (v.getId()) {
    case R.id.hall_text_back:
      // Back simply finishes this activity.
      finish();
      break;
    case R.id.text_download: {
      Intent intent = new Intent();
      // The download and search screens start from the application context with no extras.
      intent.setClass(getApplicationContext(), DownloadActivity.class);
      startActivity(intent);
      break;
    }
    case R.id.text_search: {
      Intent intent = new Intent();
      intent.setClass(getApplicationContext(), GameSearchActivity.class);
      startActivity(intent);
      break;
    }
    case R.id.button_firsttab:
      // Styling is applied before the page change; pager indexes 0, 1 and 2 match the order the
      // fragments were added.
      selectFirstTab();
      pager.setCurrentItem(0);
      break;
    case R.id.button_secondtab:
      selectSecondTab();
      pager.setCurrentItem(1);
      break;
    case R.id.button_thirdtab:
      selectThirdTab();
      pager.setCurrentItem(2);
      break;
    default:
      break;
    }
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gamehall);
    rootLayout = (RelativeLayout) findViewById(R.id.gamehall_rootlayout);
    backButton = (TextView) findViewById(R.id.hall_text_back);
    titleText = (TextView) findViewById(R.id.hall_text_title);
    searchButton = (TextView) findViewById(R.id.text_search);
    logoImage = (ImageView) findViewById(R.id.image_logo);
    tab1Button = (TextView) findViewById(R.id.button_firsttab);
    tab2Button = (TextView) findViewById(R.id.button_secondtab);
    tab3Button = (TextView) findViewById(R.id.button_thirdtab);
    bottomText = (TextView) findViewById(R.id.text_bottom);
    downloadButton = (TextView) findViewById(R.id.text_download);
    
    pageOneItems = new ArrayList();
    pageTwoItems = new ArrayList();
    pageThreeItems = new ArrayList();

    // All six clickable views share this activity as listener and are routed by id in onClick.
    backButton.setOnClickListener(this);
    downloadButton.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    tab1Button.setOnClickListener(this);
    tab2Button.setOnClickListener(this);
    tab3Button.setOnClickListener(this);
    
    // Header, tab and bottom views are scaled by both width and height factors; the root only in
    // height.
    widthScale = ScreenUtil.getWidthScale(this);
    heightScale = ScreenUtil.getHeightScale(this);
    ViewScaler.scaleHeight(rootLayout, heightScale);
    ViewScaler.scaleView(backButton, widthScale, heightScale);
    ViewScaler.scaleView(titleText, widthScale, heightScale);
    ViewScaler.scaleView(searchButton, widthScale, heightScale);
    ViewScaler.scaleView(logoImage, widthScale, heightScale);
    ViewScaler.scaleView(tab1Button, widthScale, heightScale);
    ViewScaler.scaleView(tab2Button, widthScale, heightScale);
    ViewScaler.scaleView(tab3Button, widthScale, heightScale);
    ViewScaler.scaleView(bottomText, widthScale, heightScale);
    ViewScaler.scaleView(downloadButton, widthScale, heightScale);
    
    pager = (ViewPager) findViewById(R.id.pager_main);
    pages = new ArrayList();

    // Each page fragment takes a different integer argument; list position, not that argument,
    // decides which tab it belongs to.
    ContentListFragment fg1 = new ContentListFragment(5);
    ContentListFragment fg2 = new ContentListFragment(6);
    ContentListFragment fg3 = new ContentListFragment(1);
    pages.add(fg1);
    pages.add(fg2);
    pages.add(fg3);
    // getSupportFragmentManager exists only on a support FragmentActivity, so BaseActivity must
    // derive from one.
    pager.setAdapter(new FragmentListAdapter(getSupportFragmentManager(),
            pages));
    
    // Opens on the first page.
    pager.setCurrentItem(0);

    // Set after the initial setCurrentItem, so that call cannot reach this listener.
    pager.setOnPageChangeListener(new PhoneGameHallPageListener(this));
  }
}
