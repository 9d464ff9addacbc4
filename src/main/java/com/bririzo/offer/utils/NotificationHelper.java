/*
 * Builds, shows and cancels status bar notifications. getNotification creates a notification that
 * opens the configured package's launch activity. setIconView inflates that notification's content
 * layout, finds image and text views by walking the view tree, and applies the icon and any
 * configured text colors. show then adds lights and sound and posts it. Notification ids come from
 * getNofiticationID, an Adler-32 checksum of an id string plus a per-type offset; the cancel
 * methods rebuild ids the same way. Package name and colors are static state that must be set
 * through setPackageName and setTextColor before a notification is built.
 */
package com.bririzo.offer.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.zip.Adler32;

public class NotificationHelper {

	private static final String TAG = NotificationHelper.class.getSimpleName();

	/**
	 * Type offsets fed to getNofiticationID, so one ad id yields a different notification id per
	 * type.
	 */
	public static final int TYPE_AD_SHOW = 0;

	public static final int TYPE_AD_DOWNLOADED = 1;

	public static final int TYPE_DOWNLOAD = 2;

	/**
	 * Package whose launch activity notifications open; an empty value means the host app's own
	 * package.
	 */
	protected static String packageName = "";

	/**
	 * Text colors applied by setNotiTextColor, where -1 means keep the layout's color. Since -1
	 * also equals Color.WHITE, white behaves as unset.
	 */
	protected static int titleColor = -1;

	protected static int timeColor = -1;

	protected static int contentColor = -1;

	public static final String NOTIFICATION_ID = "notification_id";

	/**
	 * Cancels only the show and downloaded notifications for one ad id; a TYPE_DOWNLOAD
	 * notification for the same id stays.
	 */
	public static void cancelAllNotification(Context context, String id) {
		if (context != null) {
			NotificationManager notificationMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationMgr.cancel(getNofiticationID(id,
					NotificationHelper.TYPE_AD_SHOW));
			notificationMgr.cancel(getNofiticationID(id,
					NotificationHelper.TYPE_AD_DOWNLOADED));
		}
	}

	/**
	 * Cancels by a raw notification id, not one derived through getNofiticationID.
	 */
	public static void cancelNotification(Context context, int id) {
		if (context != null) {
			NotificationManager notificationMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationMgr.cancel(id);
		}
	}

	/**
	 * Rebuilds the id the same way a posted notification got it, from the decimal string of adId
	 * and the type; InstalledReceiver calls this with TYPE_DOWNLOAD.
	 */
	public static void cancelNotification(Context context, int adId, int type) {
		if (context != null) {
			NotificationManager notificationMgr = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationMgr.cancel(getNofiticationID(String.valueOf(adId), type));
		}
	}

	/**
	 * A package that is not installed or has no launch activity gives an empty intent.
	 */
	protected static Intent getIntent(Context context) {
		Intent intent = new Intent();
		final PackageManager packageManager = context.getPackageManager();
		String finalPackageName = packageName;
		if (StringUtils.isEmpty(packageName)) {
			finalPackageName = context.getPackageName();
		}
		intent = packageManager.getLaunchIntentForPackage(finalPackageName);
		return intent != null ? intent : new Intent();
	}

	/**
	 * An empty or null id gives 0 for every type. Otherwise the cast keeps the low 32 bits of the
	 * checksum, so values of 2^31 and above turn negative and are flipped by Math.abs; the type
	 * offset is then added and flipped again on overflow. Example: "0" has Adler-32 3211313, and
	 * with TYPE_DOWNLOAD adds 2 × 13889152 = 27778304 to give 30989617.
	 */
	public static int getNofiticationID(String id, int type) {
		int notificationID;
		if (TextUtils.isEmpty(id)) {
			Logger.d(TAG, "action:" + "getNofiticationID" + " - " + "empty adId");
			notificationID = 0;
		} else {
			Adler32 checksum = new Adler32();
			checksum.update(id.getBytes());
			notificationID = (int) checksum.getValue();
			if (notificationID < 0) {
				notificationID = Math.abs(notificationID);
			}
			notificationID += 13889152 * type;
			if (notificationID < 0) {
				notificationID = Math.abs(notificationID);
			}
		}
		return notificationID;
	}

