/*
 * Builds the view for a single ad from an AdModel, taking text color, text size, background color
 * and height from the hosting ZennoraAdView. Clicks anywhere on it go to a ClickHandler built with
 * the model and the host view. Only adType 1 produces content. With it, showType 1 lays out an
 * icon and text over a gradient, and showType 2 lays out a full-size image. Both get a corner logo
 * pinned to the right.
 */
package com.zennora.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennora.sdk.model.AdModel;

import unnamed.AdImageLoader;
import unnamed.ClickHandler;

public class ZennoraAdLayout extends RelativeLayout {

	private AdModel adModel;
	private ZennoraAdView adView;
	private Context context;
	private ImageView bannerView;
	private View cornerView;
	static final Typeface boldTypeface = Typeface.create(Typeface.SANS_SERIF,
			Typeface.BOLD);
	static final Typeface normalTypeface = Typeface.create(Typeface.SANS_SERIF,
			Typeface.NORMAL);
	private float textSize = 13;
	private float density;
	private int textColor =  Color.WHITE ;

	/**
	 * adView is assigned before setupLayout runs, because setupLayout reads it for colors and
	 * height.
	 */
	public ZennoraAdLayout(Context context, AdModel adModel, ZennoraAdView adView) {
		super(context);
		this.adModel = adModel;
		this.context = context;
		density = getResources().getDisplayMetrics().density;
		textColor = adView.getTextColor();
		textSize = adView.getTextSize();
		this.adView = adView;
		setupLayout();
	}

	private void setupLayout() {
		if (adView == null)
			return;
		Drawable imageDrawable = null;
		this.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		ClickHandler clickHandler = new ClickHandler(context, adModel, adView);
		this.setOnClickListener(clickHandler);

		// Any other adType leaves the layout empty apart from the click listener.
		if(adModel.getAdType()==1){
			imageDrawable = AdImageLoader.loadImage(context, adModel);
			if(adModel.getShowType()==1){ //icon
				ImageView background = new ImageView(context);
				// The gradient runs top to bottom from white through three stops of the host's
				// background color, so white fades into that color over the top third.
				background.setBackgroundDrawable(new GradientDrawable(
									GradientDrawable.Orientation.TOP_BOTTOM,
									new int[] {Color.WHITE,
										adView.backgroundColor,
										adView.backgroundColor,
										adView.backgroundColor}));
				this.addView(background,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				ImageView icon = new ImageView(context);
				icon.setImageDrawable(imageDrawable);
				// A 38 dp square, which is 57 px at density 1.5; the left margin of 5 is in raw
				// pixels while the vertical margins are scaled.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) (38 * density), (int) (38 * density));
				params.setMargins(5, (int) (5 * density), 0,
						(int) (5 * density));
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				icon.setLayoutParams(params);
				// Id 1 is the anchor that the text's RIGHT_OF rule refers to.
				icon.setId(1);
				this.addView(icon);

				TextView iconText = new TextView(context);
				iconText.setText(adModel.getAdText());
				iconText.setId(2);
				iconText.setTextSize(textSize);
				iconText.setTextColor(textColor);
				iconText.setTypeface(boldTypeface);
				RelativeLayout.LayoutParams tParams = new RelativeLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				// The top margin roughly centers the text against the 38 dp icon. The halving is
				// truncated before scaling: textSize 16 gives (38 - 16) / 2 = 11, and 11 * 1.5
				// truncates to 16 px at density 1.5.
				tParams.setMargins(5,
						(int)((int)((38-textSize)/2) * density ), 5, 5);
				tParams.addRule(RelativeLayout.RIGHT_OF, 1);
				iconText.setLayoutParams(tParams);
				this.addView(iconText);


			}else if(adModel.getShowType() ==2){ //banner
				bannerView = new ImageView(context);
				bannerView.setImageDrawable(imageDrawable);
				bannerView.setScaleType(ImageView.ScaleType.FIT_START);
				RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				bannerView.setId(1);
				bannerView.setLayoutParams(lparams);
				this.addView(bannerView);
			}
			
			// The params set inside createCornerLogo are replaced by lp2 below.
			cornerView = createCornerLogo(density);
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp2.addRule(RelativeLayout.ALIGN_BOTTOM);
			// With the default 72 px host height this margin is 54 px.
			lp2.topMargin = adView.adHeight - 18;
			cornerView.setLayoutParams(lp2);
			this.addView(cornerView);

		}
	}

	/**
	 * Picks the logo for the current static test flag, so test and live ads show different images;
	 * the bitmap may be null when loading fails.
	 */
	protected View createCornerLogo(float density) {
		ImageView imageView = new ImageView (context);
		imageView.setImageBitmap(AdModel.getLogo(ZennoraAdView.testing));
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imageView.setLayoutParams(lp);
	
		return imageView;
	}
}
