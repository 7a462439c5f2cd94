/*
 * Opens the local SQLite database at schema version 2. A new database gets the daily table built
 * from its DbTable description, and an older one is migrated one version step at a time.
 */
package ru.allavia.magnetology.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "magnetology.db";
    private static final int DB_VERSION = 2;

    public DatabaseHelper(Context context) {
        this(context, null);
    }

    public DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
        super(context, DB_NAME, factory, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SqlBuilder.createTableSql(new DailyKpTable(this)));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Steps run in order from oldVersion+1 to newVersion; for example, 1 to 3 would apply 2
        // and then 3. Unknown steps do nothing.
        for (int version = oldVersion + 1; version <= newVersion; version++) {
            applyMigration(db, version);
        }
    }

    private void applyMigration(SQLiteDatabase db, int version) {
        switch (version) {
            case 2:
                createSchemaV2(db);
                break;
            default:
                break;
        }
    }

    /**
     * Version 2 drops and recreates the table, so rows cached under version 1 are lost.
     */
    private void createSchemaV2(SQLiteDatabase db) {
        DailyKpTable dailyKpTable = new DailyKpTable(this);
        db.execSQL(SqlBuilder.dropTableSql(dailyKpTable));
        db.execSQL(SqlBuilder.createTableSql(dailyKpTable));
    }
}
