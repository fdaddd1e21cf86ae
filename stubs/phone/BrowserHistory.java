package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Browser;
import org.robolectric.Robolectric;

/** Stand-in for the phone's browser history (content://browser/bookmarks): an SQLite table. */
public class BrowserHistory extends ContentProvider {
	private SQLiteDatabase db;

	/** Registers the history as "browser"; visits "URL|Title,..." in order, the last newest. */
	public static BrowserHistory visit(String urlTitles) {
		BrowserHistory history = Robolectric.setupContentProvider(BrowserHistory.class, "browser");
		long date = System.currentTimeMillis();
		for (String entry : (urlTitles + ",").split(",")) {
			String[] urlTitle = entry.split("\\|", 2);
			history.add(urlTitle[0], urlTitle.length > 1 ? urlTitle[1] : urlTitle[0], 1, date++);
		}
		return history;
	}

	public void add(String url, String title, int visits, long date) {
		ContentValues row = new ContentValues();
		row.put(Browser.BookmarkColumns.URL, url);
		row.put(Browser.BookmarkColumns.TITLE, title);
		row.put(Browser.BookmarkColumns.VISITS, visits);
		row.put(Browser.BookmarkColumns.DATE, date);
		insert(Browser.BOOKMARKS_URI, row);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE bookmarks (" + String.join(",", Browser.HISTORY_PROJECTION) + ")");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		return db.query("bookmarks", projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return Uri.withAppendedPath(uri, String.valueOf(db.insert("bookmarks", null, values)));
	}

	/**
	 * In this stub, update and delete change nothing and return 0, whereas the phone's browser
	 * provider edits its bookmarks.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
