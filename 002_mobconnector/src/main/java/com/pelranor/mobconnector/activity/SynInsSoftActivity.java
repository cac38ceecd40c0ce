/*
 * Shows a screen with a back button, a gesture button and tabs above a fragment container that
 * holds one of two ContentListFragment instances, built with 7 and 8. The first is put in with
 * replace at start. After that, switchFragment hides the current fragment and adds or shows the
 * target, so both fragments are kept once created. Tabs switch when they gain focus rather than on
 * click, and only the first two tabs have a listener.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.fragment.ContentListFragment;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public class SynInsSoftActivity extends BaseActivity implements OnFocusChangeListener, OnClickListener{
	
	private RelativeLayout topPanel;
	private Button backButton;
	private TextView titleLabel;
	private TextView gestureButtonLabel;
	private ImageView logoImage;
	private TextView firstTabLabel;
	private TextView secondTabLabel;
	private TextView thirdTabLabel;
	private FragmentManager fragmentManager;
	
	private ContentListFragment modeFragmentOne;
	private ContentListFragment modeFragmentTwo;
	/**
	 * The fragment now shown. switchFragment compares against it and skips switching to the
	 * fragment already visible.
	 */
	private Fragment currentFragment;
	private final int modeOneId = 1;
	private final int modeTwoId = 2;
	
	private float screenScale;
	private float screenScaleY;
	private FrameLayout fragmentContainer;
	
	private Handler handler10;
	
	public SynInsSoftActivity() {
		super();
		this.handler10 = new Handler();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.syn_ins_soft_activity);
		topPanel = (RelativeLayout) findViewById(R.id.top_panel);
		logoImage = (ImageView) findViewById(R.id.logoImage);
		backButton = (Button) findViewById(R.id.synBackButton);
		titleLabel = (TextView) findViewById(R.id.titleLabel);
		firstTabLabel = (TextView) findViewById(R.id.firstTab);
		secondTabLabel = (TextView) findViewById(R.id.secondTab);
		thirdTabLabel = (TextView) findViewById(R.id.thirdTab);
		gestureButtonLabel = (TextView) findViewById(R.id.gestureButtonLabel);
		fragmentContainer = (FrameLayout) findViewById(R.id.fragmentContainer);
		screenScale = ScreenUtil.getWidthScale(this);
		screenScaleY = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleHeight(topPanel, screenScaleY);
		ViewScaler.scaleLayout(logoImage, screenScale, screenScaleY);
		ViewScaler.scaleLayout(firstTabLabel, screenScale, screenScaleY);
		ViewScaler.scaleLayout(secondTabLabel, screenScale, screenScaleY);
		ViewScaler.scaleLayout(titleLabel, screenScale, screenScaleY);
		ViewScaler.scaleLayout(backButton, screenScale, screenScaleY);
		ViewScaler.scaleLayout(thirdTabLabel, screenScale, screenScaleY);
		ViewScaler.scaleLayout(gestureButtonLabel, screenScale, screenScaleY);
		ViewScaler.scaleHeight(fragmentContainer, screenScaleY);
		fragmentManager = getSupportFragmentManager();
		modeFragmentOne = new ContentListFragment(7);
		modeFragmentTwo = new ContentListFragment(8);
		FragmentTransaction stransaction = fragmentManager.beginTransaction();
		// Using replace for the first fragment clears whatever the container held. Later switches
		// use hide, add and show instead, so the fragments are not destroyed.
		stransaction.replace(R.id.fragmentContainer, modeFragmentOne).commit();
		currentFragment = modeFragmentOne;
		firstTabLabel.setOnFocusChangeListener(this);
		secondTabLabel.setOnFocusChangeListener(this);
		backButton.setOnClickListener(this);
		gestureButtonLabel.setOnClickListener(this);
	}
	
	/**
	 * from is expected to be the fragment currently shown, since both callers pass
	 * currentFragment.
	 */
	private void switchFragment(Fragment from, Fragment to){
		// Worked case: focusing the second tab first gives hide(one).add(two); focusing the first
		// tab again finds it added and gives hide(two).show(one). currentFragment is updated
		// before the commit, which only schedules the transaction.
		if(currentFragment!=to){
			currentFragment = to;
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if(!to.isAdded()){
				transaction.hide(from).add(R.id.fragmentContainer, to).commit();
			}else{
				transaction.hide(from).show(to).commit();
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focus loss is ignored, and only the view gaining focus picks the fragment. The third tab
		// never reaches here.
		if(hasFocus){
			switch (v.getId()) {
			case R.id.firstTab:
				switchFragment(currentFragment, modeFragmentOne);
				break;
			case R.id.secondTab:
				switchFragment(currentFragment, modeFragmentTwo);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.synBackButton:
			finish();
			break;
		case R.id.gestureButtonLabel:
			// Opens GestureYaokongActivity on top, while this screen stays on the back stack.
			startActivity(new Intent(SynInsSoftActivity.this, GestureYaokongActivity.class));
			break;
		default:
			break;
		}
	}

}
