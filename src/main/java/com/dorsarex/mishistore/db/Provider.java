/*
 * ContentProvider over the company and shop tables of the SQLite database that DbHelper opens. A
 * static UriMatcher maps each table's collection URI, and its row URI ending in a number, to an
 * int code. query, update and delete pass that code to ParamContainer, which picks the table and,
 * for row URIs, adds an _id condition to the caller's selection. insert accepts only collection
 * URIs. Every write calls notifyChange on the URI it was given, and query registers its cursor on
 * that same URI, so observers watching a URI are told about changes made through it.
 */
package com.dorsarex.mishistore.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <p>Description: 数据共享类通过实现ContentProvider来实现数据的共享</p>
 */

public class Provider extends ContentProvider {
    /**
     * With NO_MATCH, an unregistered URI matches as -1; no case handles that value, so such URIs
     * reach the IllegalArgumentException branches.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * The codes only need to be distinct; getType, insert and processParams all switch on them.
     */
    private static final int CODE_COMPANY = 0;
    private static final int CODE_COMPANY_ID = 1;
    private static final int CODE_SHOP = 10;
    private static final int CODE_SHOP_ID = 11;
    /**
     * Created in onCreate; SQLiteOpenHelper opens the database file lazily, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private DbHelper mDbHelper;

    static {
        // "#" matches only a numeric segment, so …/company/5 maps to CODE_COMPANY_ID while
        // …/company/abc matches nothing.
        sUriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.Company.PATH, CODE_COMPANY);
        sUriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.Company.PATH + "/#", CODE_COMPANY_ID);
        sUriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.Shop.PATH, CODE_SHOP);
        sUriMatcher.addURI(ProviderContract.AUTHORITY, ProviderContract.Shop.PATH + "/#", CODE_SHOP_ID);
    }

    @Override
    public boolean onCreate() {
        //通过数据库的帮助类DbHelper去操作数据库
        mDbHelper = new DbHelper(getContext(), ProviderContract.DB_NAME);
        // Returning true reports a successful start even though the database has not been opened
        // yet.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        //初始化ParamContainer
        ParamContainer paramContainer = new ParamContainer(selection, selectionArgs);
        // An unknown URI is not rejected here; processParams throws for it on the next step.
        int code = sUriMatcher.match(uri);
        //具体实现查找那张表，selection,selectionArgs
        paramContainer.processParams(code, uri);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor c = db.query(paramContainer.getTableName(), projection, paramContainer.getSelection(),
                paramContainer.getSelectionArgs(), null, null, sortOrder);
        // Registers the cursor on the query URI so that notifyChange on that URI tells the
        // cursor's observers the data has changed.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        // Collection URIs get the dir MIME type and row URIs the item type, both built in
        // ProviderContract.
        int code = sUriMatcher.match(uri);
        switch (code) {
            case CODE_COMPANY:
                return ProviderContract.Company.CONTENT_TYPE;

            case CODE_COMPANY_ID:
                return ProviderContract.Company.CONTENT_ITEM_TYPE;

            case CODE_SHOP:
                return ProviderContract.Shop.CONTENT_TYPE;

            case CODE_SHOP_ID:
                return ProviderContract.Shop.CONTENT_ITEM_TYPE;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);

        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only CODE_COMPANY and CODE_SHOP are handled, so inserting through a row URI such as
        // …/company/5 throws IllegalArgumentException.
        int code = sUriMatcher.match(uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long rowId = 0;
        switch (code) {

            case CODE_COMPANY:
                // insertOrThrow throws SQLException on a failed insert, for example a company_id
                // that already exists under the UNIQUE constraint; the exception then propagates
                // to the caller.
                rowId = db.insertOrThrow(ProviderContract.Company.TABLE_NAME, ProviderContract.Company._ID, values);
                if (rowId == -1) {
                    LogUtils.e("Inserting failed, company_id = " + values.getAsString(ProviderContract.Company.COMPANY_ID)
                            + ", company_name = " + values.getAsString(ProviderContract.Company.COMANY_NAME));
                } else {
                    LogUtils.i("Inserting successed, company_id = " + values.getAsString(ProviderContract.Company.COMPANY_ID)
                            + ", company_name = " + values.getAsString(ProviderContract.Company.COMANY_NAME));
                }
                break;
            case CODE_SHOP:
                rowId = db.insertOrThrow(ProviderContract.Shop.TABLE_NAME, ProviderContract.Shop._ID, values);
                if (rowId == -1) {
                    LogUtils.e("Inserting failed, shop_id = " + values.getAsString(ProviderContract.Shop.SHOP_ID)
                            + ", shop_name = " + values.getAsString(ProviderContract.Shop.SHOP_NAME));
                } else {
                    LogUtils.i("Inserting successed, shop_id = " + values.getAsString(ProviderContract.Shop.SHOP_ID)
                            + ", shop_name = " + values.getAsString(ProviderContract.Shop.SHOP_NAME));
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        getContext().getContentResolver().notifyChange(uri, null);
        //返回被插入的那行数据的uri
        return Uri.withAppendedPath(uri, rowId + "");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        ParamContainer container = new ParamContainer(selection, selectionArgs);
        int code = sUriMatcher.match(uri);
        //具体实现delete的那张表
        container.processParams(code, uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // For a collection URI with a null selection, SQLiteDatabase.delete removes every row of
        // the table and returns how many it removed.
        int rows = db.delete(container.getTableName(), container.getSelection(), container.getSelectionArgs());
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ParamContainer paramContainer = new ParamContainer(selection, selectionArgs);
        int code = sUriMatcher.match(uri);
        //具体实现update的那张表
        paramContainer.processParams(code, uri);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // The same table and selection rules as delete apply: a row URI narrows the update to one
        // _id, and a collection URI with a null selection updates every row.
        int count = db.update(paramContainer.getTableName(), values, paramContainer.getSelection(), paramContainer.getSelectionArgs());
        getContext().getContentResolver().notifyChange(uri,null);
        return count;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The ContentProvider default calls insert once per element and returns values.length, so
        // each row sends its own change notification, and a row URI throws on the first element.
        return super.bulkInsert(uri, values);
    }

    /**
     * 统一了query、delete和update里面的内容
     */
    private static class ParamContainer {
        /**
         * mTableName stays null until processParams runs; the getters are read only after that
         * call.
         */
        private String mTableName;
        private String mSelection;
        private String[] mSelectionArgs;

