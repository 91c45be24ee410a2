/*
 * Image-only banner child that fills its parent and shows the given bitmap pinned to the bottom
 * center; clicks go to the BannerView.
 */
package com.cymemex.rec;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cymemex.rec.util.CymemexUtil;

public class ImageBannerView extends RelativeLayout {
	public ImageBannerView(BannerView bannerView, Context context,
			Bitmap bitmap) {
		super(context);
		this.banner = bannerView;
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		this.imageView = new ImageView(context);
		this.imageView.setAdjustViewBounds(true);

		// Below 720 in CymemexUtil.screenWidth the image is stretched to fill both axes with
		// FIT_XY, which ignores aspect ratio; wider screens keep the ratio with FIT_CENTER.
		if (CymemexUtil.screenWidth < 720) {
			this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			this.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		this.imageView.setImageBitmap(bitmap);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.imageView.setLayoutParams(layoutParams);
		addView(this.imageView);
		setOnClickListener(banner);
	}

	final BannerView banner;
	private ImageView imageView;
}
