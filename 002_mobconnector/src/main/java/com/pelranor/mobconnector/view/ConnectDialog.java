/*
 * Shows a scaled connection dialog that moves between four screens: a found game, connecting,
 * connection failed and connection dropped. Each show method sets the texts and buttons and calls
 * loadIcon. The failure and drop screens set state to 1, and the found screen sets it to 2.
 * onClick reads that state to decide whether "later" returns to MainActivity. Icon loading either
 * shows a known URL or asks the server through GameInfoCallback, which writes the URL back into
 * this dialog's package-visible fields.
 */
package com.pelranor.mobconnector.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.common.lib.http.HttpClient;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.activity.MainActivity;
import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.listener.FadeInImageListener;
import com.pelranor.mobconnector.util.ImageConfigHolder;
import com.pelranor.mobconnector.util.RequestFactory;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public final class ConnectDialog extends Dialog implements View.OnClickListener {

	/**
	 * Only the confirm and "later" buttons are hidden while connecting; the close button stays
	 * usable in every state.
	 */
	private Button laterButton;
	private Button primaryButton;
	private Button closeButton;
	private TextView detailText;
	/**
	 * Package-visible so that GameInfoCallback can draw into the same view once the icon URL
	 * arrives.
	 */
	ImageView iconView;

	/**当前的状态. 1:连接失败或断开;2:发现游戏.*/
	private int state;
	
	/**
	 * Cast to Activity in the constructor and in onClick, so callers must pass an Activity.
	 */
	private Context context;
	/**
	 * Package-visible because GameInfoCallback stores the fetched icon URL on this object.
	 */
	DeviceInfo2 gameInfo;
	private TextView titleText;
	DisplayImageOptions imageOptions;

	private TextView hintText;

	FadeInImageListener imageListener;

	/**
	 * Any Context that is not an Activity fails with a ClassCastException in the ScreenUtil calls
	 * below, before the layout is built.
	 */
	public ConnectDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
		View content = View.inflate(context, R.layout.connect_dialog, null);
		float sw,sh;
		Configuration mConfiguration = context.getResources().getConfiguration();
		// Landscape and portrait each take their sw and sh from a different pair of ScreenUtil
		// methods, and the same pair is then passed to every ViewScaler call.
		if(mConfiguration.orientation == Configuration.ORIENTATION_LANDSCAPE){
			sw = ScreenUtil.getWidthByDesignHeight((Activity) context) ;
			sh = ScreenUtil.getHeightByDesignWidth((Activity) context);
		}else{
			sw = ScreenUtil.getWidthScale((Activity) context);
			sh = ScreenUtil.getContentHeightScale((Activity) context);
		}
		RelativeLayout layout = (RelativeLayout) content.findViewById(R.id.root);
		LinearLayout infoLayout = (LinearLayout) content.findViewById(R.id.infoLayout);
		titleText = (TextView) layout.findViewById(R.id.title);
		primaryButton = (Button) layout.findViewById(R.id.konwnow);
		laterButton = (Button) layout.findViewById(R.id.postpone);
		closeButton = (Button) layout.findViewById(R.id.close);
		hintText = (TextView) layout.findViewById(R.id.wyhq);
		detailText = (TextView) layout.findViewById(R.id.detail);
		iconView = (ImageView) layout.findViewById(R.id.icon);

		ViewScaler.scaleMargins(hintText, sw, sh);
		ViewScaler.scaleLayout(titleText, sw, sh);
		ViewScaler.scaleLayout(primaryButton, sw, sh);
		ViewScaler.scaleLayout(laterButton, sw, sh);
		ViewScaler.scaleLayout(detailText, sw, sh);
		ViewScaler.scaleLayout(infoLayout, sw, sh);
		ViewScaler.scaleLayout(iconView, sw, sh);
	
		titleText.setText("发现可连接游戏");
		primaryButton.setText("开始游戏");
		laterButton.setText("稍后");
		iconView.setVisibility(View.VISIBLE);
		closeButton.setOnClickListener(this);
		this.imageOptions = ImageConfigHolder.getInstance().getDisplayOptions();
		this.imageListener = ImageConfigHolder.getInstance().getImageListener();
		//调整宽高度
		WindowManager.LayoutParams linkParam = this.getWindow().getAttributes();
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(linkParam);
		// Both sizes are multiplied by sw, so the 620 by 600 shape stays the same whatever sh is.
		// With sw = 1.5, the dialog is 930 by 900 pixels.
		param.width= (int) (620 * sw);
		param.height= (int) (600 * sw);
		this.setContentView(content, param);

		primaryButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
	}

	/**
	 * With no gameInfo this does nothing. With an empty icon URL it asks the server for the game's
	 * details and lets GameInfoCallback fill in the URL. Otherwise it shows the cached URL
	 * straight away.
	 */
	void loadIcon() {
		if(gameInfo == null){
			return;
		}
		if(gameInfo.getIconUrl() == null || "".equals(gameInfo.getIconUrl())){
			 //请求获取,图标
			 com.loopj.android.http.RequestParams params = RequestFactory.getInstance().createParams();
			 // The id is sent as a decimal string under the "gameid" parameter.
			 params.put("gameid", String.valueOf(gameInfo.getGameId()));
			 HttpClient.request(SwitchInfo.getInstance().getGameInfoUrl(), params,
					new GameInfoCallback(this));
		}else{
			ImageLoader.getInstance().displayImage(gameInfo.getIconUrl(), iconView, imageOptions,imageListener);
		}
		
	}

	/**
	 * Failure and drop screens offer "connect again" and "back to home", and state 1 makes the
	 * second one open MainActivity.
	 */
	public void showConnectError() {
		this.titleText.setText("连接失败");
		this.detailText.setText("连接出现异常");
		primaryButton.setVisibility(View.VISIBLE);
		laterButton.setVisibility(View.VISIBLE);
		primaryButton.setText("再次连接");
		laterButton.setText("回到主页");
		loadIcon();
		state = 1;
	}

	/**
	 * A null value clears gameInfo but leaves the old detail text. A later confirm click then
	 * shows the error toast instead of connecting.
	 */
	public void setGameInfo(DeviceInfo2 gameInfo) {
		this.gameInfo = gameInfo;
		if(gameInfo!=null){
			detailText.setText(gameInfo.getGameName());
		}
	}

	public void showDisconnected() {
		this.titleText.setText("连接断开");
		this.detailText.setText("连接出现异常");
		primaryButton.setVisibility(View.VISIBLE);
		laterButton.setVisibility(View.VISIBLE);
		primaryButton.setText("再次连接");
		laterButton.setText("回到主页");
		loadIcon();
		state = 1;
	}

	/**
	 * Reads gameInfo.getGameName() directly, so setGameInfo with a non-null value must run first.
	 * State 2 makes "later" only close the dialog.
	 */
	public void showGameFound() {
		this.titleText.setText("发现游戏");
		this.detailText.setText(gameInfo.getGameName());
		primaryButton.setVisibility(View.VISIBLE);
		laterButton.setVisibility(View.VISIBLE);
		primaryButton.setText("开始游戏");
		laterButton.setText("稍后");
		state = 2;
		loadIcon();
	}

	/**
	 * Hides both action buttons and leaves state as it was.
	 */
	public void showConnecting() {
		this.titleText.setText("正在连接");
		this.detailText.setText("正在连接...");
		primaryButton.setVisibility(View.GONE);
		laterButton.setVisibility(View.GONE);
		iconView.setVisibility(View.VISIBLE);
		loadIcon();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close:
			this.dismiss();
			break;
		case R.id.konwnow:
			// Switches to the connecting screen before the thread starts, so the buttons are
			// already gone if the connection then fails.
			this.titleText.setText("正在连接");
			this.detailText.setText("正在连接...");
			primaryButton.setVisibility(View.GONE);
			laterButton.setVisibility(View.GONE);
			// Without game info there is nothing to connect to, so a "connection error" toast is
			// shown and the dialog closes.
			if (gameInfo != null) {
				new ConnectGameThread(this).start();
			} else {
				Toast.makeText(context, "连接异常", Toast.LENGTH_SHORT).show();
				this.dismiss();
			}
			return;
		case R.id.postpone:
			// In state 0 or 1, "later" means going home: MainActivity is started whatever the host
			// is.
			if(state!=2){
				Intent intent = new Intent(context, MainActivity.class);
				context.startActivity(intent);
				Activity activity = (Activity) context;
				// A host other than MainActivity is finished, and the method returns without
				// dismissing. If the host is MainActivity, it stays and the dialog is dismissed.
				if(!(activity instanceof MainActivity)){
					activity.finish();
					return;
				}
			}
			this.dismiss();
			break;
		}

	}

	/**
	 * Same as setGameInfo; the three methods below are also plain aliases of the show methods.
	 */
	public void setDeviceInfo(DeviceInfo2 gameInfo) {
		setGameInfo(gameInfo);
	}

	/** Game connect failed. */
	public void showInfo() {
		showConnectError();
	}

	/** Game found. */
	public void updateInfo() {
		showGameFound();
	}

	/** Game dropped. */
	public void showPanel() {
		showDisconnected();
	}

}
