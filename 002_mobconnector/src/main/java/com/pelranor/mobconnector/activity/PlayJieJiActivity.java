/*
 * Hosts a slide menu whose menu side holds a ControlPanelFragment and whose content side holds an
 * ArcadePadFragment, and routes input between them. Key and touch events go to the pad. Panel
 * toggles reach the pad through onToggle, because the activity registers itself as the panel's
 * listener.
 */
package com.pelranor.mobconnector.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.fragment.ControlPanelFragment;
import com.pelranor.mobconnector.fragment.ToggleListener;
import com.pelranor.mobconnector.fragment.ArcadePadFragment;
import com.pelranor.mobconnector.view.SlideBarMenu;

public class PlayJieJiActivity extends BaseActivity implements
        ToggleListener {
  
  private SlideBarMenu slideBarMenu;
  private FragmentTransaction transaction;
  private ControlPanelFragment controlPanel;
  private ArcadePadFragment touchControl;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_slidemenu);
    slideBarMenu = (SlideBarMenu) findViewById(R.id.id_menu);
    // Both views are inflated and attached before the transaction, so the container ids used below
    // exist when it runs.
    slideBarMenu.setMenuView(getLayoutInflater().inflate(
            R.layout.fragment_controlpanel_setting, null));
    slideBarMenu
            .setContentView(getLayoutInflater().inflate(R.layout.fragment_touchcontrol, null));
    transaction = getSupportFragmentManager().beginTransaction();
    // 初始化控制面板
    controlPanel = new ControlPanelFragment();
    transaction.replace(R.id.control_panel_fragment, controlPanel);
    // 初始化窗体触摸控制事件
    touchControl = new ArcadePadFragment();
    transaction.replace(R.id.content, touchControl);
    
    // The commit runs asynchronously; setListener only needs the fragment object, so it can follow
    // straight after.
    transaction.commit();
    controlPanel.setListener(this);
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (touchControl != null) {
      touchControl.handleBackKey(keyCode);
    }
    // Returns true for every key, so no key, back included, reaches the default handling that
    // would finish the activity.
    return true;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (touchControl != null) {
      touchControl.onTouchEvent(event);
    }
    return super.onTouchEvent(event);
  }
  
  @Override
  public final void onToggle(int index, boolean onOff) {
    if (touchControl != null) {
      touchControl.setOptionEnabled(index, onOff);
    }
  }
  
  /**
   * 打开侧拉菜单
   */
  public final void openMenu() {
    slideBarMenu.toggleMenu(controlPanel);
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Sets MyJniManager's new-game listener to null each time this screen resumes.
    MyJniManager.getInstance().setGetNewGameListener(null);
  }

}
