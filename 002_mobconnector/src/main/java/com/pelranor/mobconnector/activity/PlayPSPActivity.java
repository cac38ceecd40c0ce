/*
 * Shows a play screen whose slide-bar menu holds a control panel fragment and whose content holds
 * a game controller fragment. Key and touch events that reach the activity go to the controller
 * fragment. The control panel reports option toggles back through onToggle, which passes them to
 * the same fragment.
 */
package com.pelranor.mobconnector.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.fragment.ControlPanelFragment;
import com.pelranor.mobconnector.fragment.GameControllerFragment;
import com.pelranor.mobconnector.fragment.ToggleListener;
import com.pelranor.mobconnector.view.SlideBarMenu;

public class PlayPSPActivity extends BaseActivity implements ToggleListener{
	
	private SlideBarMenu slideBarMenu;
	private FragmentTransaction fragmentTransaction;
	private ControlPanelFragment menuFragment;
	private GameControllerFragment remoteFragment;

	@Override
	public final void onToggle(int keyCode, boolean down) {
		if(remoteFragment!=null){
			remoteFragment.setOptionEnabled(keyCode, down);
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
		// Both fragments go in one transaction. Commit only schedules it, but the fragment objects
		// already exist, so setListener can be called on the menu right after.
		fragmentTransaction = getSupportFragmentManager().beginTransaction();
		menuFragment = new ControlPanelFragment();
		fragmentTransaction.replace(R.id.fragment_menu, menuFragment);
		remoteFragment = new GameControllerFragment();
		fragmentTransaction.replace(R.id.controller_layout, remoteFragment);
		fragmentTransaction.commit();
		menuFragment.setListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(remoteFragment!=null){
			remoteFragment.handleKeyCode(keyCode);
		}
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(remoteFragment!=null){
			remoteFragment.handleTouchEvent(event);
		}
		return super.onTouchEvent(event);
	}
	

}
