/*
 * Puts bitmaps and placeholders into ImageViews; the Source enum tells setBitmap whether the
 * bitmap came from memory, which decides whether it fades in.
 */
package com.norraria.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

public class NetworkDrawable {

	public enum Source { Memory, Disk, Network }

	// fades in unless from memory; without keepScaleType the bitmap fills the view
	public static void setBitmap(ImageView iv, Context context, Bitmap bitmap, Source source, boolean alwaysFade, boolean keepScaleType) {
		if (!keepScaleType) iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		Drawable image = new BitmapDrawable(context.getResources(), bitmap);
		if (source == Source.Memory && !alwaysFade) {
			iv.setImageDrawable(image);
			return;
		}
		// With no current image, the fade starts from a transparent ColorDrawable(0), so the first
		// image still fades in.
		Drawable from = iv.getDrawable() != null ? iv.getDrawable() : new ColorDrawable(0);
		TransitionDrawable fade = new TransitionDrawable(new Drawable[] { from, image });
		// Cross-fading also fades the old drawable out, rather than drawing the new one over it.
		fade.setCrossFadeEnabled(true);
		iv.setImageDrawable(fade);
		fade.startTransition(200);
	}

	public static void setPlaceholder(ImageView iv, int resId, ImageView.ScaleType scaleType) {
		// A null scaleType keeps the view's current one.
		if (scaleType != null) iv.setScaleType(scaleType);
		iv.setImageResource(resId);
	}
}
