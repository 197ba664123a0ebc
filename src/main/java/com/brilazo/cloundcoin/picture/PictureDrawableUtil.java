package com.brilazo.cloundcoin.picture;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class PictureDrawableUtil {

	/**
	 * w, h, m and p go to PictureFactory unchanged.
	 */
	public static PictureDrawable createPictureDrawable(Context context, int id, int w, int h, int m, int p) {
		PictureBundle bundle = PictureFactory.createPicture(context.getResources(), id, w, h, m, p);
		return new PictureDrawable(bundle.getPicture());
	}

	/**
	 * Does nothing when the context or the view is null.
	 */
	public static void loadPictureInto(Context context, ImageView imageView, int id, int w, int h, int m, int p) {
		if (context != null && imageView != null) {
			if(id == 0) {
				imageView.setImageDrawable(null);
				return;
			}
			PictureDrawable drawable = createPictureDrawable(context, id, w, h, m, p);
			// Layer types only exist from API 11, so older devices skip this call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
			imageView.setImageDrawable(drawable);
		}
	}
}
