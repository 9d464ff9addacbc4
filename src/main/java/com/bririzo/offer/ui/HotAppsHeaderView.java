/*
 * Builds, entirely in code, a full-screen white page stacked from top to bottom: a theme-colored
 * title bar with a close button, two one-pixel divider lines, a row of three equal tabs, an info
 * row with a points hint, and a pull-to-refresh list that takes the remaining height. Each child
 * is placed with a RelativeLayout BELOW rule that points at the id of the view above it. The ids
 * therefore form a chain, 40001, 40014, 40015, 40004, 40008, ending at the list. Every child is
 * kept in a protected field, so text, listeners and colors can be changed after construction.
 */
package com.bririzo.offer.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bririzo.offer.pullrefresh.PullToRefreshListView;
import com.bririzo.offer.storage.OfferPreferenceManager;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.BitmapHelper;
import com.bririzo.offer.utils.NinePatchLoader;

/**
 * 带标题栏、分类标签和下拉刷新列表的界面布局。
 */
public final class HotAppsHeaderView extends RelativeLayout {

	protected RelativeLayout titleBar;
	protected TextView titleText;
	protected Button closeButton;
	protected TextView topDivider;
	
	/**
	 * Tab row; its three buttons share its width equally.
	 */
	protected LinearLayout tabBar;
	protected Button hotTab;
	protected Button newGameTab;
	protected Button appTab;
	
	/**
	 * Row under the tabs; of its three text views only pointsHint is visible at first, and the
	 * other two start GONE.
	 */
	protected LinearLayout infoRow;
	protected TextView extraText;
	protected TextView pointsText;
	protected TextView pointsHint;

	protected TextView bottomDivider;
	protected PullToRefreshListView listView;
	protected ImageView shadowImage;
	
