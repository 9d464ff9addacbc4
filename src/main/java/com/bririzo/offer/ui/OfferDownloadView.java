/*
 * Builds in code a full-screen detail page for one app or game: a theme-colored title bar with a
 * title and a next button, a divider, a bottom bar with back and install buttons, and a scroll
 * view between them. The scroll content stacks an icon with name, version and size beside it, a
 * description, a screenshot heading, and a two-image gallery with a loading view centered over it.
 * All three buttons share one ButtonTouchListener, which reads pressedColor from this view and
 * recolors each button's text and its white wrapper layout. The title and detail texts are not set
 * here.
 */
package com.bririzo.offer.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.BitmapHelper;

/**
 * 游戏和应用的详情界面布局文件。
 */
public final class OfferDownloadView extends RelativeLayout {
	
	protected RelativeLayout titleBar;
	protected LinearLayout buttonContainer;
	protected Button nextButton;
	protected TextView titleText;

	protected LinearLayout bottomBar;
	protected LinearLayout backContainer;	
	protected Button backButton;

	protected LinearLayout installContainer;	
	protected Button installButton;
	
	protected ScrollView contentScroll;
	protected LinearLayout contentLayout;

	protected RelativeLayout appInfoLayout;
	
	protected ImageView iconView;
	
	protected TextView nameText;
	protected TextView versionText;	
	protected TextView sizeText;


	protected LinearLayout screenshotsLayout;
	protected TextView descriptionText;	
	protected TextView screenshotTitle;
	
	protected RelativeLayout galleryLayout;
	protected LinearLayout imageRow;
	protected ImageView leftImage;
	protected ImageView rightImage;
	
	protected LoadingView loadingView;
	
	protected TextView titleDivider;

	private RelativeLayout.LayoutParams relativeParams;
	private LinearLayout.LayoutParams linearParams;
	
	/**
	 * Read once when the view is created; the title bar, next button and install button all use
	 * this value.
	 */
	private final int themeColor = BitmapHelper.getThemeColor();
	
	/**
	 * Package-private so ButtonTouchListener can read it. The listener reads it on each
	 * touch-down, so a new value takes effect on the next press.
	 */
	int pressedColor = Color.rgb(214, 214, 214);
		
	/**
	 * One listener instance is shared by the next, back and install buttons. It is built in a
	 * field initializer, which runs after super(context) and before the constructor body, so it
	 * exists by the time the buttons attach it.
	 */
	private OnTouchListener touchListener = new ButtonTouchListener(this);
				
	public OfferDownloadView(Context context) {
        super(context);
        
        setLayoutParams(new RelativeLayout.LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT, 
        		ViewGroup.LayoutParams.FILL_PARENT));
        setBackgroundColor(Color.WHITE);
        
        // Title bar, 45 dp high with 10 px padding; its id 30001 anchors the divider below it.
        titleBar = new RelativeLayout(context);
        titleBar.setId(30001);
        relativeParams= new LayoutParams(
        		ViewGroup.LayoutParams.FILL_PARENT,
        		AppUtils.dipToPx(context, 45));
        titleBar.setLayoutParams(relativeParams);
        titleBar.setBackgroundColor(themeColor);
        titleBar.setPadding(10, 10, 10, 10);
        
