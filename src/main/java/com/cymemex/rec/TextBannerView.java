/*
 * Text banner child: inflates the banner layout, fills the title and description from the RecInfo,
 * puts the bitmap in the icon view and sends clicks to the BannerView.
 */
package com.cymemex.rec;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cymemex.rec.util.RecInfo;

public class TextBannerView extends RelativeLayout {
	public TextBannerView(BannerView bannerView, Context context,
			RecInfo recInfo, Bitmap bitmap) {
		super(context);
		this.banner = bannerView;
		setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// Inflating with a null parent skips the layout root's own layout params; the view is then
		// added to this full-size layout.
		View view = LayoutInflater.from(context).inflate(
				LayoutRes.rec_banner_view, null);
		this.titleView = ((TextView) view
				.findViewById(IdRes.rec_banner_title));
		this.contentView = ((TextView) view
				.findViewById(IdRes.rec_banner_content));
		this.iconView = ((ImageView) view
				.findViewById(IdRes.rec_banner_icon));
		this.backgroundView = ((ImageView) view
				.findViewById(IdRes.rec_banner_bg));
		// setAlpha(int) takes 0 to 255, so 210 leaves the background about 82 percent opaque.
		this.backgroundView.setAlpha(210);
		this.titleView.setText(recInfo.getAppName());
		this.contentView.setText(recInfo.getAppDesc());
		this.iconView.setImageBitmap(bitmap);
		addView(view);
		setOnClickListener(banner);
	}
	final BannerView banner;
	private TextView contentView;
	private ImageView iconView;
	private ImageView backgroundView;
	private TextView titleView;
}
