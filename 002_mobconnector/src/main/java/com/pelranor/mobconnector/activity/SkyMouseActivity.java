/*
 * Turns the phone into an air mouse. Gyroscope readings are filtered, summed over pairs of
 * readings and sent as mouse movements to the connected device through MyJniManager, while the
 * menu, home and back labels send the matching key presses. onCreate scales the layout, then tries
 * to register for the gyroscope and shows either the gyro controls or the no-gyro panel, depending
 * on the result. The sensor listener is removed on pause and destroy and registered again on
 * resume. mouseButtonPressed decides whether movements are sent as drags or as plain moves.
 */
package com.pelranor.mobconnector.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranor.mobconnector.MyJniManager;
import com.pelranor.mobconnector.R;
import com.pelranor.mobconnector.util.ScreenUtil;
import com.pelranor.mobconnector.util.ViewScaler;

public class SkyMouseActivity extends BaseActivity implements SensorEventListener,OnClickListener{
	
	private RelativeLayout rootLayout;
	
	private TextView leftButtonLabel;
	
	private TextView gyroHintLabel;
	
	private TextView centerButtonLabel;
	
	private ImageView gyroIcon;
	
	private TextView titleLabel;
	
	private RelativeLayout gyroPanel;
	
	private RelativeLayout noGyroPanel;
	
	private ImageView noGyroIcon;
	
	private TextView noGyroTitle;
	
	private TextView noGyroSubtitle;
	
	private TextView gyroDescription;
	
	private ImageView gyroToggleIcon;
	
	private TextView gyroToggleLabel;
	
	private TextView menuButtonLabel;
	
	private TextView homeButtonLabel;
	
	private TextView backButtonLabel;
	
	/**
	 * Holds the value of ScreenUtil.getWidthScale and serves as the x factor for every view.
	 * sensorScale holds getContentHeightScale and is used only as the y factor for view scaling.
	 */
	private float scaleFactor;
	
	private Sensor gyroSensor;
	
	private Handler handler9;
	
	/**
	 * Sums of the filtered rotation rates since the last send. They are cleared after every second
	 * reading, whether or not a movement was sent.
	 */
	private float accumulatedX, accumulatedY;
	
	private float sensorScale;
	
	/**
	 * Package-visible, so classes in this package can set it. When true, onSensorChanged sends
	 * mouseMoveDown instead of mouseMove. onCreate starts it at false.
	 */
	boolean mouseButtonPressed;

	/**
	 * Counts the readings since the last send: it goes to 1, then 2, and is reset to 0 when it
	 * reaches 2.
	 */
	private int count;
	
