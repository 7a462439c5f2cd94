/*
 * Describes the KP_DAILY table for the DbTable base: onInitSchema names it, onInitColumns declares
 * the columns, and readRows turns cursor rows into one ContentValues per row keyed by column name,
 * using each column's declared SQL type to pick the cursor getter.
 */
package ru.allavia.magnetology.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

/**
 * Таблица для дневных данных Kp.
 */
public class DailyKpTable extends DbTable {

    public DailyKpTable(DatabaseHelper dbHelper) {
        super(dbHelper);
    }

    @Override
    protected void onInitSchema() {
        setTableName("KP_DAILY");
    }

    @Override
    protected void onInitColumns() {
        addColumnWithConstraint("TIME_ZONE", "INTEGER", "PRIMARY KEY");
        addColumnWithConstraint("KP_DATE", "INTEGER", "PRIMARY KEY");
        addColumnWithConstraint("KP_MAX_VALUE", "INTEGER", "NOT NULL");
        addColumn("KP_VALUES", "BLOB");
    }

    @Override
    protected ArrayList<ContentValues> readRows(Cursor cursor) {
        // Reading starts at the cursor's current position and never moves it to the first row, so
        // the caller has to position it; a cursor already past the end yields an empty list.
        ArrayList<ContentValues> rows = new ArrayList<ContentValues>();
        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            ContentValues cv = new ContentValues();
            // Columns whose type is neither INTEGER nor BLOB are not copied into the row.
            for (TableColumn col : this.columns) {
                final String name = col.getName();
                final int columnIndex = cursor.getColumnIndex(name);
                final String sqlColumnType = col.getType();
                if (sqlColumnType == "INTEGER") {
                    // Максимальное значение хранится как int, остальные целые — как long
                    if (name == "KP_MAX_VALUE") {
                        cv.put(name, cursor.getInt(columnIndex));
                    } else {
                        cv.put(name, cursor.getLong(columnIndex));
                    }
                } else if (sqlColumnType == "BLOB") {
                    cv.put(name, cursor.getBlob(columnIndex));
                }
            }
            rows.add(cv);
        }
        return rows;
    }

}
