/*
 * Tells the user that the TV has left the game, then shows the activity's info dialog if the
 * exit-game switch is 1, and otherwise finishes the activity.
 */
package com.pelranor.mobconnector.activity;

import android.widget.Toast;

import com.pelranor.mobconnector.bean.SwitchInfo;

final class GameExitRunnable implements Runnable {

	final PlayMouseActivity activity;
	
	GameExitRunnable(final PlayMouseActivity playmouseactivity) {
		this.activity = playmouseactivity;
	}

	@Override
	public final void run() {
		Toast.makeText(activity, "电视已退出游戏,操作结束", Toast.LENGTH_SHORT).show();
		if(SwitchInfo.getInstance().getExitGameSwitch() == 1)
		{
			activity.showInfoDialog();
		}
		else
		{
			activity.finish();
		}
	}

}
