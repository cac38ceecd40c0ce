package com.pelranor.mobconnector;

import android.app.Application;

import com.c.a.a.a.a.c;
import com.c.a.b.a.j;
import com.c.a.b.g;
import com.c.a.b.h;
import com.pelranor.mobconnector.bean.SwitchInfo;
import com.pelranor.mobconnector.util.Constants;
import com.pelranor.mobconnector.util.DownloadManager2;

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
		
		
		// Preferences are loaded before JNI init so they are available to anything started after
		// it.
		SwitchInfo.getInstance().loadFromPrefs(this);
		//初始化JNI
		MyJniManager.getInstance().init(getApplicationContext());
		new LocalServerThread(this).start();
		
		File cacheDir = new File(Constants.cacheDir);
		g config = new h(this)
		.a().b()
		.a(new com.c.a.a.a.b.c())
		.a(new c(cacheDir, new com.c.a.a.a.b.c()))
		.a(j.LIFO)
		.c();
		com.c.a.b.f.a().a(config);
		
		serviceHolder = DownloadManager2.getInstance();
		serviceHolder.init(this);
		
		// Binary installation runs on its own thread, so onCreate returns without waiting for it.
		new Thread(new StartupTask(this)).start();
	}
	
	
	
}
