/*
 * Hosts a rotating ad slot that loads ads in the background and swaps them in with a randomly
 * chosen animation. Each constructor validates its settings and calls start2, which checks
 * permissions, starts device-info and location gathering, creates the Handler and triggers the
 * first load. A repeating refresh timer runs only while the view has window focus after a
 * successful start, and it stops on focus loss or detach. Outgoing animations hand control to
 * AdAnimationListener with a numeric code. The static helpers expose private state and the
 * incoming animations to classes in other packages.
 */
package com.zennora.sdk.view;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.zennora.sdk.helper.AdListener;
import com.zennora.sdk.model.DriverDataModel;

import java.util.Random;
import java.util.Timer;

import unnamed.AdAnimationListener;
import unnamed.AdLoadThread;
import unnamed.AnimationTable;
import unnamed.LocationHelper;
import unnamed.RefreshTask;
import unnamed.Rotate3dAnimation;

public class ZennoraAdView extends RelativeLayout {

	/**
	 * Static, so each start2 replaces the helper for every instance.
	 */
	private static LocationHelper locationHelper; 

	public AdListener listener;

	private Context context;
	private boolean started = false;
	private Handler handler;
	private ZennoraAdLayout currentLayout;
	private Timer refreshTimer;
	private Random random;
	private DriverDataModel driverData;
	/**
	 * Boxed so it can hold null, as initDefaults sets it, besides true and false.
	 */
	private Boolean firstAdReceived;

	/**
	 * Milliseconds between refreshes; both constructors reject values outside 20000 to 180000.
	 */
	private int refreshTime;
	private float density;

	private int adWidth;
	/**
	 * Height in pixels; ZennoraAdLayout reads it to place its corner logo.
	 */
	protected int adHeight;
	private int textColor;
	private float textSize;
	public int backgroundColor;

	/**
	 * Shared by all instances: the most recently constructed view sets the key and test flag that
	 * every view sees.
	 */
	public static String adKey;
	public static boolean testing;

	public ZennoraAdView(Context context) {
		this(context, null, 0);
	}

