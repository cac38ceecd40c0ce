/*
 * Shows a play screen built from the same layouts as the PSP screen, with a gamepad fragment as
 * content and a control panel fragment in the slide-bar menu. Option toggles from the control
 * panel, key presses and touches all go to the gamepad fragment. Touches are passed on only while
 * isDisabled is false.
 */
package com.pelranor.mobconnector.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.fragment.ControlPanelFragment;
import com.pelranor.mobconnector.fragment.GamepadFragment;
import com.pelranor.mobconnector.fragment.ToggleListener;
import com.pelranor.mobconnector.view.SlideBarMenu;

public class PlayRedWhiteActivity extends BaseActivity implements ToggleListener{
	
	private SlideBarMenu slideBarMenu;
	
	private FragmentTransaction fragmentTransaction;
	
	private ControlPanelFragment menuFragment;
	
	private GamepadFragment touchpadFragment;
	
	/**
	 * Gate for touch forwarding, which onCreate clears.
	 */
	private boolean isDisabled;

	@Override
	public final void onToggle(int keyCode, boolean down) {
		if(touchpadFragment!=null){
			touchpadFragment.setOptionEnabled(keyCode, down);
		}
	}

	public final void refreshMenu(){
		slideBarMenu.toggleMenu(menuFragment);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_psp_activity);
		slideBarMenu = (SlideBarMenu) findViewById(R.id.slideBar_menu);
		slideBarMenu.setMenuView(getLayoutInflater().inflate(R.layout.control_panel_main, null));
		slideBarMenu.setContentView(getLayoutInflater().inflate(R.layout.game_controller, null));
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		menuFragment = new ControlPanelFragment();
		fragmentTransaction.replace(R.id.fragment_menu, menuFragment);
		touchpadFragment = new GamepadFragment();
		fragmentTransaction.replace(R.id.controller_layout, touchpadFragment);
		fragmentTransaction.commit();
		menuFragment.setListener(this);
		isDisabled = false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each time the screen comes back to the front, it clears the new-game listener on the
		// shared MyJniManager by passing null.
		MyJniManager.getInstance().setGetNewGameListener(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(touchpadFragment!=null){
			touchpadFragment.handleBack(keyCode);
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(!isDisabled){
			if(touchpadFragment!=null){
				touchpadFragment.handleTouch(event);
			}
		}
		return super.onTouchEvent(event);
	}


}