	public SkyMouseActivity(){
		super();
		this.handler9 = new Handler();
		this.count = 0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sky_mouse_acitivity);
		rootLayout = (RelativeLayout) findViewById(R.id.sky_mouse_main);
		leftButtonLabel = (TextView) findViewById(R.id.leftButton);
		centerButtonLabel = (TextView) findViewById(R.id.centerButton);
		gyroIcon = (ImageView) findViewById(R.id.gyroIcon);
		titleLabel = (TextView) findViewById(R.id.title);
		gyroPanel = (RelativeLayout) findViewById(R.id.gryoPanel);
		gyroToggleIcon = (ImageView) findViewById(R.id.gryoToggleIcon);
		gyroToggleLabel = (TextView) findViewById(R.id.gryoToggle);
		menuButtonLabel = (TextView) findViewById(R.id.menuButton);
		homeButtonLabel = (TextView) findViewById(R.id.homeButton);
		backButtonLabel = (TextView) findViewById(R.id.backButton);
		noGyroPanel = (RelativeLayout) findViewById(R.id.noGyroWarning);
		noGyroIcon = (ImageView) findViewById(R.id.noGyroIcon);
		noGyroTitle = (TextView) findViewById(R.id.noGyroActionBar);
		noGyroSubtitle = (TextView) findViewById(R.id.noGyroActionCtn);
		gyroDescription = (TextView) findViewById(R.id.gryoDescriptionTxt);
		gyroHintLabel = (TextView) findViewById(R.id.gryoWarning);
		gyroIcon.setVisibility(View.GONE);
		scaleFactor = ScreenUtil.getWidthScale(this);
		sensorScale = ScreenUtil.getContentHeightScale(this);
		ViewScaler.scaleHeight(rootLayout, sensorScale);
		ViewScaler.scaleLayout(leftButtonLabel, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(centerButtonLabel, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(titleLabel, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(gyroIcon, scaleFactor, sensorScale);
		ViewScaler.scaleHeight(gyroPanel, sensorScale);
		ViewScaler.scaleLayout(gyroToggleIcon, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(gyroToggleLabel, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(menuButtonLabel, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(homeButtonLabel, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(backButtonLabel, scaleFactor, sensorScale);
		ViewScaler.scaleSize(noGyroPanel, scaleFactor, sensorScale);
		ViewScaler.scaleMargins(noGyroPanel, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(gyroHintLabel, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(noGyroIcon, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(noGyroTitle, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(noGyroSubtitle, scaleFactor, sensorScale);
		ViewScaler.scaleLayout(gyroDescription, scaleFactor, sensorScale);
		// enableGyroSensor both checks for a gyroscope and registers this activity as its
		// listener, so readings start from here. Without a gyroscope, gyroSensor stays null, and
		// onResume, onPause and onDestroy skip the sensor calls.
		if(enableGyroSensor()){
			gyroDescription.setText("左右轻晃手机可移动鼠标");
			noGyroPanel.setVisibility(View.GONE);
			gyroToggleIcon.setVisibility(View.VISIBLE);
		}else{
			gyroDescription.setText("抱歉,您的手机不支持空鼠");
			noGyroPanel.setVisibility(View.VISIBLE);
			gyroToggleIcon.setVisibility(View.GONE);
		}
		leftButtonLabel.setOnClickListener(this);
		menuButtonLabel.setOnClickListener(this);
		homeButtonLabel.setOnClickListener(this);
		backButtonLabel.setOnClickListener(this);
		// The toggle icon gets a touch listener rather than a click listener, so onClick never
		// sees its id.
		gyroToggleIcon.setOnTouchListener(new SkyMouseTouchListener(this));
		mouseButtonPressed = false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			finish();
			break;
		// Each button sends the same code twice, with ACTION_DOWN then ACTION_UP. Nothing is
		// sent while not connected.
		case R.id.menuButton:
			if(MyJniManager.getInstance().isConnected()){
				MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU, 0);
				MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU, 0);
			}
			break;
		case R.id.homeButton:
			if(MyJniManager.getInstance().isConnected()){
				MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME, 0);
				MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HOME, 0);
			}
			break;
		case R.id.backButton:
			if(MyJniManager.getInstance().isConnected()){
				MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0);
				MyJniManager.getInstance().keyEvent(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(), KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0);
			}
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs only when onCreate found a gyroscope. It registers again the listener that onPause
		// removed.
		if(gyroSensor!=null){
			enableGyroSensor();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(gyroSensor!=null){
			disableGyroSensor();
		}
	}
	
	/**
	 * gyroSensor is non-null only if enableGyroSensor registered the listener, so unregistering is
	 * skipped otherwise. Readings stop while the screen is paused and start again when it resumes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(gyroSensor!=null){
			disableGyroSensor();
		}
	}
	
	/**
	 * Unregisters this listener from every sensor it was registered for. It is synchronized like
	 * enableGyroSensor, so the two never run at the same time on this activity.
	 */
	private synchronized void disableGyroSensor(){
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensorManager.unregisterListener(this);
	}
	
	/**
	 * Looks up the default gyroscope and stores it in gyroSensor. If there is one, it registers at
	 * SENSOR_DELAY_GAME and returns true; otherwise it returns false and leaves gyroSensor null.
	 */
	private synchronized boolean enableGyroSensor(){
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		if(gyroSensor==null){
			return false;
		}else{
			sensorManager.registerListener(this, gyroSensor, SensorManager.SENSOR_DELAY_GAME);
			return true;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor != null) {
			// Gyroscope values are rotation rates in rad/s around the device axes. The z rate
			// drives horizontal movement and the x rate drives vertical movement, both with the
			// sign flipped.
			float xx = -event.values[2];
			float yy = -event.values[0];
			// ignore small rotations
			if (xx > -0.15 && xx < 0.15) {
				// Values strictly between -0.15 and 0.15 become 0. For example, a reading of 0.1
				// adds nothing, while 0.15 passes through unchanged.
				xx = 0;
			}
			if (yy > -0.15 && yy < 0.15) {
				yy = 0;
			}
			// Worked pair: xx readings of 0.3 and 0.1 become 0.3 and 0, which sum to 0.3. On the
			// second reading the send uses 0.3 * 2 * 9.8 = 5.88.
			count++;
			accumulatedX += xx;
			accumulatedY += yy;
			// send one movement for every two sensor readings
			if (count == 2) {
				count = 0;
				// The sums are cleared below even when not connected, so rotation while
				// disconnected does not build up into a jump once a connection exists.
				if(MyJniManager.getInstance().isConnected()){
					if(mouseButtonPressed){
						MyJniManager.getInstance().mouseMoveDown(MyJniManager.getInstance().getCurInfo().getIp(), MyJniManager.getInstance().getCurInfo().getPort(),accumulatedX*2*9.8f,  accumulatedY*2*9.8f);
					}else{
						MyJniManager.getInstance().mouseMove(MyJniManager.getInstance().getCurInfo().getIp(),MyJniManager.getInstance().getCurInfo().getPort(),accumulatedX*2*9.8f,  accumulatedY*2*9.8f);
					}
				}
				accumulatedX = 0;
				accumulatedY = 0;
			}

		}
	}

}
