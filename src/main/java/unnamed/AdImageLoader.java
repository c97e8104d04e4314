/*
 * Downloads one image and decodes it into a Drawable for an ad layout, turning every failure into
 * null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zennora.sdk.model.AdModel;

import java.io.InputStream;
import java.net.URL;

/**
 * Reads the advertiser's picture named by the ad's adURL.
 */
public class AdImageLoader {

	/**
	 * Returns null when the ad names no image or it cannot be read. Blocks: call it off the UI
	 * thread.
	 */
	public static Drawable loadImage(Context context, AdModel adModel) {
		if (adModel.getAdUrl() == null) {
			return null;
		}
		try {
			InputStream in = new URL(adModel.getAdUrl()).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// decodeStream gives null for bytes that are not an image, and that also yields
				// null rather than an empty drawable.
				return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ZENNORA_SDK", "cannot load image " + adModel.getAdUrl(), e);
			return null;
		}
	}
}