	public ZennoraAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Inflation path. Any exception here, including a bad key or refresh time, is caught and
	 * logged, so the view is created but never started, and inflation does not fail.
	 */
	public ZennoraAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		try {
			this.context = context;
			initDefaults();
			Log.d("ZENNORA_SDK", "initializing ZennoraAdView by xml...");
			PackageManager manager = context.getPackageManager();
			ApplicationInfo info = manager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Custom attributes are looked up under the app's own resource namespace.
			String namespace = "http://schemas.android.com/apk/res/"+ context.getPackageName();
			if (info != null) {
				// When the app has no metadata or no isTesting entry, the view runs in test mode
				// and no key is read.
				testing = info.metaData == null || info.metaData.getBoolean("isTesting", true);
				if (!testing) {
					// Outside test mode the key from the manifest metadata must be exactly 32
					// characters long.
					adKey = info.metaData.getString("zennoraKey");
					if ((adKey == null) || adKey.length() != 32) {
						throw new IllegalArgumentException("zennora key  must be 32 bits");
					}
				} 
			}

			if (attrs != null) {
				// The XML value is in milliseconds and defaults to the 30000 set by initDefaults
				// when absent. It must lie in 20000 to 180000 inclusive, so for example 15000 is
				// rejected.
				refreshTime = attrs.getAttributeIntValue(namespace, "refreshTime", refreshTime);
				if ((refreshTime < 20000) || (refreshTime > 180000)) {
					throw new IllegalArgumentException(" Ad refereshTime must be between 20 secs and 3 minutes");
				}
				textColor = attrs.getAttributeUnsignedIntValue(namespace, "textColor", textColor);
				backgroundColor = attrs.getAttributeUnsignedIntValue(namespace, "backgroundColor", backgroundColor);

				// start2 runs only when attributes are present; with null attrs the view stays
				// idle until start2 is called directly.
				start2(); 
			}
		} catch (Exception e) {
			Log.e("ZENNORA_SDK", e.getMessage(), e);
		}
	}

	/**
	 * Code path: unlike the XML constructor, validation failures throw to the caller.
	 * refreshSeconds is in seconds, so 30 becomes 30000 ms, while 19 becomes 19000 and throws.
	 */
	public ZennoraAdView(Context context, String key, boolean isTesting, int refreshSeconds, int bgcolor, int fontcolor) {
		super(context);
		this.context = context;
		testing = isTesting;
		adKey = key;
		// Called before the colors are applied because it resets them to black and white; it
		// leaves testing and adKey as just set.
		initDefaults();
		backgroundColor = bgcolor;
		textColor = fontcolor;
		Log.d("ZENNORA_SDK","initializing ZennoraAdView by code...");
		if (!isTesting) {
			if ((key == null) || key.length() != 32) {
				throw new IllegalArgumentException("zennora key  must be 32 bits");
			}
		}
		refreshTime = refreshSeconds * 1000;
		if ((refreshTime < 20000) || (refreshTime > 180000)) {
			throw new IllegalArgumentException(" Ad refereshTime must be between 20 secs and 3 minutes");
		}
		start2();
	}

	private void initDefaults() {
		firstAdReceived = null;
		// Seeded from the clock; switchAd uses it to choose animations and table rows.
		random = new Random(System.currentTimeMillis());
		this.adWidth = 0;
		this.adHeight = 0;
		this.backgroundColor = Color.BLACK;
		this.textColor = Color.WHITE;
		this.textSize = 16;
		this.refreshTime = 30000;
		this.density = getResources().getDisplayMetrics().density;
		// Height in pixels: 48 dp, so 72 at density 1.5 (48 × 1.5).
		if (this.density == 1.5)
			this.adHeight = 72;
		else
			this.adHeight = (int) (48 * this.density);
	}

	/**
	 * Requires three manifest permissions in this order and logs the first one missing, then
	 * requires a usable network. An empty string from getNetworkType still passes; only null
	 * fails.
	 */
	private boolean checkPermissions(Context context) {
		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") != PackageManager.PERMISSION_GRANTED){
			Log.e("ZENNORA_SDK", "must be config permission:android.permission.ACCESS_NETWORK_STATE in Manifest.xml");
			return false; 
		}
		if (context.checkCallingOrSelfPermission("android.permission.INTERNET") != PackageManager.PERMISSION_GRANTED){
			Log.e("ZENNORA_SDK", "must be config permission:android.permission.INTERNET in Manifest.xml");
			return false;
		}
		if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
			Log.e("ZENNORA_SDK", "must be config permission:android.permission.READ_PHONE_STATE in Manifest.xml");
			return false;
		}
		if (DriverDataModel.getNetworkType(context) == null) {
			Log.e("ZENNORA_SDK", "not network...");
			return false;
		}
		return true;
	}

	public void start2() { 
		if (checkPermissions(context) == false) {
			return;
		}
		
		// The device-info thread is created and started together here, once permissions are
		// confirmed.
		driverData = new DriverDataModel(context);
		driverData.dataThread.start();
		locationHelper = new LocationHelper(context);
		locationHelper.loadLocation(context);

		// Handler() binds to the calling thread's Looper, so start2 needs a thread that has one,
		// such as the UI thread. The handler is created once and reused on later calls.
		if (handler == null) {
			handler = new Handler();
		}

		// started becomes true only after the first load is launched, and onWindowFocusChanged
		// uses it to gate the refresh timer; a failed permission check leaves it false.
		this.loadAd();
		this.started = true;
	}

	/**
	 * The first RefreshTask run comes refreshTime ms after scheduling and then repeats at that
	 * period, every 30000 ms by default. Each call creates a new Timer; cancelRefresh stops the
	 * one currently held in refreshTimer.
	 */
	public void startRefreshTimer() {
		if (this.refreshTime > 0) {
			refreshTimer = new Timer();
			refreshTimer.schedule(new RefreshTask(this), refreshTime, refreshTime);
		}
	}

	/**
	 * Starts a background load regardless of visibility; start2 calls it for the first ad.
	 */
	public void loadAd() {
		AdLoadThread adLoadThread = new AdLoadThread(this, this, null);
		adLoadThread.start();
	}

	/**
	 * Same load as loadAd, but skipped while the view is not visible.
	 */
	public void refreshAd() {
		if (getVisibility() != View.VISIBLE) {
			return; 
		}
		AdLoadThread adLoadThread = new AdLoadThread(this, this, null);
		adLoadThread.start();
	}

	/**
	 * Picks an animation from randNum in 0..99: below 30 is slide (30%), 30 to 49 is flip (20%),
	 * 50 to 79 is scale (30%) and 80 to 99 is fade (20%), so for example 42 chooses flip. With a
	 * previous layout the out variant runs; with none the in variant adds the new layout at once.
	 * A hidden view skips the switch.
	 */
	public void switchAd(ZennoraAdLayout previousAdLayout ,ZennoraAdLayout   currentAdLayout) {
		if (getVisibility() != View.VISIBLE) {
			return;
		}
		// The background is set on this container because every animation below runs on the whole
		// view, not on the layouts.
		super.setBackgroundColor(this.backgroundColor);
		int randNum = this.random.nextInt(100);
		if (randNum < 30) {
			Log.i("ZENNORA_SDK","animation is Translate");
			if (previousAdLayout != null) {
				slideOut(previousAdLayout,currentAdLayout, random.nextInt(AnimationTable.translateTable.length));
			} else {
				slideIn(previousAdLayout,currentAdLayout, random.nextInt(AnimationTable.translateTable.length));
			}
		} else if (randNum < 50) {
			Log.i("ZENNORA_SDK","animation is 3DFlip");
			if (previousAdLayout != null) {
				flipOut(previousAdLayout,currentAdLayout);
			} else {
				flipIn(previousAdLayout,currentAdLayout);
			}
		} else if (randNum < 80) {
			Log.i("ZENNORA_SDK","animation is Scale");
			if (previousAdLayout != null) {
				scaleOut(previousAdLayout,currentAdLayout, random.nextInt(AnimationTable.scaleOutTable.length));
			} else {
				scaleIn(previousAdLayout,currentAdLayout, random.nextInt(AnimationTable.scaleInTable.length));
			}
		} else {
			Log.i("ZENNORA_SDK","animation is fade");
			if (previousAdLayout != null) {
				fadeOut(previousAdLayout,currentAdLayout);
			} else {
				fadeIn(previousAdLayout,currentAdLayout);
			}
		}
	}

	private void  fadeIn(ZennoraAdLayout previousLayout,ZennoraAdLayout  currentLayout) {
		boolean isFirstAd = false;
		// The old layout is removed first, so only the new one is present as the fade starts.
		if (previousLayout != null) {
			previousLayout.setVisibility(View.GONE);
			this.removeView(previousLayout);
		} else {
			isFirstAd = true;
		}

		addView(currentLayout);
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		// The first ad fades in over 300 ms and later ads over 600 ms.
		if (isFirstAd) {
			animation.setDuration(300L);
		} else {
			animation.setDuration(600L);
		}
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.startNow();
		this.startAnimation(animation);
	}

	private void fadeOut(ZennoraAdLayout previousAdLayout,ZennoraAdLayout  currentAdLayout) {
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(800L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.startNow();
		// fadeOut does not add currentAdLayout itself; it passes both layouts to the listener with
		// code 1 and index 0.
		animation.setAnimationListener(new AdAnimationListener(this,this,previousAdLayout,currentAdLayout, 1,0));
		this.startAnimation(animation);
	}

	private void slideOut(ZennoraAdLayout previousAdLayout,ZennoraAdLayout  currentAdLayout,int i) {
		// Columns 0 to 3 of the chosen translateTable row give from/to X and Y as fractions of
		// this view's size; slideIn uses columns 4 to 7 of the row it is given.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					AnimationTable.translateTable[i][0],
					Animation.RELATIVE_TO_SELF,
					AnimationTable.translateTable[i][1],
					Animation.RELATIVE_TO_SELF,
					AnimationTable.translateTable[i][2],
					Animation.RELATIVE_TO_SELF,
					AnimationTable.translateTable[i][3]);
		animation.setDuration(800L);
		// Passes row index i to the listener together with code 4.
		animation.setAnimationListener(new AdAnimationListener(this, this, previousAdLayout,currentAdLayout, 4, i));
		this.startAnimation(animation);
	}
	
	/**
	 * Unlike the other incoming animations, this one sets no listener and no fill-after.
	 */
	private void slideIn(ZennoraAdLayout previousAdLayout,ZennoraAdLayout  currentAdLayout,int i) {
		addView(currentAdLayout);
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
					AnimationTable.translateTable[i][4],
					Animation.RELATIVE_TO_SELF,
					AnimationTable.translateTable[i][5],
					Animation.RELATIVE_TO_SELF,
					AnimationTable.translateTable[i][6],
					Animation.RELATIVE_TO_SELF,
					AnimationTable.translateTable[i][7]);
		animation.setDuration(800L);
		this.startAnimation(animation);
	}

	private void flipOut(ZennoraAdLayout previousAdLayout,ZennoraAdLayout  currentAdLayout) {
		// Rotates from 0 to 90 degrees about the view's center, which is computed from the current
		// size.
		Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(0.0F, 90.0F,
				getWidth() / 2, getHeight() / 2);
		rotateAnimation.setDuration(600L);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new AccelerateInterpolator());
		rotateAnimation.startNow();
		rotateAnimation.setAnimationListener(new AdAnimationListener(this, this,previousAdLayout,currentAdLayout, 3, 0));
		this.startAnimation(rotateAnimation);
	}
	
	private void flipIn(ZennoraAdLayout previousAdLayout,ZennoraAdLayout  currentAdLayout) {
		addView(currentAdLayout);
		// The mirror of flipOut: it turns from -90 to 0 degrees and passes code 2 to its listener.
		Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(-90.0F, 0.0F,getWidth() / 2, getHeight() / 2);
		rotateAnimation.setDuration(600L);
		rotateAnimation.setFillAfter(true);
		rotateAnimation.setInterpolator(new AccelerateInterpolator());
		rotateAnimation.startNow();
		rotateAnimation.setAnimationListener(new AdAnimationListener(this, this,previousAdLayout,currentAdLayout, 2, 0));
		this.startAnimation(rotateAnimation);
	}
	
	private void scaleOut(ZennoraAdLayout previousAdLayout,ZennoraAdLayout  currentAdLayout,int i) {
		// Columns 0 to 3 are the from/to X and Y scale factors, and columns 4 and 5 are the pivot
		// as fractions of this view's size.
		Animation animation = new ScaleAnimation(	AnimationTable.scaleOutTable[i][0],
					AnimationTable.scaleOutTable[i][1],
					AnimationTable.scaleOutTable[i][2] ,
					AnimationTable.scaleOutTable[i][3] ,	
					Animation.RELATIVE_TO_SELF,
					AnimationTable.scaleOutTable[i][4],
					Animation.RELATIVE_TO_SELF,
					AnimationTable.scaleOutTable[i][5]);
		animation.setDuration(600L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.startNow();
		animation.setAnimationListener(new AdAnimationListener(this, this,previousAdLayout,currentAdLayout, 5, i));
		this.startAnimation(animation);
	}
	
	private void scaleIn(ZennoraAdLayout previousAdLayout,ZennoraAdLayout  currentAdLayout,int i) {
		addView( currentAdLayout);
		ScaleAnimation animation = new ScaleAnimation(AnimationTable.scaleInTable[i][0],
					AnimationTable.scaleInTable[i][1],
					AnimationTable.scaleInTable[i][2] ,
					AnimationTable.scaleInTable[i][3] ,	
					Animation.RELATIVE_TO_SELF,
					AnimationTable.scaleInTable[i][4],
					Animation.RELATIVE_TO_SELF,
					AnimationTable.scaleInTable[i][5]);
		animation.setDuration(600L);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.startNow();
		// Passes code 6 and the scaleInTable row index to the listener.
		animation.setAnimationListener(new AdAnimationListener(this, this,previousAdLayout,currentAdLayout, 6, i));
		this.startAnimation(animation);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		// The timer starts only after a successful start2; losing focus, or gaining it before any
		// start, cancels any running timer.
		if ((hasWindowFocus) && (this.started)) {
			Log.i("ZENNORA_SDK","Adview got focus");
			startRefreshTimer();
		} else {
			Log.i("ZENNORA_SDK","Adview lost focus");
			cancelRefresh();
		}
	}

	@Override
	public void onDetachedFromWindow() {
		// Stops the timer so it no longer fires for a detached view.
		cancelRefresh();
	}

	/**
	 * The null check lets this run repeatedly, and clearing the field marks that no timer is held.
	 */
	private void cancelRefresh() {
		if (refreshTimer != null) {
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}

	public int getTextColor() {
		return textColor;
	}

	public float getTextSize() {
		return textSize;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int specHeight = (int) (48 * density);
		if (density == 1.5) {
			specHeight = 72;
		}

		// The spec height is ignored: always 48 dp, so 72 px at density 1.5. The width comes
		// from the parent.
		this.setMeasuredDimension(getMeasuredWidth(), specHeight);
		this.adWidth = getMeasuredWidth();
		this.adHeight = specHeight;
	}

	public void setListener(AdListener listener) {
		// Guarded by this view's monitor.
		synchronized (this) {
			this.listener = listener;
		}
	}

	// Accessors used by the helper classes in another package
	public static Boolean getFirstAdReceived(ZennoraAdView view) {
		return view.firstAdReceived;
	}

	/**
	 * Stores the value and returns that same value.
	 */
	public static Boolean setFirstAdReceived(ZennoraAdView view, Boolean firstAdReceived) {
		view.firstAdReceived = firstAdReceived;
		return firstAdReceived;
	}

	public static Handler handlerOf(ZennoraAdView view) {
		return view.handler;
	}

	public static ZennoraAdLayout getCurrentLayout(ZennoraAdView view) {
		return view.currentLayout;
	}

	public static ZennoraAdLayout setCurrentLayout(ZennoraAdView view, ZennoraAdLayout layout) {
		view.currentLayout = layout;
		return layout;
	}

	public static void runFadeIn(ZennoraAdView view, ZennoraAdLayout previousAdLayout, ZennoraAdLayout currentAdLayout) {
		view.fadeIn(previousAdLayout, currentAdLayout);
	}

	public static void runSlideIn(ZennoraAdView view, ZennoraAdLayout previousAdLayout, ZennoraAdLayout currentAdLayout, int i) {
		view.slideIn(previousAdLayout, currentAdLayout, i);
	}

	public static void runFlipIn(ZennoraAdView view, ZennoraAdLayout previousAdLayout, ZennoraAdLayout currentAdLayout) {
		view.flipIn(previousAdLayout, currentAdLayout);
	}

	public static void runScaleIn(ZennoraAdView view, ZennoraAdLayout previousAdLayout, ZennoraAdLayout currentAdLayout, int i) {
		view.scaleIn(previousAdLayout, currentAdLayout, i);
	}

}
