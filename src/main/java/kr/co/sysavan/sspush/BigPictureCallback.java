/*
 * Finishes a big-picture notification once an image download ends. When the download succeeds with
 * status 200 and the bytes decode to a bitmap, the prepared builder is wrapped in a big-picture
 * style with the given title, summary and image. Otherwise the plain builder is built without a
 * picture. Both paths hand the result to PushNotifier.showNotification with the same id, bundle,
 * class name, handler and message, so the push appears whether or not the image arrives.
 */
package kr.co.sysavan.sspush;

import android.app.Notification;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import kr.co.sysavan.sspatcher.DownloadCallback;
import kr.co.sysavan.sspatcher.HttpRequestTask;
import kr.co.sysavan.sspatcher.Logger;

final class BigPictureCallback implements DownloadCallback {
	final String title;
	final String summary;
	final int notificationId;
	final Context context;
	final Bundle bundle;
	final String className;
	final PushMessageHandler callback;
	final PushMessage payload;
	/**
	 * The task this callback is registered on; its response bytes are read only after a successful
	 * 200 result.
	 */
	final HttpRequestTask loader;
	/**
	 * Already holds icons, texts, sound, vibration, lights and the tap intent, so only the picture
	 * style is added here.
	 */
	final NotificationCompat.Builder builder;

	BigPictureCallback(HttpRequestTask loader, NotificationCompat.Builder builder,
			String title, String summary,
			int notificationId, Context context, Bundle bundle, String className,
			PushMessageHandler callback, PushMessage payload) {
		this.loader = loader;
		this.builder = builder;
		this.title = title;
		this.summary = summary;
		this.notificationId = notificationId;
		this.context = context;
		this.bundle = bundle;
		this.className = className;
		this.callback = callback;
		this.payload = payload;
	}

	@Override
	public void onResult(int statusCode,
			Boolean isSuccess, Boolean isTimeout) {
		byte[] response = null;
		Bitmap bm = null;
		
		// A failed request or any non-200 status leaves bm null, which selects the plain-builder
		// branch below.
		if (!isSuccess || statusCode != 200) {
		} else {
			response = loader.getResponseBytes();

			try {
				// A decode that throws or returns null also leaves bm null, so a broken image
				// still yields a notification.
				bm = BitmapFactory.decodeByteArray(response, 0, response.length);
			} catch (Exception e) {

			}
		}
		
		if (bm != null) {
			Logger.debug(PushNotifier.logTag, "BigPicturePush Bitmap success");
			final NotificationCompat.BigPictureStyle picStyle =
					new NotificationCompat.BigPictureStyle(builder);
			picStyle.setBigContentTitle (title);
			picStyle.setSummaryText (summary);
			picStyle.bigPicture (bm);
			
			Notification notification = picStyle.build ();
			PushNotifier.showNotification(notification, this.notificationId, context, bundle, className, callback, payload);
		} else {
			Logger.debug(PushNotifier.logTag, "BigPicturePush Bitmap failed");
			Notification notification = builder.build();
			PushNotifier.showNotification(notification, this.notificationId, context, bundle, className, callback, payload);
		}
	}
	
}
