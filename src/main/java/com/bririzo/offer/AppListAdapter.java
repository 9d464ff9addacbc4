/*
 * Feeds a list of AppInfo records into a list view, one OfferItemView row each. getView fills each
 * row's icon, name, description and action button, and gives the button touch and click listeners.
 * Icons come from AvatarLoader along with this adapter's download listener, which tells the
 * activity when an icon arrives. The activity is held strongly and also through a weak reference
 * built from the context argument, and getView reads it through the weak one.
 */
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

final class AppListAdapter extends BaseAdapter {
	final AppListActivity activity;
	final WeakReference activityRef;
	final DownloadListener downloadListener = new AppIconDownloadListener(this);

	private final ArrayList apps;

	public AppListAdapter(AppListActivity activity,
			Context context, ArrayList apps) {
		this.activity = activity;
		// The context is cast, so it must be an AppListActivity.
		this.activityRef = new WeakReference((AppListActivity) context);
		this.apps = apps;
	}

	public final int getCount() {
		return this.apps.size();
	}

	public final Object getItem(int position) {
		// Returns the app's id, not the AppInfo itself.
		return ((AppInfo) this.apps.get(position)).appId;
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView,
			ViewGroup parent) {
		AppListActivity appListActivity = (AppListActivity) this.activityRef
				.get();
		AppInfo appInfo = (AppInfo) this.apps.get(position);
		if (convertView == null)
			convertView = new OfferItemView(appListActivity);
		// A new holder is made on every call and is not kept on the view, so each row's children
		// are looked up by id every time.
		ViewHolder holder = new ViewHolder(this);
		holder.topDivider = (ImageView) convertView.findViewById(10006);
		holder.icon = (ImageView) convertView.findViewById(10001);
		holder.name = (TextView) convertView.findViewById(10002);
		holder.description = ((TextView) convertView.findViewById(10003));
		holder.actionButton = ((Button) convertView.findViewById(10005));
		// Only the first row shows the top divider. Recycled rows must hide it explicitly.
		if (position == 0)
			holder.topDivider.setVisibility(View.VISIBLE);
		else
			holder.topDivider.setVisibility(View.GONE);
		// The button shows unless the list type is exactly "RECOMMAND"; a null or empty type keeps
		// it visible.
		if (StringUtils.isEmpty(appListActivity.listTypeName)
				|| !appListActivity.listTypeName.equals("RECOMMAND"))
			holder.actionButton.setVisibility(View.VISIBLE);
		else {
			holder.actionButton.setVisibility(View.GONE);
		}
		Bitmap iconBitmap = AvatarLoader.loadAvatar(
				Integer.valueOf(appInfo.appId), appInfo.appIcon,
				this.downloadListener);
		holder.icon.setImageBitmap(iconBitmap);
		// With this flag on and no mounted external storage, the icon is also fetched straight
		// from its URL in the background.
		if ((AppConstant.OPEN_NO_SDCARD_STATUS)
				&& (!AppUtils.isExternalStorageMounted()))
			new IconLoadTask(this.activity, appInfo.appIcon, holder.icon)
					.execute(new Void[0]);
		holder.name.setText(appInfo.appName);
		holder.description.setText(appInfo.appText);
		String str = appInfo.action + "安装送" + appInfo.appPoint + "积分";
		holder.actionButton.setText(str);
		holder.actionButton.setOnTouchListener(new AppItemTouchListener(this));
		holder.actionButton.setOnClickListener(new AppItemClickListener(this,
				appListActivity, appInfo, position));
		return convertView;
	}
}
