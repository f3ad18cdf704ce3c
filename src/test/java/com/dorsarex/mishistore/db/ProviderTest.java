/*
 * Exercises the app's content provider through the application's ContentResolver, using the
 * company and shop tables that ProviderContract describes. company inserts one row and returns the
 * item Uri the provider hands back. count runs a query and returns its row count. The tests cover
 * selecting, updating and deleting by item Uri, the MIME types of table and item Uris, and
 * rejection of unknown paths and of inserts on item Uris.
 */
package com.dorsarex.mishistore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	private Uri company(String id, String name) {
		ContentValues values = new ContentValues();
		values.put(ProviderContract.Company.COMPANY_ID, id);
		values.put(ProviderContract.Company.COMANY_NAME, name);
		return resolver.insert(ProviderContract.Company.CONTENT_URI, values);
	}

	private int count(Uri uri, String selection, String... args) {
		// try-with-resources closes the cursor. An empty varargs array becomes null, so the
		// provider sees no selection arguments at all.
		try (Cursor cursor = resolver.query(uri, null, selection, args.length == 0 ? null : args, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void anItemUriSelectsItsRowAloneOrTogetherWithTheGivenSelection() {
		Uri first = company("1", "甲");
		Uri second = company("2", "乙");
		// The table Uri with no selection sees both inserted rows.
		assertEquals(2, count(ProviderContract.Company.CONTENT_URI, null));
		assertEquals(1, count(first, null));
		// the row id is appended to the caller's arguments, after its own placeholders
		assertEquals(1, count(second, "company_id=?", "2"));
		// The caller's "1" and the second company's row id cannot both match, so no row is
		// returned.
		assertEquals(0, count(second, "company_id=?", "1"));

		ContentValues rename = new ContentValues();
		rename.put(ProviderContract.Company.COMANY_NAME, "丙");
		// The item Uri alone limits the update to the first company, so exactly one row changes.
		assertEquals(1, resolver.update(first, rename, null, null));
		assertEquals(1, count(ProviderContract.Company.CONTENT_URI, "company_name=?", "丙"));
		// Deleting by the second row's Uri leaves only the renamed first company.
		assertEquals(1, resolver.delete(second, null, null));
		assertEquals(1, count(ProviderContract.Company.CONTENT_URI, null));
	}

	@Test
	public void typesAndUnknownUris() {
		assertEquals("vnd.android.cursor.dir/vnd.com.dorsarex.mishistore.db.provider.shop",
				resolver.getType(ProviderContract.Shop.CONTENT_URI));
		assertEquals("vnd.android.cursor.item/vnd.com.dorsarex.mishistore.db.provider.company",
				resolver.getType(Uri.withAppendedPath(ProviderContract.Company.CONTENT_URI, "5")));
		Uri unknown = Uri.parse("content://com.dorsarex.mishistore.db.provider/orders");
		// orders is not a path the provider matches, so it throws IllegalArgumentException instead
		// of returning a cursor.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		// only the tables themselves take new rows
		assertThrows(IllegalArgumentException.class, () -> resolver.insert(
				Uri.withAppendedPath(ProviderContract.Shop.CONTENT_URI, "1"), new ContentValues()));
	}
}
