/*
 * Holds the names, URIs, MIME types and SQL statements that Provider and DbHelper share: the
 * authority, each table's path and columns in a nested BaseColumns class, and CREATE and DROP
 * statements built from small string fragments. Each fragment carries its own leading space, and
 * the separator carries a trailing space, so they join without extra spacing.
 */
package com.dorsarex.mishistore.db;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * <p>Description: 如果通过ContentProvider要实现数据共享，则需要严格遵守其规范， 所以需要实现成协议类，来约束访问者和提供者</p>
 */

public class ProviderContract {
    /**
     * The leading space in each fragment lets it follow a column name directly, for example
     * "shop_id" + TEXT_TYPE gives "shop_id TEXT".
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String INT_TYPE = " INTEGER";
    private static final String COMMA_SEP = ", ";
    private static final String PRIMARY_KEY = " PRIMARY KEY";
    private static final String NOT_NULL = " NOT NULL";
    /*package*/ static final int DATA_BASE_VERSION = 5;
    /*package*/ static final String DB_NAME = "shared_db.db";
    private static final String CREATE_TABLE = "CREATE TABLE ";
    private static final String DROP_TABLE_IF_EXISTS = "DROP TABLE IF EXISTS ";

    /*package*/ static final String AUTHORITY = "com.dorsarex.mishistore.db.provider";
    private static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    /**
     * Private constructor so as to ensure that this contract class cannot be instantiated
     */
    private ProviderContract() {
    }

    /**
     * @return "/vnd." + AUTHORITY + "." + path
     */
    private static final String getMimeSuffix(String path) {
        // Example: for path "company" this gives "/vnd.com.dorsarex.mishistore.db.provider.company".
        return "/vnd." + AUTHORITY + "." + path;
    }

    /**
     * Company's SQL_CREATE_TABLE builds "CREATE TABLE company_table( _id INTEGER PRIMARY KEY,
     * company_id TEXT NOT NULL UNIQUE, company_name TEXT NOT NULL);", so two rows can never share
     * a company_id.
     */
    public static final class Company implements BaseColumns {
        // 表名
        public static final String TABLE_NAME = "company_table";
        //CONTENT_URI为Uri类型， 是URI的目的地：content://com.dorsarex.mishistore.db.provider/company
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Company.PATH);
        /*package*/ static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + getMimeSuffix(Company.PATH);
        /*package*/ static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + getMimeSuffix(Company.PATH);
        //表中字段（BaseColumns中已经包含了_id）
        public static final String COMPANY_ID = "company_id";
        /**
         * The SQL column this refers to is "company_name".
         */
        public static final String COMANY_NAME = "company_name";

        //表的搜索路径， a segment in a content URI path
        /*package*/ static final String PATH = "company";

        /**
         * Private so that Company is used only for its constants.
         */
        private Company() {
        }

        //创建公司表
        /*package*/ static final String SQL_CREATE_TABLE = CREATE_TABLE
                + TABLE_NAME + "(" + " " + _ID + INT_TYPE + PRIMARY_KEY + COMMA_SEP
                + COMPANY_ID + TEXT_TYPE + NOT_NULL
                + " UNIQUE" + COMMA_SEP + COMANY_NAME + TEXT_TYPE + NOT_NULL +");";

        //移除公司表
        /*package*/ static final String SQL_DELETE_TABLE = DROP_TABLE_IF_EXISTS + TABLE_NAME;
    }

    /**
     * Shop's SQL_CREATE_TABLE builds "CREATE TABLE shop_table(_id INTEGER PRIMARY KEY, shop_id
     * TEXT NOT NULL UNIQUE, shop_name TEXT NOT NULL, company_line_id INTEGER NOT NULL, FOREIGN KEY
     * (company_line_id) REFERENCES company_table (_id));".
     */
    public static final class Shop implements BaseColumns {
        public static final String TABLE_NAME = "shop_table";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, Shop.PATH);

        /*package*/ static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + getMimeSuffix(Shop.PATH);

        /*package*/ static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + getMimeSuffix(Shop.PATH);

        public static final String SHOP_ID = "shop_id";

        public static final String SHOP_NAME = "shop_name";

        /**
         * Holds the company row's integer _id, not its text company_id. SQLite enforces the
         * foreign key only on connections that have foreign-key support switched on.
         */
        public static final String COMPANY_LINE_ID = "company_line_id";

        /*package*/ static final String PATH = "shop";

        /**
         * Private so that Shop is used only for its constants.
         */
        private Shop() {
        }

        /*package*/ static final String SQL_CREATE_TABLE = CREATE_TABLE
                + TABLE_NAME + "(" + _ID + INT_TYPE + PRIMARY_KEY + COMMA_SEP
                + SHOP_ID + TEXT_TYPE + NOT_NULL + " UNIQUE" + COMMA_SEP
                + SHOP_NAME + TEXT_TYPE + NOT_NULL + COMMA_SEP
                + COMPANY_LINE_ID + INT_TYPE + NOT_NULL
                + ", FOREIGN KEY (" + COMPANY_LINE_ID + ") REFERENCES " + Company.TABLE_NAME + " (" + BaseColumns._ID
                + "));";
        //移除店铺表
        /*package*/ static final String SQL_DELETE_TABLE = DROP_TABLE_IF_EXISTS + TABLE_NAME;
    }
}
