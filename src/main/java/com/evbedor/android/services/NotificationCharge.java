/*
 * Posts and removes the app's single status notification under id 1, so each post replaces the
 * previous one. Both public posting methods go through post. On Android O and later, post picks
 * the sounding or the silent channel; on older releases it sets the default sound on the builder
 * instead. Either way the notification opens IntroductionScreen when tapped and then clears
 * itself.
 */
package com.evbedor.android.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.main.evbedor.IntroductionScreen;
import com.main.evbedor.R;

import java.util.Date;

/**
 * Posts the app's one status notification (a new one replaces the old), with the default sound
 * or silent; tapping it opens the app.
 */
public class NotificationCharge {
	static final int NOTIFICATION_ID = 1;
	static final String CHANNEL_SOUND = "charge_sound";
	static final String CHANNEL_SILENT = "charge_silent";

	public static void putNotification(Context context, String title, String text, Date when) {
		post(context, title, text, when, true);
	}

	public static void putNotificationwithoutsound(Context context, String title, String text,
			Date when) {
		post(context, title, text, when, false);
	}

	public static void removeNotification(Context context) {
		manager(context).cancel(NOTIFICATION_ID);
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static void post(Context context, String title, String text, Date when,
			boolean sound) {
		NotificationManager nm = manager(context);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = sound ? CHANNEL_SOUND : CHANNEL_SILENT;
			// The title doubles as the channel's user-visible name. Creating a channel whose id
			// already exists does not change its importance or sound, so each id keeps the
			// behaviour it was first created with.
			NotificationChannel channel = new NotificationChannel(channelId, title,
					sound ? NotificationManager.IMPORTANCE_DEFAULT
							: NotificationManager.IMPORTANCE_LOW);
			if (!sound)
				channel.setSound(null, null);
			nm.createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
			if (sound)
				builder.setDefaults(Notification.DEFAULT_SOUND);
		}
		Intent open = new Intent(context, IntroductionScreen.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with UPDATE_CURRENT reuses one PendingIntent for every post.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, open,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher).setContentTitle(title)
				.setContentText(text).setWhen(when.getTime()).setShowWhen(true)
				.setContentIntent(contentIntent).setAutoCancel(true);
		nm.notify(NOTIFICATION_ID, builder.build());
	}
}
