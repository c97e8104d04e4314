/*
 * Holds one ad's fields parsed from a JSON object, along with class-wide logo bitmaps that are
 * decoded on first need. fromJson builds a model and copies each key that carries a real value. It
 * returns null on malformed or incomplete JSON. getLogo keeps one cached bitmap for test mode and
 * one for live mode, each loaded from a classpath resource.
 */
package com.zennora.sdk.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AdModel {
	
	private Context context;
	private String adId;
	private String adText;
	private String adUrl;
	private String clickUrl;
	private int adType;
	private int showType; //1 for text/icon ,2 for banner
	private String adLogo;

	private boolean initialized = false;
		
	public AdModel(Context context) {
		this.context = context;
	}
	
	/**
	 * Returns null for null input and whenever JSONException is caught, which getString raises for
	 * any of the seven keys that is absent, so every key must be present. A value that is empty or
	 * the text null, which is how a JSON null reads back, is skipped, and the field keeps its
	 * default. For example "adType":"null" leaves adType at 0 and "adText":"" leaves adText null.
	 */
	public static AdModel fromJson(Context context , String jsonStr){
		if(jsonStr == null){
			return null;
		} 
		try {
			AdModel ad = new AdModel(context);
			JSONObject object =new JSONObject(jsonStr);
			String  adId = object.getString("adID");
			if(adId!=null && !"".equals(adId) && !adId.equals("null")){
				ad.setAdId(adId);
			}
			
			String adText = object.getString("adText");
			if(adText!=null && !"".equals(adText) && !adText.equals("null")){
				ad.setAdText(adText);
			}
			
			String adURL = object.getString("adURL");
			if(adURL!=null && !"".equals(adURL) && !adURL.equals("null")){
				ad.setAdUrl(adURL);
			}
			
			String clickURL = object.getString("clickURL");
			if(clickURL!=null && !"".equals(clickURL) && !clickURL.equals("null")){
				ad.setClickUrl(clickURL);
			}
			
			String adType = object.getString("adType");
			if(adType!=null && !"".equals(adType) && !adType.equals("null")){
				// adType and showType arrive as JSON strings and are parsed to ints here.
				ad.setAdType(Integer.parseInt(adType));
			}
			
			String showType = object.getString("showType");
			if(showType!=null && !"".equals(showType) && !showType.equals("null")){
				ad.setShowType(Integer.parseInt(showType));
			}

			String adLogo = object.getString("adLogo");
			if(adLogo!=null && !"".equals(adLogo) && !adLogo.equals("null")){
				ad.setAdLogo(adLogo);
			}
			return ad;
		} catch (JSONException e) {
			Log.e("ZENNORA_SDK", e.getMessage());
			return null;
		}
	}

	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getAdText() {
		return adText;
	}
	public void setAdText(String adText) {
		this.adText = adText;
	}
	public String getAdUrl() {
		return adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
	public String getClickUrl() {
		return clickUrl;
	}
	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}
	public int getAdType() {
		return adType;
	}
	public void setAdType(int adType) {
		this.adType = adType;
	}
	public int getShowType() {
		return showType;
	}
	public void setShowType(int showType) {
		this.showType = showType;
	}
	public String getAdLogo() {
		return adLogo;
	}
	public void setAdLogo(String adLogo) {
		this.adLogo = adLogo;
	}
	
	/**
	 * Shared by all models: one cache for the test logo and one for the live logo, each filled on
	 * its first request.
	 */
	private static Bitmap logoBitmap ,testLogoBitmap;
	public static Bitmap getLogo(boolean testing){
		// Returns a cached bitmap only when it matches the requested mode; otherwise it decodes
		// the matching resource, stores it and returns it. If decoding yields null, the cache
		// stays empty and the next call tries again. Any exception is logged and gives null
		// without caching anything.
		if ((testLogoBitmap != null) && testing) {
			return testLogoBitmap;
		}else if(logoBitmap != null && !testing){
			return logoBitmap;
		}else {
			try {
				if (testing) {
					// try-with-resources closes the resource stream once the bitmap is decoded.
					try (InputStream in = AdModel.class.getClassLoader().getResourceAsStream("com/zennora/sdk/model/testlogo.png")) {
						testLogoBitmap =  BitmapFactory.decodeStream(in);
					}
					return testLogoBitmap;
				}else{
					try (InputStream in = AdModel.class.getClassLoader().getResourceAsStream("com/zennora/sdk/model/logo.png")) {
						logoBitmap =  BitmapFactory.decodeStream(in);
					}
					return logoBitmap;
				}
			} catch (Exception e) {
				Log.e("ZENNORA_SDK","getLogo throws exception");
				return null;
			}
		}
	}
}
