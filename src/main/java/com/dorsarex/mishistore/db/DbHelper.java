package com.dorsarex.mishistore.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <p>Description: 实现SQLOpenHelper创建并操作数据库</p>
 */

public class DbHelper extends SQLiteOpenHelper {
    public DbHelper(Context context, String data_base_name) {
        // The schema version comes from the contract. Raising it triggers onUpgrade.
        super(context, data_base_name, null, ProviderContract.DATA_BASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //create the company table
        db.execSQL(ProviderContract.Company.SQL_CREATE_TABLE);
        //create the shop table
        db.execSQL(ProviderContract.Shop.SQL_CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //Don't need to upgrade now.
    }
}