        // White wrapper around the next button. The button's 2 px margins let the white show as a
        // frame. As the button's parent, this wrapper is what ButtonTouchListener paints
        // pressedColor on press and white again on release.
        buttonContainer = new LinearLayout(context);
        relativeParams= new LayoutParams(
        		LayoutParams.WRAP_CONTENT, 
        		LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        relativeParams.rightMargin = AppUtils.dipToPx(context, 5);
        buttonContainer.setBackgroundColor(Color.WHITE);
        buttonContainer.setLayoutParams(relativeParams);
		        
        nextButton = new Button(context); 
        nextButton.setId(30002);
        linearParams = new LinearLayout.LayoutParams(
        		LayoutParams.WRAP_CONTENT, 
        		AppUtils.dipToPx(context, 28));
	        linearParams.leftMargin = 2;
	        linearParams.rightMargin = 2;
	        linearParams.topMargin = 2;	 
	        linearParams.bottomMargin = 2;
        nextButton.setTextColor(Color.WHITE);
        // The 30 px side padding is in raw pixels and widens the wrap-content button around its
        // label.
        nextButton.setPadding(30, 0, 30, 0);
        nextButton.setText("下一个");
        nextButton.setTextSize(14);
        nextButton.setBackgroundColor(themeColor);
        nextButton.setOnTouchListener(touchListener);
        nextButton.setLayoutParams(linearParams);
        buttonContainer.addView(nextButton);
        titleBar.addView(buttonContainer);
          
        // The constructor gives the title no text; only its position, color, size and shadow are
        // set.
        titleText = new TextView(context);
        titleText.setId(30003);
        relativeParams = new LayoutParams(
        		LayoutParams.WRAP_CONTENT,
        		LayoutParams.WRAP_CONTENT);
	        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        relativeParams.leftMargin = AppUtils.dipToPx(context, 5);
        titleText.setTextColor(Color.WHITE);
        titleText.setTextSize(19);
        titleText.setShadowLayer(0.5f, 0.8f, 0.8f, Color.BLACK);
        titleText.setLayoutParams(relativeParams);
        titleBar.addView(titleText);
        addView(titleBar);
        
        // One-pixel gray line under the title bar. The scroll view is placed below this line's id
        // 30022 rather than below the bar itself.
        titleDivider = new TextView(context);
        titleDivider.setId(30022);
        titleDivider.setBackgroundColor(Color.rgb(149, 149, 149));
        relativeParams = new LayoutParams(
        		LayoutParams.FILL_PARENT, 
        		1);
        relativeParams.addRule(RelativeLayout.BELOW, 30001);
        titleDivider.setLayoutParams(relativeParams);
        addView(titleDivider);
        
        // Bottom bar pinned to the parent's bottom edge; the scroll view's ABOVE rule uses its id
        // 30004.
        bottomBar = new LinearLayout(context);
        bottomBar.setId(30004);
        relativeParams = new LayoutParams(
        		LayoutParams.FILL_PARENT, 
        		LayoutParams.WRAP_CONTENT);
	        relativeParams.addRule(ALIGN_PARENT_BOTTOM);
	        // Horizontal padding is one and a half times the vertical. If dipToPx gives 20, the
	        // sides get 20 + 10 = 30 and top and bottom get 20. With an odd value such as 15,
	        // integer division gives 15 + 7 = 22.
	        int padding = AppUtils.dipToPx(context, 10);
	        bottomBar.setPadding(padding + padding / 2, padding,
	        		padding + padding / 2, padding);
        bottomBar.setBackgroundColor(Color.rgb(134, 134, 134));
        bottomBar.setLayoutParams(relativeParams);
        bottomBar.setOrientation(LinearLayout.HORIZONTAL);
        
        // The back and install wrappers both have width 0 and weight 1, so they split the bar
        // evenly. The 15 dp inner margin on each leaves a 30 dp gap between them.
        backContainer = new LinearLayout(context);
        linearParams = new LinearLayout.LayoutParams(
        		0,
        		LayoutParams.WRAP_CONTENT);
        linearParams.rightMargin = AppUtils.dipToPx(context, 15);
        linearParams.weight = 1.0f;
        backContainer.setBackgroundColor(Color.WHITE);
        backContainer.setLayoutParams(linearParams);
        
        // The back button uses the same gray as the bar, so the 3 px white frame of its wrapper is
        // what outlines it.
        backButton = new Button(context);
        backButton.setId(30005);
        linearParams = new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,
        		AppUtils.dipToPx(context, 35));
	        linearParams.leftMargin = 3;
	        linearParams.rightMargin = 3;
	        linearParams.topMargin = 3;
	        linearParams.bottomMargin = 3;
	        backButton.setPadding(0, 10, 0, 10);
	        backButton.setTextColor(Color.WHITE);
	        backButton.setTextSize(14);
	        backButton.setText("返回");
	        backButton.setLayoutParams(linearParams);
	        backButton.setBackgroundColor(Color.rgb(134, 134, 134));
	        backButton.setOnTouchListener(touchListener);
        backContainer.addView(backButton);        
                
