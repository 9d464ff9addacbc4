package com.bririzo.offer;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bririzo.offer.data.AppConstant;
import com.bririzo.offer.data.AppInfo;
import com.bririzo.offer.download.DownloadListener;
import com.bririzo.offer.ui.OfferItemView;
import com.bririzo.offer.utils.AppUtils;
import com.bririzo.offer.utils.AvatarLoader;
import com.bririzo.offer.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Adapter for the offer list; every row is rebound in full on each getView call.
 */
final class AppListAdapter extends BaseAdapter {
	final AppListActivity activity;
	final WeakReference activityRef;
	final DownloadListener downloadListener = new AppIconDownloadListener(this);

	private final ArrayList apps;

	public AppListAdapter(AppListActivity paramAppListActivity,
			Context paramContext, ArrayList paramArrayList) {
		this.activity = paramAppListActivity;
		// Throws ClassCastException unless the context passed in is an AppListActivity.
		this.activityRef = new WeakReference((AppListActivity) paramContext);
		this.apps = paramArrayList;
	}

	public final int getCount() {
		return this.apps.size();
	}

	/**
	 * Returns the row's appId, not the AppInfo itself.
	 */
	public final Object getItem(int paramInt) {
		return ((AppInfo) this.apps.get(paramInt)).appId;
	}

	public final long getItemId(int paramInt) {
		return paramInt;
	}

	public final View getView(int paramInt, View paramView,
			ViewGroup paramViewGroup) {
		// The activity is read through the weak reference on every bind.
		AppListActivity localAppListActivity = (AppListActivity) this.activityRef
				.get();
		AppInfo localAppInfo = (AppInfo) this.apps.get(paramInt);
		if (paramView == null)
			paramView = new OfferItemView(localAppListActivity);
		// The holder is not stored on the view, so child views are looked up again on every bind,
		// including recycled rows.
		ViewHolder holder = new ViewHolder(this);
		holder.topDivider = (ImageView) paramView.findViewById(10006);
		holder.icon = (ImageView) paramView.findViewById(10001);
		holder.name = (TextView) paramView.findViewById(10002);
		holder.description = ((TextView) paramView.findViewById(10003));
		holder.actionButton = ((Button) paramView.findViewById(10005));
		// Only the first row shows the topDivider. Recycled rows must hide it explicitly.
		if (paramInt == 0)
			holder.topDivider.setVisibility(View.VISIBLE);
		else
			holder.topDivider.setVisibility(View.GONE);
		// Only an exact "RECOMMAND" list type hides the button. A null or empty name shows it.
		if (StringUtils.isEmpty(localAppListActivity.listTypeName)
				|| !localAppListActivity.listTypeName.equals("RECOMMAND"))
			holder.actionButton.setVisibility(View.VISIBLE);
		else {
			holder.actionButton.setVisibility(View.GONE);
		}
		// The bitmap returned here is shown at once. When a download finishes later,
		// downloadListener is told.
		Bitmap localBitmap = AvatarLoader.loadAvatar(
				Integer.valueOf(localAppInfo.appId), localAppInfo.appIcon,
				this.downloadListener);
		holder.icon.setImageBitmap(localBitmap);
		// Without mounted external storage, the icon is also fetched straight over HTTP when the
		// flag is on.
		if ((AppConstant.OPEN_NO_SDCARD_STATUS)
				&& (!AppUtils.isExternalStorageMounted()))
			new IconLoadTask(this.activity, localAppInfo.appIcon, holder.icon)
					.execute(new Void[0]);
		holder.name.setText(localAppInfo.appName);
		holder.description.setText(localAppInfo.appText);
		// For example, action "A" and appPoint 50 give "A安装送50积分".
		String str = localAppInfo.action + "安装送" + localAppInfo.appPoint + "积分";
		holder.actionButton.setText(str);
		// New listeners are attached on each bind, so a recycled button clicks through to this
		// row's item and position.
		holder.actionButton.setOnTouchListener(new AppItemTouchListener(this));
		holder.actionButton.setOnClickListener(new AppItemClickListener(this,
				localAppListActivity, localAppInfo, paramInt));
		return paramView;
	}
}
