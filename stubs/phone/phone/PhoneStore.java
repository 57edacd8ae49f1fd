/*
 * Keeps inserted SMS and contact rows in in-memory SQLite tables and answers queries from them.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Stand-in for the phone's SMS and contacts stores: content://sms/inbox and the contacts data
 * (content://com.android.contacts/data/phones, emails, postals), each kept in an in-memory table
 * that holds what a test or the start inserts, and answers queries with real SQL.
 */
public class PhoneStore extends ContentProvider {
	public static final String SMS = "sms";
	public static final String CONTACTS = "com.android.contacts";

	private SQLiteDatabase db;

	/** Registers an empty SMS store and an empty contacts store on the phone. */
	public static void install() {
		Robolectric.buildContentProvider(PhoneStore.class).create(SMS);
		Robolectric.buildContentProvider(PhoneStore.class).create(CONTACTS);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
				+ " address TEXT, person INTEGER, date INTEGER, body TEXT, read INTEGER DEFAULT 0)");
		// One row per phone, email or postal address of a contact; kind is the URI's last segment.
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, kind TEXT, contact_id TEXT,"
				+ " display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
				+ " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		if (SMS.equals(uri.getAuthority())) {
			return db.query("inbox", projection, selection, selectionArgs, null, null, sortOrder);
		}
		String where = "kind = ?" + (selection == null ? "" : " AND (" + selection + ")");
		String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
		args[0] = uri.getLastPathSegment();
		if (selectionArgs != null) {
			System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
		}
		return db.query("data", projection, where, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		String table = "inbox";
		if (!SMS.equals(uri.getAuthority())) {
			table = "data";
			row.put("kind", uri.getLastPathSegment());
		}
		return ContentUris.withAppendedId(uri, db.insert(table, null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Update and delete change nothing and return 0, whereas a phone's providers apply them.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
