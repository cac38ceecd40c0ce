package com.pelranor.mobconnector;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.pelranor.mobconnector.bean.DeviceInfo2;
import com.pelranor.mobconnector.bean.Pointer;
import com.pelranor.mobconnector.device.SubnetScanner;
import com.pelranor.mobconnector.listener.AddListener;
import com.pelranor.mobconnector.listener.CancelListener;
import com.pelranor.mobconnector.listener.CompleteListener;
import com.pelranor.mobconnector.listener.EventListener;
import com.pelranor.mobconnector.listener.PageListener;
import com.pelranor.mobconnector.listener.RemoveListener;
import com.pelranor.mobconnector.listener.ReportListener;
import com.pelranor.mobconnector.listener.StatusListener;
import com.pelranor.mobconnector.listener.TaskStateListener;
import com.pelranor.mobconnector.listener.VersionListener;
import com.pelranor.mobconnector.util.JsonParser;
import com.pelranor.mobconnector.util.RequestFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import com.solratra.baselib.utils.StringUtils;

/**
 * Singleton bridge to the native "JNIThreads" library. Native code calls the static methods below,
 * which hand each event to listeners held on the shared manager instance.
 */
public class MyJniManager {
	private static final int MINVS = 10;
	private static final int VS=10;
	static MyJniManager manager;
	private boolean conFirst;	//是否初次連接
	private AddListener getNewGameListener;
	RemoveListener newTvInfoListener;
	private CompleteListener exitGameListener;
	private CancelListener myGameListener;
	private boolean isInit;
	private Timer  mTimer ;
	private TaskStateListener connectListener;
	private EventListener mStartGameListener;
	private VersionListener conVersionListener;
	private PageListener useStateListener;
	private ReportListener memoSpeedListener;
	private StatusListener checkGameStatueListener;
	
	private SubnetScanner deviceScanner;
	List<DeviceInfo2>  tvInfos = new ArrayList<DeviceInfo2>();
	DeviceInfo2 curTvInfo;
	DeviceInfo2 curGame;
	private Context context;
	private MyJniManager(){
		
	}
	static{
		// Loaded when the class initialises, so every native method below is bound before startJni
		// or any other native call can run.
		System.loadLibrary("JNIThreads");
	}
	public static MyJniManager getInstance(){
		if(manager == null){
			manager = new MyJniManager();
		}
		return manager;
	}
	
	/**
	 * Runs once until exitApp; later calls are ignored. setJNIEnv must come before startJni so the
	 * native side can call back into the static methods as soon as it starts.
	 */
	public void init(Context context){
		
		if(!isInit){
			startTimer();
			this.context = context;
			setJNIEnv();
			isInit=true;
			// MINVS and VS go to the native side as min_client_vs and client_vs.
			startJni(Build.MODEL, getMacAddr(context),
					MINVS, VS);
		}
	}
	
	private void startTimer() {
		if (mTimer==null) {
			mTimer=new Timer();
			StaleTvInfoCleaner  timerTask=new StaleTvInfoCleaner(this);
			// First sweep after 2000 ms, then one every 10000 ms.
			mTimer.schedule(timerTask , 2000, 10000);
			
		}
	}
	  
	public void clearList(){
		if(tvInfos!=null){
			tvInfos.clear();
		}
		
	}

	/**
	 * Type 1 entries are left alone. Every entry matching both deviceId and clientId gets the new
	 * game info, since the loop does not stop at the first match.
	 */
	public void updateList(DeviceInfo2 newInfo) {
		if (newInfo.getType() != 1) {
			for (int j = 0; j < tvInfos.size(); j++) {
				if (((DeviceInfo2) tvInfos.get(j)).getDeviceId() == newInfo
						.getDeviceId()
						&& ((DeviceInfo2) tvInfos.get(j)).getClientId() == newInfo
								.getClientId()) {
					((DeviceInfo2) tvInfos.get(j))
							.setGameInfo(newInfo.getGameInfo());
				}

			}
		}
	}
	
	
	/**
	 * Drops the current TV and the device list before the native side stops, then stops the
	 * sweep timer, so a later init starts both again.
	 */
	public void exitApp(){
		manager.curTvInfo=null;
		clearList();
		stopJni();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		isInit = false;
	}
	
