/*
 * Sets up state for the whole process at app start. Static fields hold the logged-in user's
 * details and the update and login flags that activities read and write directly. onCreate resets
 * the app state to -1 and then configures the Universal Image Loader singleton once, so later
 * display calls share its thread pool, caches and default placeholder options.
 */
package com;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.galvolia.R;

public class MyApplication extends Application {		
	public static int mAppState;
	
	public static String userId;

    public static int userType = 0;
	
	public static String userPhone;
	
	public static String userHead;

    public static String userLevel;
	
	/**
	 * Being static synchronized, this locks on MyApplication.class, but the field is public and
	 * can still be written without the lock.
	 */
	public static synchronized void setAppState (int mAppState) {
		MyApplication.mAppState = mAppState;
	}

    /**
     * 判断是否可以升级APK
     */
    public static boolean ableUpateAPK = false;
    /**
     * 判断是否已经登录
     */
    public  static boolean isLogin = false;
	@Override
	public void onCreate() {
		super.onCreate();
		// This runs once per process start, so -1 marks a freshly created process until some code
		// calls setAppState.
		mAppState = -1;
		// ImageLoader must be initialised before any display call, so it is done here before any
		// activity runs.
		initImageLoader();
	}
	/**
	 * Three loader threads use LIFO order, so the most recently requested image starts first. The
	 * memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, the disk cache at 50 MB or 100
	 * files, and cache file names are MD5 hashes of the URI.
	 */
	public void initImageLoader() {
		// Create global configuration andinitialize ImageLoader with this
		// configuration
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				// 设置线程的优先级
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator()) // 将保存的时候的URI名称用MD5加密
				.tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSize(2 * 1024 * 1024) // 内存缓存的最大值
				.diskCacheSize(50 * 1024 * 1024) // 设置最大硬盘缓存空间
				.memoryCacheExtraOptions(480, 800) // max width, max height，即保存的每个缓存文件的最大长宽
				.diskCacheFileCount(100).writeDebugLogs()
				.defaultDisplayImageOptions(doGetOptions()) // 设置图片下载和显示的工具类
				.writeDebugLogs // 打印log信息
				().build();
		ImageLoader.getInstance().init(config);
	}
	/**
	 * One drawable serves as the placeholder while loading, for an empty URI and on failure, so a
	 * broken image looks the same as one still loading.
	 */
	public DisplayImageOptions doGetOptions() {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true) // 加载图片时会在内存中加载缓存
				.cacheOnDisk(true) // 加载图片时会在磁盘中加载缓存
				.showImageOnLoading(R.drawable.i_want_toinves_image)
				.showImageForEmptyUri(R.drawable.i_want_toinves_image)
				.showImageOnFail(R.drawable.i_want_toinves_image)
				.build();
		return options;
	}
}
