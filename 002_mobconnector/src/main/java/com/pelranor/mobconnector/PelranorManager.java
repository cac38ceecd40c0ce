package com.pelranor.mobconnector;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.DownloadManager2;
import com.pelranor.tvdownloader.download.DeviceInfo;

import java.io.File;

/**
 * Application entry point. It sets up preferences, the native bridge, the local server, the image
 * cache and downloads before any activity runs.
 */
public class PelranorManager extends Application {

	private DownloadManager2 serviceHolder;
	@Override
	public void onCreate() {
		super.onCreate();
		
		
		// the device parameters every request carries (RequestFactory)
		DeviceInfo.getInstance().init(this);
		// Preferences are loaded before JNI init so they are available to anything started after
		// it.
		SwitchInfo.getInstance().loadFromPrefs(this);
		//初始化JNI
		MyJniManager.getInstance().init(getApplicationContext());
		new LocalServerThread(this).start();
		
		File cacheDir = new File(Constants.cacheDir);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
		.denyCacheImageMultipleSizesInMemory().writeDebugLogs()
		.discCacheFileNameGenerator(new Md5FileNameGenerator())
		.discCache(new UnlimitedDiscCache(cacheDir, new Md5FileNameGenerator()))
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
		
		serviceHolder = DownloadManager2.getInstance();
		serviceHolder.init(this);
		
		// Binary installation runs on its own thread, so onCreate returns without waiting for it.
		new Thread(new StartupTask(this)).start();
	}
	
	
	
}