        public ParamContainer(String selection, String[] selectionArgs) {
            mSelection = selection;
            mSelectionArgs = selectionArgs;
        }

        /**
         * Each ID case falls through into its collection case on purpose, after adding the _id
         * condition. For example, with selection "company_id=?", args ["2"] and URI …/company/5,
         * the result is table company_table, selection "company_id=? AND _id=?" and args
         * ["2","5"].
         */
        public void processParams(int code, Uri uri) {
            switch (code) {
                case CODE_COMPANY_ID:
                    mTableName = ProviderContract.Company.TABLE_NAME;
                    if (TextUtils.isEmpty(mSelection)) {
                        mSelection = ProviderContract.Company._ID + "=?";
                    } else {
                        mSelection += " AND " + ProviderContract.Company._ID + "=?";
                    }
                    // The last path segment is the numeric id the matcher required, such as "5"
                    // for …/company/5.
                    mSelectionArgs = addIdArg(mSelectionArgs, uri.getLastPathSegment());
                case CODE_COMPANY:
                    mTableName = ProviderContract.Company.TABLE_NAME;
                    break;
                case CODE_SHOP_ID:
                    mTableName = ProviderContract.Shop.TABLE_NAME;
                    if (TextUtils.isEmpty(mSelection)) {
                        mSelection = ProviderContract.Shop._ID + "=?";
                    } else {
                        mSelection += " AND " + ProviderContract.Shop._ID + "=?";
                    }
                    mSelectionArgs = addIdArg(mSelectionArgs, uri.getLastPathSegment());
                case CODE_SHOP:
                    mTableName = ProviderContract.Shop.TABLE_NAME;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        /**
         * 在查询参数末尾追加一个id的查询条件
         *
         * @param selectionArgs any value previously set for the selectionArgs. May be null
         * @param id            the ID parsed from the query URI
         * @return an updated array instance of the selection args with the ID inserted
         * @throws IllegalArgumentException if the uri isn't ended with an id. This code
         *                                  flow would indicate that {@code CODE_COMPANY or CODE_SHOP} should be used instead of
         *                                  {@code CODE_COMPANY_ID or CODE_SHOP_ID}
         */
        private static String[] addIdArg(String[] selectionArgs, String id) {
            // getLastPathSegment returns null only for a URI with no path segments, which the ID
            // codes never match.
            if (id == null) {
                throw new IllegalArgumentException("Wrong code flow, uri " +
                        "matcher should guarantee the uri ended with an id");
            }

            /*
             * Needs have an array that will allow more elements to be added
             * as necessary. Simplest is to build a list and convert it back
             * to a String[]
             */
            String[] myArgs = selectionArgs != null ? selectionArgs : new String[0];

            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // cannot take add. Example: a null input plus id "5" gives ["5"].
            List<String> mySelectionArgsList = new ArrayList<>(Arrays.asList(myArgs));

            mySelectionArgsList.add(id);

            myArgs = new String[mySelectionArgsList.size()];
            mySelectionArgsList.toArray(myArgs);

            return myArgs;
        }

        public String getTableName() {
            return mTableName;
        }

        public String getSelection() {
            return mSelection;
        }

        public String[] getSelectionArgs() {
            return mSelectionArgs;
        }
    }
}
