package com.pelranor.mobconnector.activity;

import android.view.View;
import android.widget.Toast;

import com.pelranor.mobconnector.R;

final class NoRootStateRunnable implements Runnable
{
	NoRootStateRunnable(NoRoot activity, int state)
	{
		this.activity = activity;
		this.state = state;
	}

	@Override
	public final void run()
	{
		activity.loadingPanel.setVisibility(View.VISIBLE);
		activity.spinnerImage.clearAnimation();
		activity.progressView.setVisibility(View.GONE);
		activity.rootState = state;
		switch (state)
		{
		case 0:
			Toast.makeText(activity, "获取到权限", Toast.LENGTH_SHORT).show();
			activity.finish();
			break;

		case 1:
			Toast.makeText(activity, "usb未打开", Toast.LENGTH_SHORT).show();
			activity.titleText.setText("USB未打开");
			activity.rootTextButton.setText("请打开电视USB调试模式");
			activity.messageText.setText("电视未开启USB调试模式");
			activity.hintText.setText("请您在电视上查看详情\n如您已在电视完成操作,请您点击刷新按钮或重新进入.");
			activity.iconImage.setBackgroundResource(R.drawable.nousb);
			activity.rootRequestButton.setVisibility(View.VISIBLE);
			activity.rootRequestButton.setText("已打开,再试一次");
			break;
		case 2:
			Toast.makeText(activity, "插件未安装", Toast.LENGTH_SHORT).show();
			activity.titleText.setText("插件未安装");
			activity.rootTextButton.setText("请在电视上安装增强组件");
			activity.messageText.setText("电视缺少游戏增强组件");
			activity.hintText.setText("请先在电视进行安装");
			activity.iconImage.setBackgroundResource(R.drawable.noadb);
			activity.rootRequestButton.setVisibility(View.VISIBLE);
			activity.rootRequestButton.setText("已安装插件,再试一次");
			break;
		case 3:
			Toast.makeText(activity, "Root权限未获取", Toast.LENGTH_SHORT).show();
			activity.rootRequestButton.setVisibility(View.VISIBLE);
			activity.titleText.setText("请先获得权限");
			activity.rootTextButton.setText("您的电视未获得权限");
			if (activity.isGame)
			{
				activity.messageText.setText("操作该游戏需ROOT权限支持");
			} else
			{
				activity.messageText.setText("操作该功能需ROOT权限支持");
			}
			activity.hintText.setText("您的电视未获得ROOT权限\n请先获得ROOT权限后继续操作");
			activity.rootRequestButton.setText("查看获得ROOT权限帮助");
			break;
		}
	}

	final NoRoot activity;
	private final int state;
}
