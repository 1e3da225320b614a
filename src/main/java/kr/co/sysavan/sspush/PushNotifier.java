/*
 * Turns an incoming push Bundle into a system notification. handlePush drops a push when pushing
 * is disabled, the bundle is empty, or its msg_id equals the last stored one. buildNotification
 * parses the extension JSON into a PushMessage and lets the handler veto. It then applies the
 * minimum app version, expiry time, country lists and recent-uid duplicate checks. Next it
 * configures a builder with icons, texts, sound, vibration, lights and a tap intent. The style
 * decides whether the notification is shown at once or after an image download through
 * BigPictureCallback. showNotification posts it, sets the badge, wakes the screen and informs the
 * handler.
 */
package kr.co.sysavan.sspush;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import kr.co.sysavan.sspatcher.HttpRequestTask;
import kr.co.sysavan.sspatcher.InterProcessRecord;
import kr.co.sysavan.sspatcher.Logger;
import kr.co.sysavan.sspatcher.SSInterProcessDataProvider;

import org.json.JSONArray;

/**
 * PUSH메시지 분석 처리 클래스
 */
public class PushNotifier {

	static final String logTag = PushSettings.TAG_PREFIX;

	/**
	 * Only the most recent msg_id is remembered, so a repeat is caught only when it arrives right
	 * after its first copy.
	 */
	public static void handlePush(Context context, Bundle bundle) {
		// sspush가 비활성화된 상태면 무시함
		if (PushSettings.isPushDisabled (context))
			return;

		if (bundle == null || bundle.isEmpty())
			return;

		int notificationId;
		String msgID;

		try {
			msgID = bundle.getString("msg_id");
			// A missing or non-numeric msg_id makes parseInt throw; the current time cast to int
			// then serves as both notification id and message id.
			notificationId = Integer.parseInt(msgID);
		} catch (Exception e) {
			notificationId = (int)System.currentTimeMillis();
			msgID = String.valueOf(notificationId);
		}

		final String lastMsgID = PrefsStore.getString(context, "msg_id");
		if (lastMsgID.length() <= 0 || !lastMsgID.equalsIgnoreCase(msgID)) {
			// The id is stored before building, so a push later rejected by any filter still
			// counts as seen.
			PrefsStore.putString(context, "msg_id", msgID);
			buildNotification(context, bundle, notificationId);
		}
	}

