package com.bririzo.offer.preview;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.NinePatchLoader;

/**
 * Full-screen preview: a gallery, with an overlay holding a close button and a page indicator.
 */
public final class PreviewDialogView extends RelativeLayout {
	protected ImageView closeButton;
	protected RelativeLayout container;
	protected PreviewGallery gallery;
	protected RadioGroup indicatorGroup;
	/**
	 * This one instance is shared by the dialog and the gallery.
	 */
	protected RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

	public PreviewDialogView(Context context) {
		super(context);
		setLayoutParams(this.params);
		this.gallery = new PreviewGallery(context);
		this.gallery.setId(80001);
		this.gallery.setLayoutParams(this.params);
		// Keeps neighbouring pages fully opaque and without fade, 30dp apart.
		this.gallery.setUnselectedAlpha(1.0F);
		this.gallery.setFadingEdgeLength(0);
		this.gallery.setSpacing(AppUtils.dipToPx(context, 30.0F));
		addView(this.gallery);
		this.container = new RelativeLayout(context);
		// A fresh params object is created before each change, because earlier views still hold
		// the previous instance.
		this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.container.setLayoutParams(this.params);
		this.closeButton = new ImageView(context);
		this.closeButton.setId(80003);
		this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		this.params.topMargin = AppUtils.dipToPx(context, 60.0F);
		this.params.rightMargin = AppUtils.dipToPx(context, 5.0F);
		// The button is aligned to the parent's top and right, 60dp down and 5dp in.
		this.params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		this.closeButton.setLayoutParams(this.params);
		// If the image fails to load, the button is still added, with no drawable.
		try {
			this.closeButton.setImageDrawable(NinePatchLoader.loadDrawable(
					context, "offer_res/close_icon.9.png"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.container.addView(this.closeButton);
		this.indicatorGroup = new RadioGroup(context);
		this.indicatorGroup.setId(80002);
		this.indicatorGroup.setOrientation(RadioGroup.HORIZONTAL);
		this.params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The indicators are pinned to the bottom, centered, 50dp up.
		this.params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		this.params.bottomMargin = AppUtils.dipToPx(context, 50.0F);
		this.params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.indicatorGroup.setLayoutParams(this.params);
		this.container.addView(this.indicatorGroup);
		// Added after the gallery so the overlay draws on top of it.
		addView(this.container);
	}
}
