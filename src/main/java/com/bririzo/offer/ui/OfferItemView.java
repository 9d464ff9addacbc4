/*
 * Builds in code one row for an offer list: a 62 dp icon at the left, a theme-colored action
 * button at the right, and a bold title with a gray two-line description between them. Tiled
 * one-pixel divider images frame the row at top and bottom. The title and description are placed
 * RIGHT_OF the icon (10001) and LEFT_OF the action container (10004), so their width is whatever
 * remains between the two. No text or image is set here; each child is exposed through a protected
 * field.
 */
package com.bririzo.offer.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.BitmapHelper;

public final class OfferItemView extends RelativeLayout {
	
	protected ImageView topDivider;
	protected ImageView iconView;
	protected LinearLayout actionContainer;
	protected Button actionButton;
	protected TextView titleView;
	protected TextView descView;
	protected ImageView bottomDivider;

	private LinearLayout.LayoutParams linearParams;
	private RelativeLayout.LayoutParams relativeParams;
	        
	public OfferItemView(Context context) 
	{
        super(context);        
        setBackgroundColor(Color.WHITE);
        
        // 5 dp spacing, reused as the icon and button padding and as the text margins; the title
        // and description get twice this value on their right side.
        int padding = AppUtils.dipToPx(context, 5);
        
        topDivider = new ImageView(context);
        topDivider.setId(10006);
        relativeParams= new LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
        		1);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topDivider.setLayoutParams(relativeParams);
        // The divider is drawn from an asset through BitmapHelper.getTiledDrawable across the full
        // width at 1 px height.
        topDivider.setBackgroundDrawable(BitmapHelper.getTiledDrawable(context, "offer_res/division_line.png"));
        addView(topDivider);
	        
        iconView = new ImageView(context);
        iconView.setId(10001);
        relativeParams= new LayoutParams(
        		com.bririzo.offer.utils.AppUtils.dipToPx(context, 62),
        		AppUtils.dipToPx(context, 62));
	        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView.setLayoutParams(relativeParams);	
        // Padding shrinks the drawn image inside the fixed 62 dp box: with 10 px padding, the
        // image gets the box minus 20 px in each direction.
        iconView.setPadding(padding, padding, padding, padding);
        addView(iconView);
			        
        // The container takes the theme color like the button and wraps it tightly. Its id 10004
        // is the right boundary for both text views.
        actionContainer = new LinearLayout(context);
        actionContainer.setId(10004);
        actionContainer.setBackgroundColor(BitmapHelper.getThemeColor());
        relativeParams= new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.rightMargin = AppUtils.dipToPx(context, 5);
        actionContainer.setLayoutParams(relativeParams);
        
        	actionButton = new Button(context);
        	actionButton.setId(10005);
        	// The button cannot take focus. In a ListView, a focusable child in a row keeps the
        	// row itself from receiving item clicks, so this lets the row and the button both
        	// respond.
        	actionButton.setFocusable(false);
        	actionButton.setFocusableInTouchMode(false);
	        actionButton.setPadding(padding, padding, padding, padding);
	        actionButton.setTextColor(Color.WHITE);
	        actionButton.setTextSize(12);
	        actionButton.setBackgroundColor(BitmapHelper.getThemeColor());
	        linearParams = new LinearLayout.LayoutParams(
	        		ViewGroup.LayoutParams.WRAP_CONTENT,
	        		AppUtils.dipToPx(context, 30));
	        linearParams.gravity = Gravity.CENTER;
	        actionButton.setLayoutParams(linearParams);
        actionContainer.addView(actionButton);
        
        addView(actionContainer);
        
        titleView = new TextView(context);
        titleView.setId(10002);
        relativeParams= new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
	        relativeParams.addRule(RelativeLayout.RIGHT_OF, 10001);   
	        relativeParams.addRule(RelativeLayout.LEFT_OF, 10004);
	        // Only the title has a top margin; the description follows directly below it through
	        // BELOW 10002 and is cut to two lines.
	        relativeParams.topMargin = padding;
	        relativeParams.leftMargin = padding;
	        relativeParams.rightMargin = padding * 2;
	        titleView.setLayoutParams(relativeParams);
	        titleView.setTextColor(Color.rgb(85, 85, 85));
	        titleView.setTextSize(16);
	        titleView.getPaint().setFakeBoldText(true);
        addView(titleView);
        
        descView = new TextView(context);
        descView.setId(10003);
        relativeParams= new LayoutParams(
        		LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT);
	        relativeParams.addRule(RelativeLayout.BELOW, 10002);
	        relativeParams.addRule(RelativeLayout.RIGHT_OF, 10001); 
	        relativeParams.addRule(RelativeLayout.LEFT_OF, 10004);
	        relativeParams.leftMargin = padding;
	        relativeParams.rightMargin = padding * 2;
        descView.setLayoutParams(relativeParams);
        descView.setMaxLines(2);
        descView.setTextColor(Color.rgb(183, 183, 183));
        descView.setTextSize(14);
        addView(descView);
        
        // Same divider asset as the top line, pinned to the bottom edge of the row.
        bottomDivider = new ImageView(context);
        bottomDivider.setId(10007);
        relativeParams= new LayoutParams(
        		LayoutParams.FILL_PARENT, 
        		1);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomDivider.setLayoutParams(relativeParams);
        bottomDivider.setBackgroundDrawable(BitmapHelper.getTiledDrawable(context, "offer_res/division_line.png"));
        addView(bottomDivider);
	}
}
