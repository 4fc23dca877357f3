/*
 * Handles uncaught exceptions. When the stack trace text mentions the push service package, it
 * logs the trace and inserts a row into the PushBehavior table under the cache database lock.
 * Then, if the app's package passes the DebugLog.isPushPackage check, it builds a restart intent
 * carrying a v2 or v3 method name and a priority. The priority is Long.MAX_VALUE when the package
 * equals getPushPackageName's result. startService is tried first, and a broadcast is sent only
 * when that fails and isRestartBlocked is false.
 */
package app.push.core;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.support.SessionHolder;

import app.push.core.util.ServiceIntents;
import app.push.core.util.DebugLog;
import app.push.core.util.NetworkUtils;
import app.push.core.db.CacheDatabase;

public class PushCrashHandler implements Thread.UncaughtExceptionHandler 
{
	public Context context = null;

	public PushCrashHandler(Context context)
	{
		this.context = context;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable)
	{
		String ex = ThrowableUtils.stackTraceOf(this.context, throwable);
		// Only traces containing the push service package are recorded, but the restart step below
		// runs for any exception.
		if (ex.contains("com.baidu.android.pushservice")) 
		{
			DebugLog.log("exception " + ex + " at Time " + System.currentTimeMillis(), this.context.getApplicationContext());
			Context context = this.context;
			long time = System.currentTimeMillis();
			String status = NetworkUtils.getNetworkStatus(context);
			// record the crash as a push behaviour entry
			synchronized (CacheDatabase.lock) 
			{
				SQLiteDatabase database = CacheDatabase.openDatabase(context);
				if (database != null) 
				{
					ContentValues values = new ContentValues();
					values.put("actionName", "040101");
					values.put("timeStamp", Long.valueOf(time));
					values.put("networkStatus", status);
					values.put("errorMsg", ex);
					values.put("appid", "0");
					try 
					{
						// Insert failures are swallowed so that database.close and the restart
						// step are still reached.
						database.insert("PushBehavior", null, values);
					}
					catch (Exception insertException)
					{
					}
					database.close();
				}
			}
		}
		Context context = this.context;
		String pkg = context.getPackageName();
		if (DebugLog.isPushPackage(context, pkg)) 
		{
			// ask the push service to restart, first as a service, else as a broadcast
			Intent intent = ServiceIntents.newServiceIntent(context);
			if (!DebugLog.isV3Supported(context)) 
			{
				intent.putExtra("method", "pushservice_restart_v2");
				// An empty package, or one that differs from the push package name, gets the
				// priority computed by getPriority instead of the maximum.
				if ((TextUtils.isEmpty(pkg)) || (!pkg.equals(DebugLog.getPushPackageName(context)))) 
				{
					intent.putExtra("priority2", DebugLog.getPriority(context));
				}
				else intent.putExtra("priority2", Long.MAX_VALUE);
			}
			else
			{
				intent.putExtra("method", "pushservice_restart_v3");
				if ((TextUtils.isEmpty(pkg)) || (!pkg.equals(DebugLog.getPushPackageName(context)))) 
				{
					intent.putExtra("priority3", DebugLog.getPriority(context));
				}
				else
				{
					intent.putExtra("priority3", Long.MAX_VALUE);
				}
			}
			if (!TextUtils.isEmpty(pkg)) 
			{
				intent.setPackage(pkg);
				intent.setClassName(pkg, "com.baidu.android.pushservice.CommandService");
			}
			intent.putExtra("command_type", "reflect_receiver");
			ComponentName componentName;
			try 
			{
				componentName = context.startService(intent);
				// A non-null ComponentName means a service was started, so the broadcast fallback
				// is skipped; a null result or an exception falls through to it.
				if (componentName != null) 
				{
					return;
				}
			}
			catch (Exception startException) 
			{
			}
			if (!DebugLog.isRestartBlocked(context)) 
			{
				if (!TextUtils.isEmpty(pkg)) 
				{
					intent.setPackage(pkg);
				}
				String receiverClass = DebugLog.resolveReceiverClass(context, pkg, "com.baidu.android.pushservice.action.METHOD");
				if (!TextUtils.isEmpty(receiverClass)) {
					intent.setClassName(pkg, receiverClass);
				}
				context.sendBroadcast(intent);
				SessionHolder.setRestartPending(context, false);
			}
		}
	}
}