        bottomBar.addView(backContainer);
        

	     // 立即下载安装按钮
        installContainer = new LinearLayout(context);
        linearParams = new LinearLayout.LayoutParams(
        		0,
        		LayoutParams.WRAP_CONTENT);
        linearParams.leftMargin = AppUtils.dipToPx(context, 15);
        linearParams.weight = 1.0f;
        installContainer.setBackgroundColor(Color.WHITE);
        installContainer.setLayoutParams(linearParams);

	        // The install button fills its wrapper minus 3 px margins and uses the theme color. On
	        // press, the shared listener changes only its text color and its wrapper's color.
	        installButton = new Button(context);
	        installButton.setId(30006);
	        linearParams = new LinearLayout.LayoutParams(
	        		LayoutParams.FILL_PARENT,
	        		AppUtils.dipToPx(context, 35));
		        linearParams.leftMargin = 3;
		        linearParams.rightMargin = 3;
		        linearParams.topMargin = 3;	        
		        linearParams.bottomMargin = 3;
		        installButton.setPadding(0, 10, 0, 10);
		        installButton.setTextColor(Color.WHITE);
		        installButton.setTextSize(14);
		        installButton.setText("立即下载安装");
		        installButton.setLayoutParams(linearParams);
		        installButton.setBackgroundColor(themeColor);
		        installButton.setOnTouchListener(touchListener);
	        installContainer.addView(installButton);
                
	        bottomBar.addView(installContainer);
        addView(bottomBar);
        
        // The scroll view fills the space between the divider (30022) and the bottom bar (30004);
        // the two rules together bound its height.
        contentScroll = new ScrollView(context);
        contentScroll.setId(300007);
        relativeParams= new LayoutParams(
        		LayoutParams.FILL_PARENT,
        		LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, 30022);   
        relativeParams.addRule(RelativeLayout.ABOVE, 30004);
        contentScroll.setLayoutParams(relativeParams);
        // Fading edges and both scroll bars are turned off, so the content scrolls with no visual
        // indicator.
        contentScroll.setFadingEdgeLength(0);
        contentScroll.setVerticalScrollBarEnabled(false);
        contentScroll.setHorizontalScrollBarEnabled(false);
		        
        // Vertical column inside the scroll view with 8 dp padding on all sides; the padding
        // variable from the bottom bar is reassigned here for this new value.
        contentLayout = new LinearLayout(context);
        contentLayout.setId(30008);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        padding = AppUtils.dipToPx(context, 8);
        contentLayout.setPadding(padding, padding, padding, padding);
        relativeParams = new LayoutParams(
        		LayoutParams.FILL_PARENT,
        		LayoutParams.FILL_PARENT);
        contentLayout.setLayoutParams(relativeParams);
	        	        
	        // Header block: a 60 dp icon on the left, centered vertically, with the name, version
	        // and size column to its right.
	        appInfoLayout =  new RelativeLayout(context);
	        appInfoLayout.setId(30009);
	        relativeParams = new LayoutParams(
	        		ViewGroup.LayoutParams.FILL_PARENT,
	        		ViewGroup.LayoutParams.WRAP_CONTENT);
	        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
	        appInfoLayout.setLayoutParams(relativeParams);
		        
