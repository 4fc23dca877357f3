/*
 * Keeps text entries as files in the app's cache directory, indexed by rows of the cache table
 * that map a key, subject and label to the file name held in the content column. save writes the
 * row and then the file, and load reads the file back through the key. remove deletes by subject
 * and optional label, taking the files first because only the rows name them. A load that finds a
 * row without its file deletes that row.
 */
package app.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseHelper;
import com.obvetec.model.CacheItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class CacheStore {
	public Context context;

	public CacheStore(Context context) {
		this.context = context;
	}
	
	/**
	 * A cache file name that no other save shares: the millisecond and a random UUID.
	 */
	public static String newFileName() {
		return System.currentTimeMillis() + "-" + UUID.randomUUID();
	}

	public void save(CacheItem item)
	{
		String text = item.getContent();
		String filename = newFileName();
		// The caller's item is changed: afterwards its content holds the file name, not the text.
		item.setContent(filename);
		DatabaseHelper db = DatabaseHelper.getInstance(this.context);
		ContentValues values = new ContentValues();
		values.put("ckey", item.getKey());
		values.put("subject", item.getSubject());
		values.put("content", item.getContent());
		values.put("label", item.getLabel());
		// The row goes in before the file is written, so a failed write leaves a row that the next
		// load for its key purges.
		db.database.insert("cache", null, values);
		File out = new File(this.context.getCacheDir(), filename);
		try {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				fos.write(text.getBytes());
			} finally {
				fos.close();
			}
		} catch (Exception e) { e.printStackTrace(); }
	} 
	
	public void remove(String subject, String label)
	{
		Cursor c = null;
		DatabaseHelper db = DatabaseHelper.getInstance(this.context);
		// A null label matches every label of the subject; otherwise both subject and label must
		// match.
		if (label == null)
			c = db.database.query("cache", new String[]{"content"}, "subject=?", new String[]{String.valueOf(subject)}, null, null, null);
		else c = db.database.query("cache", new String[]{"content"}, "subject=? and " + "label" + "=?", new String[]{String.valueOf(subject), label}, null, null, null);
		
		String[] files = new String[c.getCount()];
		int i = 0;
		while (c.moveToNext()) {
			files[i] = c.getString(c.getColumnIndex("content"));
			i++;
		}
		c.close();
		
		// Missing files are skipped, so their rows are still deleted below.
		for (String file : files) {
			File path = new File(this.context.getCacheDir(), file);
			if (path.exists())
				path.delete();
		}
		
		db = DatabaseHelper.getInstance(this.context);
		if (label == null)
			db.database.execSQL("delete from cache where subject=?", new Object[]{String.valueOf(subject)});
		else db.database.execSQL("delete from cache where label=? and " + "subject" + "=?", new Object[]{label, String.valueOf(subject)});
	}
	
	public String load(String key)
	{
		String filename = null;
		DatabaseHelper db = DatabaseHelper.getInstance(this.context);
		Cursor c = db.database.query("cache", new String[]{"content"}, "ckey=?", new String[]{String.valueOf(key)}, null, null, null);
		// If a key was saved more than once, only the first matching row is read.
		if (c.moveToFirst()) {
			filename = c.getString(c.getColumnIndex("content"));
			c.close();
		} else c.close();
		
		if (filename != null) {
			try {
				File out = new File(context.getCacheDir(), filename);
				if (out.exists()) {
					FileInputStream fis = new FileInputStream(out);
					try {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int read = 0;
						while ((read = fis.read(buffer)) != -1)
							bytes.write(buffer, 0, read);
						// Decoded with the platform default charset, the same one save encodes
						// with.
						return new String(bytes.toByteArray());
					} finally {
						fis.close();
					}
				} else { // file not found, purge db
					db = DatabaseHelper.getInstance(context);
					db.database.execSQL("delete from cache where ckey=?", new Object[]{String.valueOf(key)});
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
		
		// Null covers an unknown key, a missing file and a read error alike.
		return null;
	}
}