	/**
	 * Returns "mac" when there is no wifi service or no connection info, or when StringUtils.isEmpty
	 * returns true for the reported address.
	 */
	public static String getMacAddr(Context app){
		
		WifiManager wifi=(WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		String macAddress;
		if (wifi == null) {
			macAddress = "mac";
		} else {
			WifiInfo info = wifi.getConnectionInfo();

			if (info == null) {
				macAddress = "mac";
			} else {
				if (StringUtils.isEmpty(info.getMacAddress())) {
					
					macAddress = "mac";
				} else {
					macAddress = info.getMacAddress();
				}
				
			}
		}
		return macAddress;
	}
	
	/**
	 * 底層調用 遊戲退出通知 
	 * @param operater
	 */
	public static void exitGame(int operater) {
        // The static callbacks read manager directly, so getInstance must have run first; init's
        // caller already does this.
        if(manager.exitGameListener!=null){
        	manager.exitGameListener.onDone();
        }

	}
	    /**
	     * 底層調用遊戲啟動通知
	     * @param userId
	     * @param address
	     * @param port
	     * @param frame
	     * @param operater
	     */
		public static void startGame(int userId, String address, String port,
				int frame, int operater) {
			if(manager.mStartGameListener!=null){
				// Only userId, port and frame are passed on; address and operater are dropped.
				manager.mStartGameListener.onEvent(userId, port, frame);
			}

		}
		/**
	     * 獲取遊戲狀態
	     * @param frame
	     * @param operater
	     */
		public static void gameStatue(int frame, int operater) {
			Log.e("TAG","gameStatue...staue = "+frame);
			
		}
		
		public static void getSpeedInfo(String totalMemory, String usedMemory, String percent,
				int status) {
			if(manager.memoSpeedListener!=null){
				manager.memoSpeedListener.onReport(totalMemory, usedMemory, percent, status);
			}
		}
		
		public static void startPay(String payInfo, int operater) {
			Log.e("TAG","startPay...payInfo = "+payInfo);
		}
		
		public static void startAllGame(String gameInfo, int operater) {
			if(manager.myGameListener!=null){
				manager.myGameListener.onCancel(gameInfo);
			}
		}
		
		public static void startInput(int operater) {
			Log.e("TAG","startInput...");
		}
		
		public static void contralTag(int userId, int operater) {
		}
		public static void loactionPlayer(float address, float port,
				int operater) {
		}
		
		public static void startApp(String appInfo, int operater) {
			Log.e("TAG","startApp...appInfo = "+appInfo);
		}
		
		public static void getIsInstalled(int userId, String packageName,
				int state, int gameId, int errorCode) {
			if(manager.checkGameStatueListener!=null){
				manager.checkGameStatueListener.onResult(state, packageName, gameId);
			}
		}
		
		/**
		 * Type 2 only resizes curGame. Any other type sets conFirst and updates curTvInfo in
		 * place, keeping its connected flag, or adopts the parsed object when no TV is current.
		 */
		public static void sendTvAllInfo(String json, int ipValue, int port) {
            DeviceInfo2 deviceInfo = JsonParser.parseDeviceInfo(json);
            if (deviceInfo != null) {
            	
	                if (deviceInfo.getType() == 2) {
	                    if (manager.curGame != null) {
	                        manager.curGame.setWidth(deviceInfo.getWidth());
	                        manager.curGame.setHeight(deviceInfo.getHeight());
	                    }
	                } else {
	                	manager.setConFirst(true);
	                    if (manager.curTvInfo != null) {
	                    	manager.curTvInfo.setWidth(deviceInfo.getWidth());
	                    	manager.curTvInfo.setHeight(deviceInfo.getHeight());
	                    	manager.curTvInfo.setName(deviceInfo.getName());
	                    	manager.curTvInfo.setVersion(deviceInfo.getVersion());
	                    	manager.curTvInfo.setServerAddress(deviceInfo.getServerAddress());
	                    	manager.curTvInfo.setIp(deviceInfo.getIp());
	                    } else {
	                    	manager.curTvInfo = deviceInfo;
	                    }
	                    // In this callback ipValue is stored as the numeric IP and port as the
	                    // port.
	                    manager.curTvInfo.setIpValue(ipValue);
	                    manager.curTvInfo.setPort(port);
	                    RequestFactory.getInstance().setServerAddress(deviceInfo.getServerAddress());
	                }
	            
            }
        }
	
		/**
		 * Called once per discovery report. ipValue holds the IPv4 address, least-significant
		 * byte first.
		 */
		public static void sendTvInfo(String json, int ipValue) {
			
			DeviceInfo2 info = JsonParser.parseDeviceInfo(json);
			if (info != null) {
				info.setIpValue(ipValue);
				// little-endian int address to dotted form
				info.setIp((ipValue & 0xff) + "." + (ipValue >> 8 & 0xff) + "."
						+ (ipValue >> 16 & 0xff) + "."
						+ (ipValue >> 24 & 0xff));
				info.setLastSeen(System.currentTimeMillis());
				// Type 3 reports never enter the list.
				if (info.getType() != 3) { 
						boolean isKnown = false;
						// Devices are identified by the deviceId and clientId pair. A known device
						// only has lastSeen refreshed, which keeps the cleaner from removing it.
						for (int j = 0; j < manager.tvInfos.size(); j++) {
							if (((DeviceInfo2) manager.tvInfos.get(j))
									.getDeviceId() == info
									.getDeviceId()
									&& ((DeviceInfo2) manager.tvInfos.get(j))
											.getClientId() == info
											.getClientId()) {
								isKnown = true;
								((DeviceInfo2) manager.tvInfos.get(j))
								.setLastSeen(System.currentTimeMillis());
								if (info.getType() != 1) {
									// Game fields are copied and onAdded fires unless both names
									// pass StringUtils.isNotEmpty and are equal.
									if (!StringUtils.isNotEmpty(((DeviceInfo2) manager.tvInfos.get(j))
													.getGameName())
											|| !StringUtils.isNotEmpty(info.getGameName())
											|| !((DeviceInfo2) manager.tvInfos.get(j))
													.getGameName()
													.equals(info.getGameName())) {
										((DeviceInfo2) manager.tvInfos
												.get(j)).setGameName(info
														.getGameName());
										((DeviceInfo2) manager.tvInfos.get(j)).setGameInfo(info.getGameInfo());
										((DeviceInfo2) manager.tvInfos.get(j)).setGameId(info.getGameId());
										if (manager.getNewGameListener!=null) {
											manager.getNewGameListener.onAdded(info);
										}
										
									}
								}
								break;

							}
						}
						if (!isKnown) {
							
							// A newly listed device that is already curTvInfo starts out marked
							// connected.
							if (manager.curTvInfo !=null&&
									manager.curTvInfo.getDeviceId() == info.getDeviceId()
									&& manager.curTvInfo.getClientId() == info
											.getClientId()) {
								info.setConnected(true);
							} 
							
							manager.tvInfos.add(info);
							// For a new game entry, onAdded is reached only when newTvInfoListener
							// is also set.
							if (manager.newTvInfoListener!=null) {
								manager.newTvInfoListener.onRemoved(info);
								if (info.getType() != 1) {
									if (manager.getNewGameListener!=null) {
										manager.getNewGameListener.onAdded(info);
									}
								   
								}
							}
							
						}
				}
			}
		}
		
		/**
		 * deviceId and clientId are matched against each entry's. status 1 means connected: type
		 * 1 makes the entry curTvInfo (onWaiting), otherwise curGame (onResume2). Other status values
		 * call onStart2 or onSuccess and leave the connected flag unchanged.
		 */
		public static void conStatue(int deviceId, int status, int clientId, int type) {
			
			for(int j=0;j<manager.tvInfos.size();j++){
				if(manager.tvInfos.get(j).getDeviceId()==deviceId&&
						 manager.getTvInfos().get(j).getClientId()==clientId){
						if(status ==1){
							 ((DeviceInfo2) manager.tvInfos.get(j)).setConnected(true);
								if (type == 1) {
									manager.curTvInfo = ((DeviceInfo2) manager.tvInfos.get(j));
									if (manager.connectListener!=null) {
										manager.connectListener.onWaiting(manager.curTvInfo);
									}
									
								} else {
									manager.curGame = ((DeviceInfo2) manager.tvInfos.get(j));
									if (manager.connectListener!=null) {
										manager.connectListener.onResume2(manager.curGame);
									}
									
								}
								return;
							
						}else {
							if (manager.connectListener!=null) {
								if (type == 1) {
									manager.connectListener.onStart2((DeviceInfo2) manager.tvInfos.get(j));
								} else {
									manager.connectListener.onSuccess((DeviceInfo2) manager.tvInfos.get(j));
								}
								// With no listener the loop keeps going, and the trailing block
								// also sends nothing.
								return;
							}
							
						}
				}

			}
			// No list entry matched, so the same callback is sent with null.
			if (manager.connectListener!=null) {
				if(status ==1){
					if (type == 1) {
						
						manager.connectListener.onWaiting(null);
						
					} else {
						manager.connectListener.onResume2(null);
					}
				}else {
					if (type == 1) {
						manager.connectListener.onStart2(null);
					} else {
						manager.connectListener.onSuccess(null);
					}
				}
			}
				
			
		}
		
		/**
		 * Clears the connected flag on the matching list entry. It then drops curTvInfo for type
		 * 1, or curGame otherwise.
		 */
		public static void breakDev(int deviceId, int clientId) {
			for(int j=0;j<manager.tvInfos.size();j++){
				if(manager.tvInfos.get(j).getDeviceId()==deviceId&&
						manager.tvInfos.get(j).getClientId()==clientId){
					
					((DeviceInfo2) manager.tvInfos.get(j)).setConnected(false);
					DeviceInfo2  deviceInfo= (DeviceInfo2) manager.tvInfos.get(j);
					if (((DeviceInfo2) manager.getTvInfos().get(j)).getType()==1) {
						 manager.curTvInfo = null;
							if (manager.connectListener!=null) {
									manager.connectListener.onPause2(deviceInfo);									
								
							}
					} else {
						manager.curGame = null;
						if (manager.connectListener!=null) {
							manager.connectListener.onFailure(deviceInfo);
						}
						
					}
					break;
				}

			}
			// This also covers a current device that is no longer in the list. If the list match
			// already nulled curTvInfo, onPause2 is not sent a second time.
			if (manager.curTvInfo!=null&&
					manager.curTvInfo.getDeviceId()==deviceId&&
					manager.curTvInfo.getClientId()==clientId) {
				if (manager.connectListener!=null) {
					manager.connectListener.onPause2(manager.curTvInfo);
					manager.curTvInfo = null;
				}
				
			}else if (manager.curGame!=null&&
					manager.curGame.getDeviceId()==deviceId&&
					manager.curGame.getClientId()==clientId) {
				if (manager.connectListener!=null) {
					manager.connectListener.onFailure(manager.curGame);
					manager.curGame = null;
				}
			
			}
			
		}
		
		//获取使用状态回调
		public static void getUseState(int state) {
			Log.e("TAG","state = "+state);
			
			if(manager.useStateListener!=null){
			manager.useStateListener.onPageSelected(state);
			}
		
		}

	public DeviceInfo2 getCurInfo(){
		return curTvInfo;
	}

	public DeviceInfo2 getCurGame() {
		return curGame;
	}

	public List<DeviceInfo2> getTvInfos() {
		return tvInfos;
	}


	public boolean isConFirst() {
		return conFirst;
	}

	public void setConFirst(boolean conFirst) {
		this.conFirst = conFirst;
	}

	/**
	 * Reads the shared manager, which is the same object as this.
	 */
	public boolean isConnected(){
		if (manager.curTvInfo == null) {
           return false;
        } else {
            return manager.curTvInfo.isConnected();
        }
	}
	
	public boolean isGameConnected(){
		if (manager.curGame == null) {
           return false;
        } else {
            return manager.curGame.isConnected();
        }
	}
	
	public void setExitGameListener(CompleteListener exitGameListener) {
		this.exitGameListener = exitGameListener;
	}


	public void setCurGameInfo(DeviceInfo2 curGame) {
		this.curGame = curGame;
	}
	

	public void setConnectListener(TaskStateListener callBack){
		
		manager.connectListener = callBack;
	}
	

	public void setNewInfoListener(RemoveListener newInfoListener){
		newTvInfoListener = newInfoListener;
	}
	
	public void setGetNewGameListener(AddListener getNewGameListener) {
		this.getNewGameListener = getNewGameListener;
	}
	
	public void setMyGameListener(CancelListener myGameListener) {
		this.myGameListener = myGameListener;
	}
	
	public void setmStartGameListener(EventListener mStartGameListener){
		this.mStartGameListener = mStartGameListener;
	}
	
	public void setConVersionListener(VersionListener conVersionListener) {
		this.conVersionListener = conVersionListener;
	}
	
	public void setMemoSpeedListener(ReportListener memoSpeedListener) {
		this.memoSpeedListener = memoSpeedListener;
	}
	
	public PageListener getUseStateListener() {
		return useStateListener;
	}

	public AddListener getGetNewGameListener() {
		return getNewGameListener;
	}

	public StatusListener getCheckGameStatueListener() {
		return checkGameStatueListener;
	}
	
	public void setCheckGameStatueListener(
			StatusListener checkGameStatueListener) {
		this.checkGameStatueListener = checkGameStatueListener;
	}

	public void setUseStateListener(PageListener useStateListener) {
		this.useStateListener = useStateListener;
	}

	public void setCurTvInfo(DeviceInfo2 curTvInfo){
		this.curTvInfo =curTvInfo;
	}
	
	/**
	 * Empties each slot that still holds this listener, for a screen that goes away; a slot a
	 * newer screen has taken keeps its own. The new-TV slot stays set: sendTvInfo passes new game
	 * devices on to getNewGameListener only while it is.
	 */
	public void removeListener(Object listener){
		if (getNewGameListener == listener) getNewGameListener = null;
		if (exitGameListener == listener) exitGameListener = null;
		if (myGameListener == listener) myGameListener = null;
		if (connectListener == listener) connectListener = null;
		if (mStartGameListener == listener) mStartGameListener = null;
		if (useStateListener == listener) useStateListener = null;
		if (memoSpeedListener == listener) memoSpeedListener = null;
		if (checkGameStatueListener == listener) checkGameStatueListener = null;
	}
	
	/**
	 * The native side is given the device model and MAC from init, along with the client version
	 * range.
	 */
	public   native void startJni( String model,String mac, int min_client_vs,int client_vs);

	public native void checkUseState(int deviceId, int clientId);
	
	public native void keyEvent(int deviceId, int clientId, int type, int key, int action);
	
	public native void mouseEvent(int deviceId, int clientId, int action, float x, float y, int mode);
	
	public native void mouseMove(int deviceId, int clientId, float x, float y);
	
	public native void connectServer(int deviceId, int clientId, int type);
	
	public native void closeTcpClient(int deviceId, int clientId);
	
	public native void setJNIEnv();
	
	public native void stopJni();
	
	public native void inputText(int deviceId, int clientId,int rn, String tag);
	
	public native void mouseMoveDown(int deviceId, int clientId, float x, float y);
	
	public native void pspMove(int deviceId, int clientId, float x, float y);
	
	public native void sendSimulator(int deviceId, int clientId, int type, int action, int command);
	
	public native void sendSensor(int deviceId, int clientId, int type, float x, float y, float z);
	
	public native void sendGame(int count,int count2,int rid,String info);
	
	public native void sendExitGame(int count,int count2,int rid,String info);
	
	public native void sendApp(int count,int count2,int rid,String info);
	
	public native void payInfo(int count,int count2,String info);
	
	public native void getSpeedInfo(int deviceId,int clientId,int action);
	
	public native void getMyGame(int deviceId, int clientId);
	
	/**
	 * points carries one Pointer for each touch in the multi-touch event.
	 */
	public native void sendMutiEvent(int deviceId, int clientId, int type, int action, int count, Pointer[] points);
	
	public native void isInstalled(int deviceId,int clientId,int gameId,int appType,String packageName);
}