	@SuppressWarnings("deprecation")
	static void buildNotification(Context context, Bundle bundle, int notificationId) {
		PushMessageHandler callback = PushSettings.getPushHandler();
		PushMessage pmsg = new PushMessage();
		PackageManager pm = context.getPackageManager();
		
		String message = bundle.getString("msg");
		if (message == null)
			message = "";
		
		String defTitle = PushSettings.getDefaultTitle(context);
		if (TextUtils.isEmpty(defTitle)) {
			defTitle = (String)pm.getApplicationLabel(context.getApplicationInfo());
		}
		
		int defLargeIcon = PushSettings.getLargeIconResId(context);
		if (defLargeIcon == -1 || defLargeIcon == 0) {
			defLargeIcon = context.getApplicationInfo().icon;
		}
		
		int defSmallIcon = PushSettings.getSmallIconResId(context);
		
		int defSmallIconColor = PushSettings.getSmallIconColor(context);
		// -1 from settings means unset and is replaced by an opaque grey ARGB value.
		if (defSmallIconColor == -1)
			defSmallIconColor = 0xFF9E9E9E;
		
		String extjson = bundle.getString("extjson");
		// The result is ignored because on bad JSON pmsg already holds the defaults.
		pmsg.parseExtJson(extjson, defTitle, message, defLargeIcon, defSmallIcon, defSmallIconColor);
		
		// First handler veto, made on the parsed fields before any other filtering.
		if (callback != null && !callback.canProcessPush(pmsg.toBundle())) {
			return;
		}

		// 최소지원 앱버전 비교 제한
		if (TextUtils.isEmpty(pmsg.minimumAppVersion) == false) {
			String verStr = PrefsStore.getString(context, "app_version");
			float localVer = 0f;
			float lastVer = 0f;

			boolean isInitialized = false;

			try {
				// Versions compare as floats, so a minimum of 1.5 against a stored 1.4 drops the
				// push. If either string fails to parse, including an empty stored version, the
				// check is skipped.
				localVer = Float.parseFloat(pmsg.minimumAppVersion);
				lastVer = Float.parseFloat(verStr);
				isInitialized = true;
			} catch (Exception e) {
			}

			if (isInitialized && localVer > lastVer) {
				return;
			}
		}

		boolean isPushable = true;

		// 시간표시 제한
		if (isPushable) {
			if (TextUtils.isEmpty(pmsg.expiredDate) == false) {
				if (isPushable) {
					String expiredDateStr = pmsg.expiredDate;
					// Short values are right-padded with zeros to the 14-digit pattern, so an
					// 8-digit yyyyMMdd means midnight at the start of that day.
					while (expiredDateStr.length () < "yyyyMMddHHmmss".length ()) {
						expiredDateStr += "0";
					}

					SimpleDateFormat format = new SimpleDateFormat ("yyyyMMddHHmmss");
					
					try {
						// Parsed in the default time zone; an unparsable value leaves the push
						// allowed.
						Date expiredDate = format.parse(expiredDateStr);
						
						// The push is dropped once the current time reaches or passes the expiry.
						if (new Date (System.currentTimeMillis ()).compareTo (expiredDate) >= 0) {
							isPushable = false;
						}
					} catch (ParseException e) {
					}
				}
			}
		}

		// 국가코드 제한
		if (isPushable) {
			String country = Locale.getDefault().getCountry();
			country = country.toLowerCase();
			
			// An include list takes precedence and then the exclude list is ignored. Only listed
			// countries pass, compared ignoring case and spaces around commas.
			if (TextUtils.isEmpty(pmsg.includeCountries) == false) {
				isPushable = false;

				final String[] tokens = pmsg.includeCountries.split(",");
				for (String token : tokens) {
					if (token.trim().equalsIgnoreCase(country)) {
						isPushable = true;
						break;
					}
				}
			} else if (TextUtils.isEmpty(pmsg.excludeCountries) == false) {
				final String[] tokens = pmsg.excludeCountries.split(",");
				for (String token : tokens) {
					if (token.trim().equalsIgnoreCase(country)) {
						isPushable = false;
						break;
					}
				}
			}

		}
		
		if (isPushable) {
			// 메시지 중복 표시 제한 처리. 최근 20개 메시지를 확인하여 중복을 막음.
			if (TextUtils.isEmpty(pmsg.uniqueId) == false && pmsg.ignoreIfEqual) {
				final String uid = pmsg.uniqueId.toLowerCase().trim();
				
				final ArrayList<String> uidList = new ArrayList<String>();
				boolean hasOk = true;
				
				// 현재 프로세스내 uid중복 검사
				try {
					
					// The stored history is read as a JSON array of uids. A match here returns at
					// once without rewriting it. Other entries are kept in uidList for the rewrite
					// below.
					JSONArray jarr = new JSONArray (SSInterProcessDataProvider.getValue(context, "sspush_history_log", "[]"));
					for (int i = 0, len = jarr.length (); i < len; ++ i) {
						String jobj = jarr.getString (i);
						String auid = jobj.toLowerCase();
						if (uid.equals (auid)) {
							return;
						}
						
						uidList.add (auid);
					}
					
					
				} catch (Exception e) {
					Log.e(logTag, "", e);
				}

				// 다른 프로세스와 앱버전에서의 중복 검사 
				final Iterable<InterProcessRecord> list = SSInterProcessDataProvider.getAllValues (context, "sspush_history_log");

				for (InterProcessRecord rec : list) {
					if (hasOk == false)
						break;
				
					try {
						JSONArray jarr = new JSONArray (rec.value);
						for (int i = 0, len = jarr.length (); i < len; ++ i) {
							String jobj = jarr.getString (i);
							String auid = jobj.toLowerCase();
							if (uid.equals (auid)) {
								hasOk = false;
								break;
							}
						}
					} catch (Exception e) {
						Log.e(logTag, "", e);
					}
					
				}
				
				// The new uid is appended, then the oldest entries go until at most 20 remain; 20
				// stored plus 1 new drops the first.
				uidList.add (uid);
				while (uidList.size () > 20) {
					uidList.remove (0);
				}
				
				try {
					SSInterProcessDataProvider.setValue (context, "sspush_history_log", new JSONArray (uidList).toString ());
				} catch (Exception e) {
					Log.e(logTag, "", e);
				}
				
				if (hasOk == false)
					return;
			}
		}

		if (isPushable == false)
			return;

		// Second handler veto, after every filter has passed and before anything is built.
		if (callback != null && !callback.canShowNotification(pmsg.toBundle())) {
			return;
		}
		
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		// From API 21, when no small icon is set the large icon resource serves as both icons.
		// Otherwise the large bitmap is added only when enabled in settings. Older versions always
		// use the large icon resource as the small icon.
		if (Build.VERSION.SDK_INT >= 21) {
			if (pmsg.smallIconResId == -1 || pmsg.smallIconResId == 0) {
				Bitmap bm = BitmapFactory.decodeResource(context.getResources(), pmsg.largeIconResId);
				if (bm != null)
					builder.setLargeIcon(bm);
				builder.setSmallIcon(pmsg.largeIconResId);
			} else {
				if (PushSettings.isLargeIconEnabled(context)) {
					Bitmap bm = BitmapFactory.decodeResource(context.getResources(), pmsg.largeIconResId);
					if (bm != null)
						builder.setLargeIcon(bm);
				}

				builder.setSmallIcon(pmsg.smallIconResId);
			}

		} else {
			builder.setSmallIcon(pmsg.largeIconResId);
		}

		builder.setAutoCancel(true);
		builder.setContentTitle(pmsg.title);
		builder.setContentText(pmsg.msg);
		builder.setTicker(pmsg.ticker);

		// Each channel joins the defaults only for def, sys or custom; any other value leaves it
		// out.
		boolean soundOk = (pmsg.soundMode.equalsIgnoreCase("def") || pmsg.soundMode.equalsIgnoreCase("sys") || pmsg.soundMode.equalsIgnoreCase("custom"));
		boolean vibrateOk = (pmsg.vibrateMode.equalsIgnoreCase("def") || pmsg.vibrateMode.equalsIgnoreCase("sys") || pmsg.vibrateMode.equalsIgnoreCase("custom"));
		boolean lightOk = (pmsg.lightMode.equalsIgnoreCase("def") || pmsg.lightMode.equalsIgnoreCase("sys") || pmsg.lightMode.equalsIgnoreCase("custom"));

		boolean hasVibratePerm = true;
		if (vibrateOk) {
			// Without the VIBRATE permission, vibration is dropped from the defaults and no custom
			// pattern is set.
			hasVibratePerm = (context.checkCallingOrSelfPermission(
					Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED);
			if (hasVibratePerm == false)
				vibrateOk = false;
		}

		if (soundOk && vibrateOk && lightOk) {
			builder.setDefaults(Notification.DEFAULT_ALL);
		} else {
			int defaultVal = 0;

			if (soundOk)
				defaultVal |= Notification.DEFAULT_SOUND;
			if (vibrateOk)
				defaultVal |= Notification.DEFAULT_VIBRATE;
			if (lightOk)
				defaultVal |= Notification.DEFAULT_LIGHTS;

			builder.setDefaults(defaultVal);
		}

		if (vibrateOk && pmsg.vibrateMode.equalsIgnoreCase("custom")) {
			if (pmsg.vibratePatterns.length() > 0) {
				// A custom pattern is a comma list of millisecond values, so "0,300,200,300"
				// becomes {0,300,200,300}.
				String[] tokens = pmsg.vibratePatterns.split(",");
				long[] patterns = new long[tokens.length];
				int idx = 0;
				for (String token : tokens) {
					patterns[idx++] = Long.parseLong(token.trim());
				}
				builder.setVibrate(patterns);
			}
		}
		
		
		Intent intent = null;

		final String activityClassName = PushSettings.getActivityClassName (context);
		
		// A handler intent takes precedence; touch_evt is consulted only when it returns null.
		if (callback != null) {
			intent = callback.getTouchIntent(pmsg.toBundle());
		}
		
		if (intent == null) {
			// def opens the launcher activity or the class named in settings. If that class cannot
			// be loaded, the launcher class is tried instead.
			if (pmsg.touchAction.equalsIgnoreCase("def")) {
				intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.setAction(Intent.ACTION_MAIN);
				
				String className = intent.getComponent().getClassName();
				
				if (TextUtils.isEmpty(activityClassName) == false) {
					className = activityClassName;
				}
				
				try { 
					intent = new Intent (context, Class.forName (className));
				} catch (ClassNotFoundException e) {
					try {
						className = intent.getComponent().getClassName();
						intent = new Intent (context, Class.forName (className));
					} catch (ClassNotFoundException e1) {
						Log.e(logTag, "", e1);
					}
				}

				// Extras carry the big texts and all parsed fields. The flags bring an existing
				// instance of the activity to the top instead of stacking a new one.
				if (intent != null) {
					intent.putExtra("push_title", pmsg.bigTitle);
					intent.putExtra("push_msg", pmsg.bigMsg);
					intent.putExtra("push_infos", pmsg.toBundle());
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
			}

			else if (pmsg.touchAction.equalsIgnoreCase("run_app") || pmsg.touchAction.equalsIgnoreCase("market")) { }
			
			else if (pmsg.touchAction.equalsIgnoreCase("web")) {
				try {
					final String webAddress = pmsg.touchActionData.trim();
					// web views touch_evt_data as a URI; a failure falls back to an empty intent.
					intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webAddress));
				} catch (Exception e) {
					intent = new Intent();
				}
			}
			
			else if (pmsg.touchAction.equalsIgnoreCase("none")) {
				// none taps to an empty intent.
				intent = new Intent();
			}
		}

		builder.setContentIntent(PendingIntent.getActivity(context,
				0, intent, 0));

		// txt and bigtxt build the same big-text notification. bigpic uses the settings picture, a
		// downloaded image or no style. A style outside these three posts nothing.
		if (pmsg.style.equalsIgnoreCase("txt")) {
			NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle(builder);
			notiStyle.setBigContentTitle (pmsg.bigTitle);
			notiStyle.bigText (pmsg.bigMsg);

			Notification notification = notiStyle.build ();
			showNotification(notification, notificationId, context, bundle, activityClassName, callback, pmsg);
			
		} else if (pmsg.style.equalsIgnoreCase("bigtxt")) {
			NotificationCompat.BigTextStyle notiStylBuilder = new NotificationCompat.BigTextStyle(builder);
			notiStylBuilder.setBigContentTitle (pmsg.bigTitle);
			notiStylBuilder.bigText (pmsg.bigMsg);

			Notification notification = notiStylBuilder.build ();
			showNotification(notification, notificationId, context, bundle, activityClassName, callback, pmsg);
			
		}
		else if (pmsg.style.equalsIgnoreCase("bigpic")) {
			
			// def loads the picture resource from settings. When none is set or it fails to
			// decode, the notification is shown without picture style.
			if (pmsg.imageSource.equalsIgnoreCase("def")) {
				Bitmap bm = null;
				int defImgResId = PushSettings.getBigPictureResId(context);
				if (defImgResId != 0 && defImgResId != -1) {
					try {
						bm = BitmapFactory.decodeResource(context.getResources(), defImgResId);
					} catch (Exception e){}
				}

				if (bm != null) {
					NotificationCompat.BigPictureStyle picStyle = new NotificationCompat.BigPictureStyle(builder);
					picStyle.setBigContentTitle (pmsg.bigTitle);
					picStyle.setSummaryText (pmsg.msg);
					picStyle.bigPicture (bm);

					Notification notification = picStyle.build ();
					showNotification(notification, notificationId, context, bundle, activityClassName, callback, pmsg);
				} else {
					Notification notification = builder.build();
					showNotification(notification, notificationId, context, bundle, activityClassName, callback, pmsg);
				}

			}
			
			else if (pmsg.imageSource.startsWith("http")) {
				String bigTitle = pmsg.bigTitle;
				String bigMsg = pmsg.bigMsg;
				
				HttpRequestTask task = new HttpRequestTask ();
				task.setRequest(pmsg.imageSource, 5000, 3000);
				task.setCallback (
						new BigPictureCallback (task, builder,
								bigTitle, bigMsg, notificationId, context, bundle, activityClassName,
								callback, pmsg));
				task.executeOnExecutor (PushSettings.executor, new Long[0]);
			}

			else {
				Notification notification = builder.build();
				showNotification(notification, notificationId, context, bundle, activityClassName, callback, pmsg);
			}
		}
		
	}