		        iconView = new ImageView(context);
		        iconView.setId(30010);
		        // FIT_CENTER scales the icon to fit inside the 60 dp square while keeping its
		        // aspect ratio.
		        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		        relativeParams = new LayoutParams(
		        		AppUtils.dipToPx(context, 60), 
		        		AppUtils.dipToPx(context, 60));
		        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		        iconView.setLayoutParams(relativeParams);
	        appInfoLayout.addView(iconView);
	        
	        
	        nameText = new TextView(context);
	        nameText.setId(30011);
	        relativeParams = new LayoutParams(
	        		LayoutParams.WRAP_CONTENT,
	        		LayoutParams.WRAP_CONTENT);
	        relativeParams.topMargin = AppUtils.dipToPx(context, 3);
	        relativeParams.leftMargin = AppUtils.dipToPx(context, 10);
	        // The name, version and size are all RIGHT_OF the icon and stacked with BELOW,
	        // so they form one text column beside it.
	        relativeParams.addRule(RelativeLayout.RIGHT_OF, 30010);
	        nameText.setLayoutParams(relativeParams);
	        nameText.setTextSize(18);
	        // Setting fake bold on the paint gives bold lettering without needing a bold typeface.
	        nameText.getPaint().setFakeBoldText(true);
	        nameText.setTextColor(Color.rgb(85, 85, 85));  
	        appInfoLayout.addView(nameText);
	        
	        versionText = new TextView(context);
	        versionText.setId(30012);
	        relativeParams = new LayoutParams(
	        		LayoutParams.WRAP_CONTENT,
	        		LayoutParams.WRAP_CONTENT);
	        relativeParams.addRule(RelativeLayout.RIGHT_OF, 30010);
	        relativeParams.addRule(RelativeLayout.BELOW, 30011);
	        relativeParams.leftMargin = AppUtils.dipToPx(context, 10);	       
	        versionText.setLayoutParams(relativeParams);
	        versionText.setTextSize(13);
	        versionText.setTextColor(Color.rgb(183, 183, 183));
	        appInfoLayout.addView(versionText);
	        
	        sizeText = new TextView(context);
	        sizeText.setId(30013);
	        relativeParams = new LayoutParams(
	        		LayoutParams.WRAP_CONTENT,
	        		LayoutParams.WRAP_CONTENT);
	        relativeParams.addRule(RelativeLayout.RIGHT_OF, 30010);
	        relativeParams.addRule(RelativeLayout.BELOW, 30012);
	        relativeParams.leftMargin = AppUtils.dipToPx(context, 10);
	        sizeText.setLayoutParams(relativeParams);
	        sizeText.setTextSize(13);
	        sizeText.setTextColor(Color.rgb(183, 183, 183));
	        appInfoLayout.addView(sizeText);
	        
        contentLayout.addView(appInfoLayout == null ? null : appInfoLayout);
		    
        
			        
	        // Vertical column 8 dp under the header that stacks the description, the screenshot
	        // heading and the gallery, in that order.
	        screenshotsLayout = new LinearLayout(context);
	        screenshotsLayout.setId(30014);
	        screenshotsLayout.setOrientation(LinearLayout.VERTICAL);
	        linearParams=new LinearLayout.LayoutParams(
	        		LayoutParams.FILL_PARENT,
	        		LayoutParams.WRAP_CONTENT);
	        linearParams.topMargin = AppUtils.dipToPx(context, 8);
	        screenshotsLayout.setLayoutParams(linearParams);
	        
	        	// The description gets no text here; its 3 dp side margins inset it slightly
	        	// within the column.
	        	descriptionText = new TextView(context);
	        	descriptionText.setId(30015);
	        	linearParams = new LinearLayout.LayoutParams(
	        			LayoutParams.WRAP_CONTENT,
	        			LayoutParams.WRAP_CONTENT);
	        	linearParams.leftMargin = AppUtils.dipToPx(context, 3);
	        	linearParams.rightMargin = AppUtils.dipToPx(context, 3);
	        	descriptionText.setLayoutParams(linearParams);
	        	descriptionText.setTextSize(13);
	        	descriptionText.setTextColor(Color.rgb(32, 32, 32));
	        screenshotsLayout.addView(descriptionText);
	        	