	/**
	 * Returns v if it is a TextView; otherwise it returns the first TextView among v's direct
	 * children, or the first child of a child group. Deeper levels are not searched.
	 */
	protected static TextView getNotiContentView(View v) {
		TextView text = null;
		if (v instanceof TextView) {
			text = (TextView) v;

		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View view = ((ViewGroup) v).getChildAt(i);
				if (view instanceof TextView) {
					return (TextView) view;
				} else if (view instanceof ViewGroup) {
					view = ((ViewGroup) view).getChildAt(0);
					if (view instanceof TextView) {
						return (TextView) view;
					}
				}
			}
		}
		return text;
	}

	/**
	 * Searches depth-first, but it descends into the first child ViewGroup it meets and returns
	 * that branch's result, so ImageViews in later siblings are never reached.
	 */
	protected static ImageView getNotiImageView(View v) {
		ImageView image = null;
		if (!(v instanceof ImageView)) {
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					View view = ((ViewGroup) v).getChildAt(i);
					if (view instanceof ImageView) {
						return (ImageView) view;
					} else if (view instanceof ViewGroup) {
						v = view;
						return getNotiImageView(v);
					}
				}
			}
		} else if (v instanceof ImageView) {
			image = (ImageView) v;
		}
		return image;
	}

	/**
	 * Follows the second child at each level until it finds a TextView; a group with fewer than
	 * two children ends the search with null.
	 */
	protected static TextView getNotiTimeView(View v) {
		TextView text = null;
		if (!(v instanceof TextView)) {
			if (v instanceof ViewGroup) {
				if (((ViewGroup) v).getChildCount() > 1) {
					View view = ((ViewGroup) v).getChildAt(1);
					if (view instanceof TextView) {
						return (TextView) view;
					} else if (view instanceof ViewGroup) {
						v = view;
						return getNotiTimeView(v);
					}
				}
			}
		} else if (v instanceof TextView) {
			text = (TextView) v;
		}

		return text;
	}

	/**
	 * Uses the same walk as getNotiImageView but for a TextView, so it also stops at the first
	 * child group it meets.
	 */
	protected static TextView getNotiTitleView(View v) {
		TextView text = null;
		if (!(v instanceof TextView)) {
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					View view = ((ViewGroup) v).getChildAt(i);
					if (view instanceof TextView) {
						return (TextView) view;
					} else if (view instanceof ViewGroup) {
						v = view;
						return getNotiTitleView(v);
					}
				}
			}
		} else if (v instanceof TextView) {
			text = (TextView) v;
		}
		return text;
	}

	protected static Notification getNotification(Context context,
			String tickerText, String title, String body) {

		// setLatestEventInfo fills contentView with the platform's standard layout, which
		// setIconView later inflates; a tap opens getIntent's activity and auto-cancels the
		// notification.
		Notification notification = new Notification();
		// Because every call uses request code 0 with FLAG_UPDATE_CURRENT, all these notifications
		// share one PendingIntent, updated by the latest call.
		PendingIntent contentIntent = PendingIntent
				.getActivity(context, 0, getIntent(context),
						PendingIntent.FLAG_UPDATE_CURRENT);
		notification.tickerText = tickerText;
		notification.when = System.currentTimeMillis();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.contentIntent = contentIntent;
		notification.setLatestEventInfo(context, title, body, contentIntent);
		return notification;
	}

	/**
	 * Inflates the contentView layout locally only to learn view ids, then applies the icon and
	 * colors through RemoteViews by those ids. Any exception, such as a null contentView, is
	 * swallowed and the notification keeps its defaults.
	 */
	protected static void setIconView(Context context,
			Notification notification, int resId) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(notification.contentView.getLayoutId(),
					null);
			if (v != null) {
				ImageView image = getNotiImageView(v);
				if (image != null) {
					notification.contentView.setImageViewResource(image.getId(),
							resId);
				}
				setNotiTextColor(v, notification);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null bitmap skips the icon but still applies the text colors.
	 */
	protected static void setIconView(Context context,
			Notification notification, Bitmap iconBitmap) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(notification.contentView.getLayoutId(),
					null);
			if (v != null) {
				ImageView image = getNotiImageView(v);
				if ((image != null) && (iconBitmap != null)) {
					notification.contentView.setImageViewBitmap(image.getId(),
							iconBitmap);
				}
				setNotiTextColor(v, notification);
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Each color is applied only if its view is found and the color is not -1. The title and
	 * content searches can return the same TextView, and then contentColor wins because it is set
	 * last.
	 */
	protected static void setNotiTextColor(View v, Notification notification) {
		TextView title = getNotiTitleView(v);
		if (title != null && titleColor != -1) {
			notification.contentView.setTextColor(title.getId(), titleColor);
		}
		TextView time = getNotiTimeView(v);
		if (time != null && timeColor != -1) {
			notification.contentView.setTextColor(time.getId(), timeColor);
		}
		TextView content = getNotiContentView(v);
		if (content != null && contentColor != -1) {
			notification.contentView.setTextColor(content.getId(), contentColor);
		}
	}

	/**
	 * Affects only notifications built after the call.
	 */
	public static void setPackageName(String packageName) {
		NotificationHelper.packageName = packageName;
	}

	public static void setTextColor(int titleColor, int timeColor,
			int contentColor) {
		NotificationHelper.titleColor = titleColor;
		NotificationHelper.timeColor = timeColor;
		NotificationHelper.contentColor = contentColor;

	}

	protected static void show(Context context, Notification notification) {
		NotificationManager notificationMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Always posts under id 0, which getNofiticationID turns into 30989617, so each shown
		// notification replaces the previous one.
		showMessageNotificationLocal(context, notificationMgr, notification,
				true, false, 0);
	}

	public static void showInnerCustomNoti(Context context, int resId,
			String tickerText, String title, String body) {
		Notification notification = getNotification(context, tickerText, title,
				body);
		// resId is both the status bar icon and the image put into the expanded layout.
		notification.icon = resId;
		setIconView(context, notification, resId);
		show(context, notification);
	}

	public static void showInnerCustomNoti(Context context, Bitmap iconBitmap,
			String tickerText, String title, String body) {
		Notification notification = getNotification(context, tickerText, title,
				body);
		// The bitmap reaches only the expanded layout; the status bar icon is a platform mail
		// icon.
		notification.icon = android.R.drawable.sym_action_email;
		setIconView(context, notification, iconBitmap);
		show(context, notification);
	}

	public static void showInnerCustomNoti(Context context, String path,
			String tickerText, String title, String body, boolean asset) {
		Notification notification = getNotification(context, tickerText, title,
				body);
		notification.icon = android.R.drawable.sym_action_email;
		// path is read as an asset or not, according to the flag; if no bitmap results, the layout
		// keeps its own icon.
		setIconView(context, notification,
				BitmapHelper.loadBitmap(context, path, asset));
		show(context, notification);
	}

	/**
	 * The notification id is derived from id with TYPE_DOWNLOAD, so each notification replaces the
	 * previous one for the same id. If both flags are false, defaults are left unchanged.
	 */
	public static void showMessageNotificationLocal(Context context,
			NotificationManager notificationmanager,
			Notification notification, boolean isSound, boolean isShake, int id) {
		// Blinks the LED green, 300 ms on and 1000 ms off, for every notification posted here.
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		if (isSound && isShake) {
			notification.defaults = Notification.DEFAULT_SOUND
					| Notification.DEFAULT_VIBRATE;
		} else if (isSound && !isShake) {
			notification.defaults = Notification.DEFAULT_SOUND;
		} else if (!isSound && isShake) {
			notification.defaults = Notification.DEFAULT_VIBRATE;
		}
		notificationmanager.notify(getNofiticationID(String.valueOf(id),
				NotificationHelper.TYPE_DOWNLOAD), notification);
	}

}
