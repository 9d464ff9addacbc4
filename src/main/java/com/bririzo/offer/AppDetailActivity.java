/*
 * Shows one app from a list passed in the launching Intent: icon, name, version, size,
 * description, up to two screenshots and an install button. onCreate reads the POSITION and
 * APPINFOLIST extras, picks that AppInfo, finds the views inside an OfferDownloadView, and then
 * calls bindAppInfo to fill the text and queue handler messages. Screenshots come from local
 * picture files, and missing ones are fetched through OfferPictureManager with pictureListener as
 * the callback. The handler, click listener and download listener each receive this activity and
 * share its fields (appInfo, imageIds, imagePaths and the views).
 */
package com.bririzo.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bririzo.offer.preview.PreviewAdapter;
import com.bririzo.offer.preview.PreviewDialogView;
import com.bririzo.offer.preview.PreviewGallery;
import com.bririzo.offer.preview.RadioDrawableFactory;
import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.download.DownloadListener;
import com.bririzo.offer.download.OfferPictureManager;
import com.bririzo.offer.ui.LoadingView;
import com.bririzo.offer.ui.OfferDownloadView;
import com.bririzo.offer.ui.TransparentDialog;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.AvatarLoader;
import com.bririzo.offer.utils.BitmapHelper;
import com.bririzo.offer.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

public class AppDetailActivity extends Activity {
	Context context;
	private Intent intent;
	private TextView titleView;
	private Button backButton;
	Button installButton;
	private Button nextButton;
	ImageView iconView;
	private TextView nameView;
	private TextView versionView;
	private TextView sizeView;
	private TextView descriptionView;
	ImageView firstShotView;
	ImageView secondShotView;
	/**
	 * Both positions start as the POSITION extra, or -1 when it is absent.
	 */
	public int mCurrentPosition;
	public int mPosition;
	ArrayList appInfoList;
	LoadingView loadingView;
	AppInfo appInfo;
	/**
	 * Holds one local file path per entry of imageIds, at the same index.
	 */
	String[] imagePaths;
	String[] imageIds;
	/**
	 * One listener serves back, install, next and both screenshot views.
	 */
	private View.OnClickListener clickListener = new AppDetailClickListener(this);
	
	final Handler handler = new AppDetailHandler(this);
	/**
	 * Serves as the callback both for the avatar load and for every screenshot download.
	 */
	final DownloadListener pictureListener = new AppDetailDownloadListener(this);
	
