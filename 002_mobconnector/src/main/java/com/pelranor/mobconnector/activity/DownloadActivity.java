/*
 * Lists download tasks in a two-group expandable list. Group 0 holds the manager's queued tasks
 * and group 1 its paused tasks, both taken from the DownloadManager2 singleton. A
 * DownloadProgressListener set on the manager and a PackageAddedReceiver for package installs are
 * both built with this activity. The public removeGame and refreshGame edit the two lists in place
 * and then redraw the list. The manage button toggles an edit flag on every listed GameInfo.
 * onDestroy unregisters the receiver and removes the listener.
 */
package com.pelranor.mobconnector.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.adapter.DownloadExpandableAdapter;
import com.pelranor.mobconnector.bean.GameInfo;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

import java.util.ArrayList;
import java.util.List;

public class DownloadActivity extends BaseActivity implements OnClickListener
{
	private RelativeLayout rootLayout;
	private TextView backButton;
	private TextView titleText;
	private TextView toPhoneHallButton;
	private TextView tipText;
	private TextView manageButton;
	/**
	 * Toggled by the manage button. removeGame reapplies it so the remaining items keep the
	 * current mode.
	 */
	private boolean editMode;
	private float screenWidth;
	private float density;
	private List groupTitles;
	private List groups;
	private ExpandableListView expandableList;
	private DownloadExpandableAdapter listAdapter;
	private DownloadManager2 downloadManager;
	/**
	 * groups holds this same reference, so edits here appear in the adapter once it is notified.
	 */
	private List waitingList;
	/**
	 * Despite its name, it holds getPausedTasks(), the second group.
	 */
	private List inProgressList;
	private PackageAddedReceiver receiver;
	private DownloadProgressListener progressListener;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_manage);
		editMode = false;
		//初始化界面组件
		rootLayout = (RelativeLayout) findViewById(R.id.activity_download_manage_rl);
		backButton = (TextView) findViewById(R.id.activity_download_manage_left_back);
		titleText = (TextView) findViewById(R.id.activity_download_manage_center_tv);
		toPhoneHallButton = (TextView) findViewById(R.id.activity_donwload_manage_go_to_phone_app);
		tipText = (TextView) findViewById(R.id.activity_donwload_manage_tv);
		manageButton = (TextView) findViewById(R.id.activity_download_manage_mananger_btn); 

		//设置界面适配
		density = ScreenUtil.getWidthScale(this);
		screenWidth = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleHeight(rootLayout, screenWidth);
		ViewScaler.scale(backButton, density, screenWidth);
		ViewScaler.scale(titleText, density, screenWidth);
		ViewScaler.scale(toPhoneHallButton, density, screenWidth);
		ViewScaler.scale(tipText, density, screenWidth);
		ViewScaler.scale(manageButton, density, screenWidth);
		
		backButton.setOnClickListener(this);
		toPhoneHallButton.setOnClickListener(this);
		tipText.setOnClickListener(this);
		manageButton.setOnClickListener(this);

		downloadManager = DownloadManager2.getInstance();
		
		progressListener = new DownloadProgressListener(this);
		downloadManager.setListener(progressListener);
		expandableList = (ExpandableListView) findViewById(R.id.activity_download_manage_expandableListView);
		groupTitles = new ArrayList();
		groupTitles.add("待安装游戏");
		groupTitles.add("进行中的任务");
		groups = new ArrayList();
		waitingList = downloadManager.getQueuedTasks();
		inProgressList = downloadManager.getPausedTasks();
		groups.add(waitingList);
		groups.add(inProgressList);
		
		listAdapter = new DownloadExpandableAdapter(this, groupTitles, groups);
		
		expandableList.setAdapter(listAdapter);
		// Both groups start expanded, and GroupClickBlocker receives group clicks. refreshGame
		// expands both groups again after each change.
		expandableList.expandGroup(0);
		expandableList.expandGroup(1);
		expandableList.setCacheColorHint(Color.TRANSPARENT);
		expandableList.setOnGroupClickListener(new GroupClickBlocker(this));
		
		IntentFilter intenter = new IntentFilter(); 
		intenter.addAction(Intent.ACTION_PACKAGE_ADDED); 
		// Package-added broadcasts carry a package: URI, so without this data scheme the filter
		// would match none of them.
		intenter.addDataScheme("package");
		receiver = new PackageAddedReceiver(this);
		this.registerReceiver(receiver, intenter);
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.unregisterReceiver(receiver);
		downloadManager.removeListener(progressListener);
	}
	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.activity_donwload_manage_go_to_phone_app:
			intent = new Intent();
			intent.setClass(this, PhoneGameHallActivity.class);
			this.startActivity(intent);
			this.finish();
			break;
		case R.id.activity_download_manage_left_back:
			this.finish();
			break;
		case R.id.activity_download_manage_mananger_btn:
			// Flips the flag, and setEditMode applies the new value to the button text and every
			// item.
			if (editMode)
			{
				editMode = false;
				setEditMode(editMode);
			}
			else
			{
				editMode = true;
				setEditMode(editMode);
			}
			break;
		}
	}
	/**
	 * Sets the button label, copies the flag onto every item in both lists, then notifies the
	 * adapter so the rows redraw. With both lists empty, only the label changes.
	 */
	private void setEditMode(boolean editMode)
	{
		if (editMode)
		{
			manageButton.setText("完成");
			for (GameInfo gameInfo : (List<GameInfo>) waitingList)
			{
				gameInfo.setEditMode(true);
			}
			for (GameInfo gameInfo : (List<GameInfo>) inProgressList)
			{
				gameInfo.setEditMode(true);
			}
		}
		else
		{
			manageButton.setText("管理");
			for (GameInfo gameInfo : (List<GameInfo>) waitingList)
			{
				gameInfo.setEditMode(false);
			}
			for (GameInfo gameInfo : (List<GameInfo>) inProgressList)
			{
				gameInfo.setEditMode(false);
			}
		}
		listAdapter.notifyDataSetChanged();
	}
	private Handler handler = new Handler();
	/**
	 * Items match by getApkUrl(), not by identity, so gameInfo and every apkUrl must be
	 * non-null.
	 */
	public final void removeGame(final GameInfo gameInfo)
	{
		int i,j;
		for (i = 0; i < waitingList.size(); i ++)
		{
			GameInfo info = (GameInfo) waitingList.get(i);
			if (info.getApkUrl().equals(gameInfo.getApkUrl()))
			{
				waitingList.remove(i);
			}
		}
		for (j = 0; j < inProgressList.size(); j ++)
		{
			GameInfo info = (GameInfo) inProgressList.get(j);
			if (info.getApkUrl().equals(gameInfo.getApkUrl()))
			{
				inProgressList.remove(j);
			}
		}
		// Reapplies the current mode, which also notifies the adapter after the removals.
		setEditMode(editMode);
	}
	/**
	 * name is compared with each item's apkUrl. A match is replaced by the manager's current
	 * task, and is left unchanged when the manager returns null.
	 */
	public final void refreshGame(String name)
	{
		int i, j;
		for (i = 0; i < waitingList.size(); i ++)
		{
			GameInfo info = (GameInfo) waitingList.get(i);
			if (info.getApkUrl().equals(name))
			{
				GameInfo data2 = downloadManager.getTask(name);
				if (data2 != null){
					// A queued task with downloadState 8 leaves the list.
					if (data2.getDownloadState() == 8)
					{
						waitingList.remove(i);
					}
					else
					{
						waitingList.set(i, data2);
					}
				}
			}
		}
		// Runs after the waiting loop, so an item moved into waitingList here is not checked
		// again. For example, a paused item matching name with state 6 is removed at j and
		// appended to waitingList.
		for (j = 0; j < inProgressList.size(); j ++)
		{
			GameInfo info = (GameInfo) inProgressList.get(j);
			if (info.getApkUrl().equals(name))
			{
				GameInfo data2 = downloadManager.getTask(name);
				if (data2 != null){
					// A paused task with downloadState 6 moves to the end of the waiting list.
					if (data2.getDownloadState() == 6)
					{
						inProgressList.remove(j);
						waitingList.add(data2);
					}
					else
					{
						inProgressList.set(j, data2);
					}
				}
			}
		}
		// Redraws both groups after the in-place replacements, removals and moves above.
		listAdapter.notifyDataSetChanged();
		expandableList.expandGroup(0);
		expandableList.expandGroup(1);
	}
}
