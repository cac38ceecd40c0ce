/*
 * Serializable mutable bean for one device, where many getter and setter names are aliases of a
 * few fields, so a value written under one name is read back under all the others. The int
 * address, port and type feed the native connect, while the dotted host and the port build adb
 * targets.
 */
package com.pelranor.mobconnector.bean;

import java.io.Serializable;

/**
 * A device on the LAN: a TV or a game on it reported by the native side (sendTvInfo), or a host
 * found by the LAN scan. Callers reach the same few fields under many names.
 */
public class DeviceInfo2 implements Serializable {
	/**
	 * Fixed at 1, so the serialized class check does not change with each edit; a field change
	 * that breaks old serialized data needs a new value.
	 */
	private static final long serialVersionUID = 1L;
	// IPv4 as the natives take it, least-significant byte = first octet. conStatue and breakDev
	// hand it back as their first int, so getDeviceId() is this same field.
	private int ipValue;
	// the same address, dotted
	private String host;
	// the TV's TCP port (adb port for scan results). conStatue and breakDev hand it back, so
	// getClientId() is this same field.
	private int port;
	private int udpPort;
	// 1 TV connector service, 2 game on the TV, 3 ignored
	private int type;
	private int width;
	private int height;
	private String name;
	private String mac;
	private String pkgName;
	private int rooted;
	private int canAdb;
	private int capability;
	private int vs;
	private int minVs;
	private String serverAddress;
	private int useState;
	private String gameInfo;
	private int gameId;
	private String logoUrl;
	private boolean connected;
	private long lastSeen;
	private boolean pinned;
	private boolean stale;
	private boolean online;
	// a raw TV found by the LAN scan, which takes the adb install path
	private boolean tv;
	private boolean xiaomi;
	private boolean connectorInstalled;
	private int sdkVersion;

	/**
	 * getIp, getAddress, getDeviceAddress, getTargetId, getConnectionId, getServerIp and
	 * getDeviceId all return ipValue, and setIpValue, setIp(int) and setDeviceId all write it; for
	 * example, setDeviceId(5) makes getServerIp() return 5.
	 */
	public int getIp() {
		return ipValue;
	}

	public int getAddress() {
		return ipValue;
	}

	public int getDeviceAddress() {
		return ipValue;
	}

	public int getTargetId() {
		return ipValue;
	}

	public int getConnectionId() {
		return ipValue;
	}

	public int getServerIp() {
		return ipValue;
	}

	public int getDeviceId() {
		return ipValue;
	}

	public void setIpValue(int ipValue) {
		this.ipValue = ipValue;
	}

	/**
	 * Overloaded with setIp(String) below, which writes host instead, so the argument type alone
	 * decides which field changes and one call never updates both forms.
	 */
	public void setIp(int ipValue) {
		this.ipValue = ipValue;
	}

	public void setDeviceId(int deviceId) {
		this.ipValue = deviceId;
	}

	/**
	 * getPort and seven more getters return port, and setPort and setServerPort both write it, so
	 * a port set for adb is also what getSessionId or getSensorPort hand out.
	 */
	public int getPort() {
		return port;
	}

	public int getDevicePort() {
		return port;
	}

	public int getInputChannel() {
		return port;
	}

	public int getMoveChannel() {
		return port;
	}

	public int getSessionId() {
		return port;
	}

	public int getServerPort() {
		return port;
	}

	public int getSensorPort() {
		return port;
	}

	public int getClientId() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setServerPort(int port) {
		this.port = port;
	}

	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

	public int getType() {
		return type;
	}

	/**
	 * getType, getConnectType, getDeviceType and getConnectKey all read the one type field.
	 */
	public int getConnectType() {
		return type;
	}

	public int getDeviceType() {
		return type;
	}

	public int getConnectKey() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isTv() {
		return tv;
	}

	public void setTv(boolean tv) {
		this.tv = tv;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * getWidth and getScreenWidth, and below getHeight and getScreenHeight, are the same fields.
	 */
	public int getScreenWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public int getScreenHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	/**
	 * getTitle and getGameName read name as well, and setGameName writes it, so naming a game
	 * renames the device.
	 */
	public String getTitle() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * getSubtitle, getHost and getIpAddress all return the dotted host string.
	 */
	public String getSubtitle() {
		return host;
	}

	public String getHost() {
		return host;
	}

	public String getIpAddress() {
		return host;
	}

	public void setIp(String host) {
		this.host = host;
	}

	public String getPackageName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public int getRootStatus() {
		return rooted;
	}

	public int getRootState() {
		return rooted;
	}

	public void setRooted(int rooted) {
		this.rooted = rooted;
	}

	public void setCanAdb(int canAdb) {
		this.canAdb = canAdb;
	}

	public void setCapability(int capability) {
		this.capability = capability;
	}

	/**
	 * capability is read both as simulator status and as touch mode.
	 */
	public int getSimulatorStatus() {
		return capability;
	}

	public int getTouchMode() {
		return capability;
	}

	// no field tells these apart
	public boolean isSpeedUpSupported() {
		return true;
	}

	public boolean isMouseSupported() {
		return true;
	}

	/**
	 * setVersion and setVs both write vs.
	 */
	public int getVersion() {
		return vs;
	}

	public void setVersion(int vs) {
		this.vs = vs;
	}

	public void setVs(int vs) {
		this.vs = vs;
	}

	public void setMinVs(int minVs) {
		this.minVs = minVs;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getServerAddress() {
		return serverAddress;
	}

	public void setServerAddress(String serverAddress) {
		this.serverAddress = serverAddress;
	}

	public void setUseState(int useState) {
		this.useState = useState;
	}

	// a game device's name is its game's name
	public String getGameName() {
		return name;
	}

	public void setGameName(String gameName) {
		this.name = gameName;
	}

	public String getGameInfo() {
		return gameInfo;
	}

	public void setGameInfo(String gameInfo) {
		this.gameInfo = gameInfo;
	}

	public int getGameId() {
		return gameId;
	}

	public void setGameId(int gameId) {
		this.gameId = gameId;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	/**
	 * getLogoUrl, getIconUrl and getImageUrl return logoUrl, and setLogoUrl and setIconUrl both
	 * write it.
	 */
	public String getIconUrl() {
		return logoUrl;
	}

	public String getImageUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public void setIconUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}

	public long getLastSeen() {
		return lastSeen;
	}

	public void setLastSeen(long lastSeen) {
		this.lastSeen = lastSeen;
	}

	public boolean isPinned() {
		return pinned;
	}

	public boolean isStale() {
		return stale;
	}

	public void setStale(boolean stale) {
		this.stale = stale;
	}

	/**
	 * Reports the flag setOnline stored.
	 */
	public boolean isAvailable() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isXiaomi() {
		return xiaomi;
	}

	public void setXiaomi(boolean xiaomi) {
		this.xiaomi = xiaomi;
	}

	/**
	 * Reports the flag setConnectorInstalled stored.
	 */
	public boolean isConnecting() {
		return connectorInstalled;
	}

	public void setConnectorInstalled(boolean connectorInstalled) {
		this.connectorInstalled = connectorInstalled;
	}

	/**
	 * Filled by AdbHelper.checkInstalledApps from the TV's getprop; it stays at its earlier value,
	 * 0 at first, when that output is not a number.
	 */
	public int getSdkVersion() {
		return sdkVersion;
	}

	public void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}
}