	/**
	 * Scratch holders for layout parameters. Each child gets a freshly created params object
	 * assigned here before its rules are added. Adding rules without creating a new object first
	 * would change the previous child's params instead.
	 */
	private RelativeLayout.LayoutParams relativeParams;
	private LinearLayout.LayoutParams linearParams;
		
		
        /**
         * The constructor uses the deprecated FILL_PARENT constant throughout, and the annotation
         * keeps it from warning.
         */
        @SuppressWarnings("deprecation")
		public HotAppsHeaderView(Context context) {
        super(context);
        
        setLayoutParams(new RelativeLayout.LayoutParams(
        		LayoutParams.FILL_PARENT, 
        		LayoutParams.FILL_PARENT));
        setBackgroundColor(Color.WHITE);
        
		        // The title bar carries id 40001, which the top divider refers to; it must stay a
		        // direct child of this layout for that BELOW rule to resolve.
		        addView(createTitleBar(context));
        
		        // A TextView used only as a line: its width fills the parent, its height is 1 px,
		        // and its background color is what shows.
		        topDivider = new TextView(context);
		        topDivider.setId(40014);
		        topDivider.setBackgroundColor(Color.rgb(79, 79, 79));
		        relativeParams = new LayoutParams(
		        		LayoutParams.FILL_PARENT, 
		        		1);
		        relativeParams.addRule(RelativeLayout.BELOW, 40001);
		        topDivider.setLayoutParams(relativeParams);
		        addView(topDivider);
		        
		        // The second line sits under the first and is lighter, so together they draw a
		        // two-tone 2 px edge beneath the title bar.
		        bottomDivider = new TextView(context);
		        bottomDivider.setId(40015);
		        bottomDivider.setBackgroundColor(Color.rgb(149, 149, 149));
		        relativeParams = new LayoutParams(
		        		LayoutParams.FILL_PARENT, 
		        		1);
		        relativeParams.addRule(RelativeLayout.BELOW, 40014);
		        bottomDivider.setLayoutParams(relativeParams);
		        addView(bottomDivider);
		        
		        // These sizes go through AppUtils.dipToPx so they scale with screen density,
		        // unlike the raw pixel values passed to setPadding in the title bar.
		        int padding = AppUtils.dipToPx(context, 8);
		        int tabHeight = AppUtils.dipToPx(context, 40);
	        // Tab row under the lighter divider (40015). Its gray background, 2 dp side padding
	        // and 6 dp top padding show around and between the tabs as a frame.
	        tabBar = new LinearLayout(context);
		        tabBar.setId(40004);
		        tabBar.setOrientation(LinearLayout.HORIZONTAL);
		        tabBar.setBackgroundColor(Color.rgb(134, 134, 134));
		        tabBar.setPadding(AppUtils.dipToPx(context, 2), AppUtils.dipToPx(context, 6), AppUtils.dipToPx(context, 2), 0);
		        relativeParams = new LayoutParams(
		        		LayoutParams.FILL_PARENT,
		        		LayoutParams.WRAP_CONTENT);
		        relativeParams.addRule(RelativeLayout.BELOW, 40015);      
		        tabBar.setLayoutParams(relativeParams);
		        
		        // Each tab has width 0 and weight 1, so the row's width after padding and margins
		        // is split into three equal parts. The 2 dp right margin on the first two tabs
		        // makes the gaps, and the last tab has none, so no gap is left at the right edge.
		        hotTab = new Button(context);
			        hotTab.setId(40005);
			        // The first tab starts white while the other two start light gray, and the
			        // title bar shows the same label as this tab.
			        hotTab.setBackgroundColor(Color.WHITE);
			        linearParams = new LinearLayout.LayoutParams(0, tabHeight);			        
			        linearParams.weight = 1.0f;
			        linearParams.rightMargin = AppUtils.dipToPx(context, 2);
			        hotTab.setLayoutParams(linearParams);
			        hotTab.setPadding(0, padding, 0, padding);
			        hotTab.setTextSize(16);
			        hotTab.setTextColor(Color.rgb(85, 85, 85));
			        hotTab.setText("今日热门");
          
		        tabBar.addView(hotTab);
		        
		        newGameTab = new Button(context); 
		        newGameTab.setId(40006);
		        newGameTab.setBackgroundColor(Color.rgb(201, 201, 201));
		        
		        linearParams = new LinearLayout.LayoutParams(0, tabHeight);			        
		        linearParams.weight = 1.0f;
		        linearParams.rightMargin = AppUtils.dipToPx(context, 2);
		        newGameTab.setLayoutParams(linearParams);
		        newGameTab.setPadding(0, padding, 0, padding);
		        newGameTab.setTextSize(16);
		        newGameTab.setTextColor(Color.rgb(85, 85, 85));
		        newGameTab.setText("新潮游戏");
		        
		        tabBar.addView(newGameTab);
		        
		        appTab = new Button(context); 
		        appTab.setId(40007);
		        appTab.setBackgroundColor(Color.rgb(201, 201, 201));
		        
		        linearParams = new LinearLayout.LayoutParams(0, tabHeight);			        
		        linearParams.weight = 1.0f;
		        appTab.setLayoutParams(linearParams);
		        appTab.setPadding(0, padding, 0, padding);
		        appTab.setTextSize(16);
		        appTab.setTextColor(Color.rgb(85, 85, 85));
		        appTab.setText("精品应用");
		        
		        tabBar.addView(appTab);
		        
		        addView(tabBar);
		    
		        int infoPadding = AppUtils.dipToPx(context, 7);
		        // Info row under the tab row (40004), holding extraText, pointsText and pointsHint
		        // side by side, each centered vertically.
		        infoRow = new LinearLayout(context);
		        infoRow.setId(40008);
		        infoRow.setOrientation(LinearLayout.HORIZONTAL);
		        infoRow.setBackgroundColor(Color.WHITE);
		        infoRow.setPadding(infoPadding, infoPadding, 
		        					infoPadding, infoPadding);
		        relativeParams = new LayoutParams(
		        		LayoutParams.FILL_PARENT,
		        		LayoutParams.WRAP_CONTENT);
		        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		        relativeParams.addRule(RelativeLayout.BELOW, 40004);
		        infoRow.setLayoutParams(relativeParams);
		        
		        extraText = new TextView(context);
		        extraText.setId(40009);
		        extraText.setTextSize(14);
		        extraText.setTextColor(Color.rgb(135, 135, 135));
		        extraText.setShadowLayer(0.5f, 1.0f, 1.0f, Color.WHITE);
                // Starts hidden, so it takes no space in the row until made visible.
                extraText.setVisibility(View.GONE);
		        linearParams =new LinearLayout.LayoutParams(
		        		LayoutParams.WRAP_CONTENT,
		        		LayoutParams.WRAP_CONTENT);
		        linearParams.gravity = Gravity.CENTER_VERTICAL;
		        extraText.setLayoutParams(linearParams);
		        
		        pointsText = new TextView(context);
		        pointsText.setId(40010);
		        pointsText.setTextSize(15);
		        pointsText.setMaxLines(2);
		        pointsText.setTextColor(Color.rgb(85, 85, 85));
		        pointsText.setShadowLayer(0.5f, 1.0f, 1.0f, Color.WHITE);
		        // Reads the current points once, at construction; the text does not follow later
		        // changes unless setText is called again. It also starts GONE, so the number shows
		        // only after it is made visible.
		        pointsText.setText(String.valueOf(OfferPreferenceManager.getCurrentPoint()));
                pointsText.setVisibility(View.GONE);
		        linearParams = new LinearLayout.LayoutParams(
		        		LayoutParams.WRAP_CONTENT,
		        		LayoutParams.WRAP_CONTENT); 
		        // The 3 dp left margin keeps the number apart from extraText when both are shown.
		        linearParams.leftMargin = AppUtils.dipToPx(context, 3);
		        linearParams.gravity = Gravity.CENTER_VERTICAL;
		        pointsText.setLayoutParams(linearParams);
		        
		        // The only child of the info row visible by default, so at first the row shows
		        // just this fixed hint.
		        pointsHint = new TextView(context);
		        pointsHint.setId(40011);
		        pointsHint.setTextSize(14);
		        pointsHint.setMaxLines(2);
		        pointsHint.setTextColor(Color.rgb(85, 85, 85));
		        pointsHint.setGravity(Gravity.CENTER);
		        pointsHint.setText("（10积分 = 1条生命，自动兑换）");
		        linearParams = new LinearLayout.LayoutParams(
		        		LayoutParams.WRAP_CONTENT,
		        		LayoutParams.WRAP_CONTENT); 
		        linearParams.gravity = Gravity.CENTER_VERTICAL;
		        pointsHint.setLayoutParams(linearParams);
		        
		        infoRow.addView(extraText);
		        infoRow.addView(pointsText);
		        infoRow.addView(pointsHint);

	        addView(infoRow);
	        
	        int listPadding = AppUtils.dipToPx(context, 5);
	        // The list fills all the height left below the info row (40008) and is the last link
	        // in the BELOW chain.
	        listView = new PullToRefreshListView(context);
	        listView.setId(40013);
	        relativeParams = new LayoutParams(
	        		LayoutParams.FILL_PARENT,
	        		LayoutParams.FILL_PARENT);
	        relativeParams.addRule(RelativeLayout.BELOW, 40008);
	        listView.setLayoutParams(relativeParams);
	        // Only the sides get 5 dp padding; top and bottom stay zero so the list runs flush
	        // with the info row.
	        listView.setPadding(listPadding, 0, listPadding, 0);
	        listView.setFadingEdgeLength(0);
	        // Scroll bars are turned off on the inner view returned by getRefreshableView rather
	        // than on the pull-to-refresh wrapper.
	        listView.getRefreshableView().setVerticalScrollBarEnabled(false);
	        listView.getRefreshableView().setHorizontalScrollBarEnabled(false);
	        addView(listView);
	        
	        // Full-width image placed below the info row. It is added after the list, so where the
	        // two overlap it is drawn above it.
	        shadowImage = new ImageView(context);
	        shadowImage.setId(40016);
	        relativeParams = new LayoutParams(
	        		LayoutParams.FILL_PARENT, 
	        		LayoutParams.WRAP_CONTENT);
	        relativeParams.addRule(RelativeLayout.BELOW, 40008);
	        relativeParams.addRule(RelativeLayout.ALIGN_TOP, 40012);
	        shadowImage.setLayoutParams(relativeParams);
	        addView(shadowImage);
	}
        
