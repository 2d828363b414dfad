/*
 * Application subclass whose onCreate stores itself in two static fields, sets up the global image
 * loader, copies display metrics into public fields and starts JPush push messaging. After that
 * the instance holds shared state for the whole process: a Volley request queue created on first
 * use, the current User, and the lists of AlipayData and selected Cart items that screens pass
 * around through the getters and setters. A static Activity list filled by add() lets
 * finishAllLoginActivity close LoginActivity screens and lets finishAll close every screen and end
 * the process.
 */
package com.soltebex.eshop.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.soltebex.eshop.R;
import com.soltebex.eshop.activity.LoginActivity;
import com.soltebex.eshop.entity.AlipayData;
import com.soltebex.eshop.entity.Cart;
import com.soltebex.eshop.entity.User;
import com.soltebex.eshop.utils.NetworkUtils;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	
	/**
	 * Set in onCreate and returned by getAppContext, so it is null until the framework has created
	 * the application.
	 */
	private static MyApplication mcontext;
	private static MyApplication instance;
	
	/**
	 * Stays -1 until getConnType copies in the result of NetworkUtils.getNetworkState; it is
	 * static, so every caller sees the last value read.
	 */
	public static int mNetWorkState = -1;
	/**
	 * Screen width and height in pixels plus density values; this class sets them only in
	 * onCreate, from the default display.
	 */
	public int mScreenWidth;
	public int mScreenHeight;
	public int mDensityDpi;
	public float mDensity;
	
	/**
	 * Static, so it outlives any one instance; this class adds to it but never removes entries, so
	 * finished activities stay referenced here.
	 */
	private static List<Activity> activities = new ArrayList<Activity>();
	
	private RequestQueue requestQueue;
	/**
	 * Starts as an empty User rather than null, so getCurrentUser returns null only after
	 * setUser(null).
	 */
	private User user = new User();
	private List<AlipayData> alipayData = new ArrayList<AlipayData>();
	private List<Cart> orderSelectList = new ArrayList<Cart>();

	@Override  
    public void onCreate() {  
        super.onCreate();  
        mcontext = this;
        instance = this;
        
        // ImageLoader must be initialised before its first display call, so this runs before any
        // screen can request images.
        initImageLoader(this);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager manager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE); 
        // getMetrics fills dm in place with the default display's metrics.
        manager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mDensityDpi = dm.densityDpi;
        mDensity = dm.density;
        
        Log.e("screentag", mScreenWidth + ":" + mScreenHeight +","+ mDensityDpi +":" + mDensity);
        
        JPushInterface.setDebugMode(true); 
        JPushInterface.init(mcontext);     
    }
	
	 public static MyApplication getInstance() {
		  
	        // Normally returns the object stored by onCreate; it builds one with new only when
	        // onCreate has not run yet.
	        if (instance == null)
	        {
	        	instance = new MyApplication();
	        }
	        return instance;
	    }
	 
	 public static void initImageLoader(Context context) {
		 
		 DisplayImageOptions options = new DisplayImageOptions.Builder()
		    .delayBeforeLoading(0)
            .showImageOnLoading(R.drawable.pic_loading) // resource or drawable
            .showImageForEmptyUri(R.drawable.pic_loading) // resource or drawable
            .showImageOnFail(R.drawable.pic_loading) // resource or drawable
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .displayer(new SimpleBitmapDisplayer())
            .build();
		 
		  // Disk cache directory under the external storage root; files inside it are named by an
		  // MD5 of the image URI.
		  File cacheDir=new File(Environment.getExternalStorageDirectory()+File.separator+
				  "Universal-Image-Loader/images/");  
		  
	      // LIFO order serves the newest requests first with three threads; the memory cache is
	      // capped at 50 * 1024 * 1024 = 52,428,800 bytes and keeps one decoded size per URI.
	      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		            .defaultDisplayImageOptions(options)
		            .threadPriority(1)
		            .denyCacheImageMultipleSizesInMemory()
		            .diskCacheFileNameGenerator(new Md5FileNameGenerator())
		            .tasksProcessingOrder(QueueProcessingType.LIFO)
		            .threadPoolSize(3)
		            .memoryCache(new LruMemoryCache(50 * 1024 * 1024))
		            .diskCache(new UnlimitedDiskCache(cacheDir))
		            .diskCacheSize(50 * 1024 * 1024)
		            .writeDebugLogs()
		            .build();
		        // Initialize ImageLoader with configuration.
		    ImageLoader.getInstance().init(config);
	 }
	 
	 @SuppressWarnings("static-access")
	public void getConnType(){
		// Refreshes the static mNetWorkState, so callers must invoke this before reading that
		// field if they need a current value.
		mNetWorkState = NetworkUtils.getNetworkState(mcontext);
	 }

    public RequestQueue getRequestQueue() {

        // Created once and reused; building it from the application context keeps the queue from
        // holding any Activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }
    
    public static MyApplication getAppContext() {
        return mcontext;
    }
    
    // User
    public void setUser(User user) {
    	this.user = user;
    }

    public User getCurrentUser() {
    	return user;
    }
    
    // alipayData
    public List<AlipayData> getAlipayData() {
		// Returns the live list rather than a copy, so a caller that changes it changes the shared
		// state.
		return alipayData;
	}

	public void setAlipayData(List<AlipayData> alipayData) {
		this.alipayData = alipayData;
	}
	
	public List<Cart> getOrderSelectList() {
		return orderSelectList;
	}

	public void setOrderSelectList(List<Cart> orderSelectList) {
		this.orderSelectList = orderSelectList;
	}
	
 // 添加Activity到容器中
    public void add(Activity activity){
        // Null is ignored; adding the same activity twice stores it twice.
        if(activity != null){
            activities.add(activity);
        }
    }
    public List<Activity> getActivities() {
        return activities;
    }
  // 关闭所有的登录Activity
    public void finishAllLoginActivity(){
        // Only LoginActivity instances are finished, and they stay in the list afterwards.
        for(Activity activity : activities){
            if(activity != null && (activity instanceof LoginActivity)) {
                activity.finish();
            }
        }
    }
    // 遍历所有Activity并finish
    public void finishAll(){
    	try {
    		for(Activity activity : activities){
                if(activity != null){
                	activity.finish();
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Placed in finally, so the process exits with status 0 even if a finish() call
			// throws; the exit comes straight after the finish requests.
			System.exit(0);
		}
        
    }
}