	        		// Fixed heading, left-aligned, with a 10 dp gap above it to separate it from
	        		// the description.
	        		screenshotTitle = new TextView(context);
	        		screenshotTitle.setId(30016);
	        		linearParams = new LinearLayout.LayoutParams(
	        				LayoutParams.WRAP_CONTENT,
	        				LayoutParams.WRAP_CONTENT);
	        		linearParams.topMargin = AppUtils.dipToPx(context, 10);
	        		linearParams.gravity =Gravity.LEFT;
	        		screenshotTitle.setLayoutParams(linearParams);
	        		screenshotTitle.setTextSize(13);
	        		screenshotTitle.setTextColor(Color.rgb(32, 32, 32));
	        		screenshotTitle.setText("【软件截图】");
	        	screenshotsLayout.addView(screenshotTitle);
	        
	        	// A RelativeLayout, so the loading view can sit over the image row: children added
	        	// later are drawn on top, and loadingView is added after imageRow.
	        	galleryLayout = new RelativeLayout(context);
	        	galleryLayout.setId(30017);
	        	
	        	linearParams = new LinearLayout.LayoutParams(
	        			LayoutParams.FILL_PARENT,
	        			LayoutParams.WRAP_CONTENT);
	        	linearParams.topMargin = AppUtils.dipToPx(context, 8);
	        	galleryLayout.setLayoutParams(linearParams);  
		        	
		        	imageRow = new LinearLayout(context);
		        	imageRow.setId(30018);
		        	imageRow.setOrientation(LinearLayout.HORIZONTAL);
	        		linearParams = new LinearLayout.LayoutParams(
	        				LayoutParams.FILL_PARENT,
	        				LayoutParams.WRAP_CONTENT);	        		
	        		imageRow.setLayoutParams(linearParams);
	        		
		        		// Each screenshot has width 0 and weight 1, so the row is split in half,
		        		// and the 2 dp margins on the inner sides make a 4 dp gap. With
		        		// adjustViewBounds and wrapped height, each view's height follows its
		        		// image's aspect ratio. CENTER_INSIDE scales an image down to fit without
		        		// enlarging it.
		        		leftImage = new ImageView(context);
		        		leftImage.setId(30019);
		        		linearParams = new LinearLayout.LayoutParams(
		        				0,
		        				LayoutParams.WRAP_CONTENT);
		        		linearParams.weight = 1.0f;
		        		linearParams.rightMargin = AppUtils.dipToPx(context, 2);
		        		leftImage.setLayoutParams(linearParams);
		        		leftImage.setScaleType(ScaleType.CENTER_INSIDE);
		        		leftImage.setAdjustViewBounds(true);
		        	imageRow.addView(leftImage);
		        	
		        		rightImage = new ImageView(context);
		        		rightImage.setId(30020);
		        		linearParams = new LinearLayout.LayoutParams(
		        				0,
		        				LayoutParams.WRAP_CONTENT);
		        		linearParams.weight = 1.0f;
		        		linearParams.leftMargin = AppUtils.dipToPx(context, 2);
		        		rightImage.setLayoutParams(linearParams);
		        		rightImage.setScaleType(ScaleType.CENTER_INSIDE);
		        		rightImage.setAdjustViewBounds(true);
		        	imageRow.addView(rightImage);
	        		        	
		        	// LoadingView is given a 48 dp size converted to pixels and is centered in the
		        	// gallery with CENTER_IN_PARENT.
		        	loadingView = new LoadingView(context, AppUtils.dipToPx(context, 48));
		        	loadingView.setId(30021);
		        	relativeParams = new LayoutParams(
		        			LayoutParams.WRAP_CONTENT,
		        			LayoutParams.WRAP_CONTENT);
		        	relativeParams.addRule(CENTER_IN_PARENT);
		        	loadingView.setLayoutParams(relativeParams);
		        	
	        	galleryLayout.addView(imageRow);
	        	galleryLayout.addView(loadingView);
	        	
        	screenshotsLayout.addView(galleryLayout);
        contentLayout.addView(screenshotsLayout);
        
        
        // The finished column is the scroll view's only child, as a ScrollView accepts just one
        // direct child.
        contentScroll.addView(contentLayout);
        addView(contentScroll);
	}

}
