/*
 * Turns a raw resource into a PictureDrawable through PictureFactory and can show the result in an
 * ImageView.
 */
package com.brilazo.cloundcoin.picture;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class PictureDrawableUtil {

	/**
	 * searchColor, replaceColor, width and height go to PictureFactory unchanged.
	 */
	public static PictureDrawable createPictureDrawable(Context context, int rawId, int searchColor, int replaceColor, int width, int height) {
		PictureBundle bundle = PictureFactory.createPicture(context.getResources(), rawId, searchColor, replaceColor, width, height);
		return new PictureDrawable(bundle.getPicture());
	}

	/**
	 * Does nothing when either context or view is null. A rawId of 0 clears the image instead of
	 * loading anything. On API 11 and above the view is switched to a software layer before the
	 * drawable is set.
	 */
	public static void loadPictureInto(Context context, ImageView imageView, int rawId, int searchColor, int replaceColor, int width, int height) {
		if (context != null && imageView != null) {
			if(rawId == 0) {
				imageView.setImageDrawable(null);
				return;
			}
			PictureDrawable drawable = createPictureDrawable(context, rawId, searchColor, replaceColor, width, height);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			imageView.setImageDrawable(drawable);
		}
	}
}
