/*
 * Reports, at most once per provider instance, which package reached this provider through a query
 * or insert within five seconds of its creation. onCreate stamps the start time, and query and
 * insert both route to reportedPullInfo, which checks the elapsed time and the isReported flag
 * before sending one event through Reporter. The provider serves no data: every data call returns
 * null or 0.
 */
package mobi.fenvoza.autolog.pull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import java.util.Properties;

import app.live.Reporter;

public class PullProvider extends ContentProvider {
	/**
	 * Window in milliseconds after onCreate during which a query or insert can still trigger the
	 * report.
	 */
	public static final int METHOD_CALL_INTERVAL = 5000;

	/**
	 * Set in onCreate, which runs before any query or insert, so reportedPullInfo always measures
	 * from a real start time.
	 */
	public long createStartTime;
	public boolean isReported = false;

	@Override
	public boolean onCreate() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			String callingPackage = getCallingPackage();
			String info = PullStrings.logPrefix() + callingPackage;
		}
		createStartTime = System.currentTimeMillis();

		return false;
	}

	private void reportedPullInfo() {
		long current = System.currentTimeMillis();
		long dur = current - createStartTime;
		// Example: onCreate at 1000 ms and a query at 4000 ms give dur 3000, which passes; a first
		// call at 7000 ms gives 6000 and is never reported. The flag is set before reporting and
		// never reset, so later calls skip.
		if (dur <= METHOD_CALL_INTERVAL && !isReported) {
			isReported = true;
			String callerPackage = PullStrings.legacyCaller();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				callerPackage = getCallingPackage();
			}
			// Covers both a null result from getCallingPackage and an empty legacy value.
			if (TextUtils.isEmpty(callerPackage)) {
				callerPackage = PullStrings.unknownCaller();
			}
			Reporter.getInstance().report(PullStrings.reportCategory(), callerPackage, PullStrings.reportAction(), new Properties());
		}
	}

	@Override
	public Cursor query(Uri uri, String[] strings, String s, String[] strings1, String s1) {
		reportedPullInfo();
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues contentValues) {
		reportedPullInfo();
		return null;
	}

	@Override
	public int delete(Uri uri, String s, String[] strings) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues contentValues, String s, String[] strings) {
		return 0;
	}
}