        /**
         * 带有title 和 关闭按钮
         */
        private View createTitleBar(Context context) {
        	// Builds the 45 dp title bar, stores it and its children in the fields, and returns it
        	// for the constructor to add. It also overwrites relativeParams, which is harmless
        	// because the constructor assigns a new object before each later use.
        	titleBar = new RelativeLayout(context);
            titleBar.setId(40001);
            relativeParams= new LayoutParams(
            		ViewGroup.LayoutParams.FILL_PARENT,
            		AppUtils.dipToPx(context, 45));
            titleBar.setLayoutParams(relativeParams);
            // Uses the same theme color from BitmapHelper as the title bar and buttons of the
            // other views.
            titleBar.setBackgroundColor(BitmapHelper.getThemeColor());
            // This padding is in raw pixels, not converted through dipToPx.
            titleBar.setPadding(10, 10, 10, 10);
             
            titleText = new TextView(context);
            titleText.setId(40002);
            relativeParams = new LayoutParams(
            		LayoutParams.WRAP_CONTENT,
            		LayoutParams.WRAP_CONTENT);
    	        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
    	        relativeParams.leftMargin = AppUtils.dipToPx(context, 5);
            titleText.setLayoutParams(relativeParams);
            titleText.setTextSize(19);
            titleText.setTextColor(Color.WHITE);
            // The title starts with the same text as the first tab.
            titleText.setText("今日热门"); 
            titleText.setShadowLayer(0.5f, 0.8f, 0.8f, Color.BLACK);
            titleBar.addView(titleText);
          
              
            // Close button: a 30 dp square pinned to the right edge, vertically centered, with a 5
            // dp right margin.
            closeButton = new Button(context);
            closeButton.setId(40003);
		        closeButton.setPadding(5, 5, 5, 5);
		        relativeParams = new LayoutParams(
		        		AppUtils.dipToPx(context, 30), 
		        		AppUtils.dipToPx(context, 30));
		        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL);
		        relativeParams.rightMargin = AppUtils.dipToPx(context, 5);
		        closeButton.setLayoutParams(relativeParams);
            // If the nine-patch asset cannot be loaded, the exception is printed and the button
            // keeps its default background; the rest of the layout is still built.
            try {
				closeButton.setBackgroundDrawable(NinePatchLoader.loadDrawable(context, "offer_res/close_icon.9.png"));
			} catch (Exception e) {
				e.printStackTrace();
			}
            titleBar.addView(closeButton);

		return titleBar;
	}
}