	/**
	 * With no appInfo, only a toast is shown and no handler message is queued.
	 */
	final void bindAppInfo() {
		if (this.appInfo != null) {

			// The avatar is looked up by the boxed app id and the icon value.
			Bitmap avatar = AvatarLoader.loadAvatar(
					Integer.valueOf(this.appInfo.appId),
					this.appInfo.appIcon, this.pictureListener);
			this.iconView.setImageBitmap(avatar);
			this.nameView.setText(this.appInfo.appName);
			this.versionView.setText("版本 " + this.appInfo.version);
			// Divides filesize by 1024.0 and prints two decimals, so a filesize of 3584 shows as
			// 大小 3.50M. String.format uses the default locale, so the decimal separator follows
			// it.
			this.sizeView.setText("大小 "
					+ String.format("%.2f", Double.valueOf(this.appInfo.filesize / 1024.0)) + "M");
			this.descriptionView.setText(this.appInfo.description);
			// These three messages are only queued. The handler processes them later in this
			// order, not inside bindAppInfo.
			this.handler.sendEmptyMessage(10009);
			this.handler.sendEmptyMessage(10013);
			this.handler.sendEmptyMessage(10002);
		} else {
			AppUtils.showToast(this.context, "数据加载失败");
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android only accepts FEATURE_NO_TITLE before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.context = this;
		this.intent = this.getIntent();
		OfferConnect.getInstance(context).checkImportantData();
		OfferDownloadView downloadView = new OfferDownloadView(this.context);
		this.setContentView(downloadView);
		
		// A missing extra gives -1, which fails the guard below and leaves appInfo null, so
		// bindAppInfo then shows the failure toast.
		this.mPosition = this.intent.getIntExtra("POSITION", -1);
		this.mCurrentPosition = this.mPosition;
		this.appInfoList = (ArrayList) this.intent.getSerializableExtra("APPINFOLIST");
		
		if (this.appInfoList != null && this.appInfoList.size() > 0 && this.mCurrentPosition >= 0) {
			this.appInfo = (AppInfo) this.appInfoList.get(this.mCurrentPosition);
		}
		// The numeric ids are looked up in the OfferDownloadView just set as the content view, so
		// these lookups must follow setContentView.
		this.titleView = ((TextView) this.findViewById(30003));
	    this.titleView.setText(this.intent.getStringExtra("TitleName"));
	    this.backButton = ((Button) this.findViewById(30005));
	    this.backButton.setOnClickListener(this.clickListener);
	    this.installButton = ((Button) this.findViewById(30006));
	    this.installButton.setOnClickListener(this.clickListener);
	    this.nextButton = ((Button) this.findViewById(30002));
	    this.nextButton.setOnClickListener(this.clickListener);
	    this.iconView = ((ImageView) this.findViewById(30010));
		this.firstShotView = ((ImageView) this.findViewById(30019));
		this.firstShotView.setOnClickListener(this.clickListener);
		this.secondShotView = ((ImageView) this.findViewById(30020));
		this.secondShotView.setOnClickListener(this.clickListener);
		this.nameView = ((TextView) this.findViewById(30011));
		this.versionView = ((TextView) this.findViewById(30012));
		this.sizeView = ((TextView) this.findViewById(30013));
		this.descriptionView = ((TextView) this.findViewById(30015));
		this.loadingView = ((LoadingView) this.findViewById(30021));
		// This runs last because it writes into every view found above.
		bindAppInfo();
	}
	
	/**
	 * When images is null or empty, the dialog is still shown but has no content view set. Any
	 * exception is printed and the dialog may not appear.
	 */
	public final void showPreviewDialog(String[] images) {
		try {
			TransparentDialog dialog = new TransparentDialog(context);
			if ((images != null) && (images.length > 0)) {
				PreviewDialogView previewView = new PreviewDialogView(context);
				RadioGroup group = (RadioGroup) previewView.findViewById(80002);
				RadioDrawableFactory factory = new RadioDrawableFactory(this.context);
				PreviewAdapter previewAdapter = new PreviewAdapter(this.context, images);
				PreviewGallery previewGallery = (PreviewGallery) previewView.findViewById(80001);
				previewGallery.setAdapter(previewAdapter);
				ImageView imageView = (ImageView) previewView.findViewById(80003);
				imageView.setOnClickListener(new DialogDismissListener(this, dialog));
				// One indicator is added per image, with ids 0 to n-1. Three images give ids 0, 1
				// and 2, while a single image gets no indicators at all.
				if (images.length > 1) {
					for(int i = 0; i < images.length; i++) {
						RadioButton radioButton = new RadioButton(this.context);
						radioButton.setId(i);
						radioButton.setButtonDrawable(factory.createStateDrawable());
						// Indicators only reflect the gallery position, and tapping them does
						// nothing.
						radioButton.setClickable(false);
						group.addView(radioButton);
					}
				}
				previewGallery.setOnItemSelectedListener(new RadioGroupSelectionListener(this, group));
				dialog.setContentView(previewView);
			}
			dialog.show();
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes one of three paths: with no network it only posts 10012; in no-SD-card mode with
	 * storage unmounted it loads imageIds into both views on a DualBitmapLoadTask; otherwise it
	 * starts download tasks.
	 */
	final void loadScreenshots(String[] images) {
		if (!OfferConnect.mNetWorkIsRunning) {
			this.handler.sendEmptyMessage(10012);
		} else if ((AppConstant.OPEN_NO_SDCARD_STATUS) && (!AppUtils.isExternalStorageMounted())) {
			// This path reads the imageIds field, not the images argument.
			new DualBitmapLoadTask(this, this.imageIds, this.firstShotView,
					this.secondShotView).execute(new Void[0]);
		} else {
			for (int i = 0; i < images.length; i++) {
				// With the flag set, only indices 0 and 1 download, so five images start two
				// tasks. With the flag clear, all five start.
				if ((!AppConstant.ONLY_DOWNLOAD_THE_FIRST_TWO_SCREEN) || (i <= 1)) {
					OfferPictureManager.startDownloadTask(images[i],
							this.pictureListener);
				}
			}
		}
	}
	
	// Shows the first two screenshots from local files, downloading the missing ones.
	void bindScreenshots() {
		// appInfo must be non-null here, because its imageIds are read directly.
		this.imageIds = this.appInfo.imageIds;
		this.imagePaths = new String[this.imageIds.length];
		for (int i = 0; i < this.imageIds.length; i++) {
			this.imagePaths[i] = OfferPictureManager.getPicturePath(StringUtils.hash(this.imageIds[i]), 1);
		}
		// With no screenshot ids, nothing changes and the loading view keeps its current
		// visibility.
		if (this.imagePaths.length > 0) {
			boolean secondDownloading = false;
			boolean firstDownloading = false;
			for (int i = 0; i < this.imagePaths.length; i++) {
				// Only indices 0 and 1 are handled, and any further screenshots are ignored.
				if (i == 0) {
					// The second view is hidden first and shown again only when index 1 exists, so
					// an app with a single screenshot shows just one view.
					this.secondShotView.setVisibility(View.GONE);
					File file = new File(this.imagePaths[i]);
					if (file.exists() && file.length() > 0L) {
						Bitmap bitmap = BitmapHelper.decodeFile(file);
						if (bitmap != null) {
							this.firstShotView.setImageBitmap(BitmapHelper.rotateIfLandscape(bitmap));
						}
					} else if (StringUtils.isEmpty(this.imageIds[i])) {
						AppUtils.showToast(this.context, "无效的截图文件地址");
						this.loadingView.setVisibility(View.GONE);
					} else {
						// The whole id array is passed, so loadScreenshots decides which indices
						// to download.
						loadScreenshots(this.imageIds);
						firstDownloading = true;
					}
				}
				if (i == 1) {
					this.secondShotView.setVisibility(View.VISIBLE);
					File file = new File(this.imagePaths[i]);
					if (file.exists() && file.length() > 0L) {
						Bitmap bitmap = BitmapHelper.decodeFile(file);
						if (bitmap != null) {
							this.secondShotView.setImageBitmap(BitmapHelper.rotateIfLandscape(bitmap));
						}
					} else {
						loadScreenshots(this.imageIds);
						secondDownloading = true;
					}
					// For the second shot, the empty-id check runs whether or not its file exists.
					if (StringUtils.isEmpty(this.imageIds[i])) {
						AppUtils.showToast(this.context, "无效的截图文件地址");
						this.loadingView.setVisibility(View.GONE);
					}
				}
			}
			// The loading view stays visible only while at least one shot is still downloading.
			if (!firstDownloading && !secondDownloading) {
				this.loadingView.setVisibility(View.GONE);
				return;
			}
			// For example, if the first file exists and the second is missing, secondDownloading
			// is true and the loading view is shown.
			this.loadingView.setVisibility(View.VISIBLE);
			return;
		}
	}
	
	void clearScreenshots() {
		this.firstShotView.setImageBitmap(null);
		this.secondShotView.setImageBitmap(null);
	}
	
	/**
	 * Labels the button from the local APK state. Tag 10025 marks a downloaded but uninstalled
	 * package, and -1 covers every other case except the one below.
	 */
	void updateInstallButton() {
		if (this.appInfo != null && !StringUtils.isEmpty(this.appInfo.url)) {
			String completeApkFilename = AppConstant.getCompleteApkFilename(this.appInfo.url);
			if (new File(completeApkFilename).exists()) {
				if (!AppUtils.isPackageInstalled(this.context, this.appInfo.appPackage)) {
					this.installButton.setText("已下载，点击安装");
					this.installButton.setTag(Integer.valueOf(10025));
					return;
				}
				// When the APK exists and the package is already installed, this path only shows a
				// toast and leaves the button's text and tag unchanged.
				AppUtils.showToast(this.context, "此应用已存在，无需再次安装");
				return;
			}
		}
		this.installButton.setTag(Integer.valueOf(-1));
		this.installButton.setText("立即下载安装");
	}
	
	@Override
	protected void onPause() {
	    super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Queues 10009 again, the first of the messages bindAppInfo sends, each time the activity
		// resumes.
		OfferConnect.getInstance(context).checkImportantData();
		handler.sendEmptyMessage(10009);
	}
}
