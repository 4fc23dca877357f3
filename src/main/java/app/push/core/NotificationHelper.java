package app.push.core;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;

import app.push.core.codec.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class NotificationHelper
{
	public static Object lock = new Object();

	public static Notification buildNotification(Context context, int builderId, int styleFlags, String title, String content, boolean silent) 
	{
		// Both build methods share this lock, so a builder's title and content are set and built
		// as one step.
		synchronized (lock)
		{
			PersistentNotificationBuilder builder = loadBuilder(context, builderId);
			builder.title = title;
			builder.content = content;
			Notification notification = builder.build(context);
			// bit 0 lets the user clear the notification, otherwise FLAG_NO_CLEAR (0x20) is set
			if ((styleFlags & 0x1) != 0) 
				notification.flags &= -33;
			else 
			{
				notification.flags |= 32;
			}
			if (silent) 
			{
				notification.defaults = 0;
			}
			else
			{
				// -1 enables every default; -2 drops DEFAULT_SOUND (1). Bit 0x4 keeps sound, and
				// bit 0x2 sets or clears DEFAULT_VIBRATE (2). For example, flags 0x2 give -2, with
				// sound off and vibrate on.
				notification.defaults = -1;
				if ((styleFlags & 0x4) != 0)
					notification.defaults = -1;
				else
					notification.defaults = -2;
				if ((styleFlags & 0x2) != 0)
					notification.defaults |= 2;
				else 
				{
					notification.defaults &= -3;
				}
			}
			return notification;
		}
	}

	public static Notification buildBasicNotification(Context context, int builderId, String title, String content, boolean withDefaults) 
	{
		synchronized (lock) 
		{
			PersistentNotificationBuilder builder = loadBuilder(context, builderId);
			builder.title = title;
			builder.content = content;
			Notification notification = builder.build(context);
			if (withDefaults)
				notification.defaults = -1;
			else {
				notification.defaults = 0;
			}
			return notification;
		}
	}

	/**
	 * The id 0 entry is used only when the id has no entry. A new default builder is used when
	 * neither is stored, or when the entry read cannot be decoded.
	 */
	public static PersistentNotificationBuilder loadBuilder(Context context, int builderId)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("notification_builder_storage", 0);
		// The key is the decimal id, so id 5 is read from "5".
		String key = "" + builderId;
		PersistentNotificationBuilder builder = null;
		String stored = sharedPreferences.getString(key, null);
		if (stored != null)
		{
			ByteArrayInputStream input = new ByteArrayInputStream(Base64Utils.decode(stored.getBytes()));
			try 
			{
				ObjectInputStream objectInput = new ObjectInputStream(input);
				builder = (PersistentNotificationBuilder) objectInput.readObject();
				objectInput.close();
				input.close();
			}
			catch (Exception readException)
			{
			}
		}
		else
		{
			// fall back to the builder stored under id 0
			String storedDefault = context.getSharedPreferences("notification_builder_storage", 0).getString("0", null);
			if (storedDefault != null) 
			{
				ByteArrayInputStream input = new ByteArrayInputStream(Base64Utils.decode(storedDefault.getBytes()));
				try 
				{
					ObjectInputStream objectInput = new ObjectInputStream(input);
					builder = (PersistentNotificationBuilder) objectInput.readObject();
					objectInput.close();
					input.close();
				}
				catch (Exception readException)
				{
				}
			}
		}
		// a default builder when no entry exists or the stored one cannot be decoded
		if (builder == null)
		{
			builder = new DefaultNotificationBuilder();
			builder.priorityLevel = 16;
			builder.style = 3;
			builder.icon = context.getApplicationInfo().icon;
		}
		return builder;
	}
}