	protected static void showNotification(Notification notification,
			int notificationId, Context context, Bundle bundle,
			final String activityClassName,
			PushMessageHandler callback, PushMessage pmsg) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationManager != null) {
			// The accent color is set only from API 21 and only with a dedicated small icon,
			// matching the icon choice in buildNotification.
			if (Build.VERSION.SDK_INT >= 21 && pmsg.smallIconResId != -1 && pmsg.smallIconResId != 0) notification.color = pmsg.smallIconColor;
			notificationManager.notify(notificationId, notification);

			// Badge, wake lock and handler notice happen only after notify and are skipped when no
			// notification service is available.
			applyBadge(context, bundle, activityClassName);
			acquireWakeLock(context, bundle);

			if (callback != null) {
				callback.onNotificationShown(pmsg.toBundle());
			}
		}
	}

	protected static void applyBadge(Context context, Bundle bundle, final String activityClassName) {
		try {
			String badgefield = bundle.getString("badge");

			if (badgefield != null && badgefield.length() > 0) {
				// Only a positive integer badge is applied; empty, zero, negative or non-numeric
				// values are ignored.
				final int badgeValue = Integer.parseInt(badgefield);
				
				if (0 < badgeValue) {
					PushSettings.setBadgeCount (context, badgeValue);
				}
			}
		} catch (Exception e) {

		}
	}

	protected static void acquireWakeLock(Context context, Bundle bundle) {
		// wake_on defaults to true when the bundle lacks it.
		boolean wakeOn = bundle.getBoolean("wake_on", true);

		if (wakeOn) {
			PowerManager.WakeLock wakeLock = null;
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

			if (pm != null) {
				wakeLock = pm.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
						PowerManager.ACQUIRE_CAUSES_WAKEUP, "sspush");

				if (wakeLock != null) {
					try {
						// Without the WAKE_LOCK permission acquire throws SecurityException; the
						// lock is nulled so the releaser skips it.
						wakeLock.acquire();
					} catch (SecurityException se) {
						wakeLock = null;
						Logger.error (logTag, "WAKE_LOCK permission missed", se);
					}
					
					
				}
			}

			// The releaser is posted even when no lock was obtained and releases a held lock about
			// 5 seconds later.
			PushSettings.handler.postDelayed(new NotificationWakeLockReleaser(wakeOn, wakeLock), 5000);
		}
	}

}
