/*
 * Holds a Picture together with its bounds and an optional clip rectangle; of these only the
 * picture is read back here.
 */
package com.brilazo.cloundcoin.picture;

import android.graphics.Picture;
import android.graphics.RectF;

public class PictureBundle {
	private Picture picture;
	private RectF clipRect = null;
	private RectF bounds;

	PictureBundle(Picture picture, RectF bounds) {
		this.picture = picture;
		this.bounds = bounds;
	}

	public Picture getPicture() {
		return picture;
	}

	void setClipRect(RectF clipRect) {
		this.clipRect = clipRect;
	}
}
