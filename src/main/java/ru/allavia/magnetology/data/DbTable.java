/*
 * Describes one SQLite table and runs its reads and writes through a DatabaseHelper. Subclass
 * hooks supply the parts: onInitSchema sets the name, onInitColumns adds the columns, and readRows
 * turns a cursor into ContentValues. Rows buffered with addRow are written together by saveRows,
 * which updates rows whose primary key already exists and inserts the rest inside one transaction.
 * insertRow, updateRow and existsRow reuse the open connection when called from saveRows and open
 * their own otherwise, while queryRows and deleteRows always open and close one.
 */
package ru.allavia.magnetology.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class DbTable {
    private DatabaseHelper helper;
    /**
     * Non-null only while an operation is running; other methods treat null as a sign that they
     * must open a connection themselves.
     */
    private SQLiteDatabase database;
    protected TableName tableName;
    protected ArrayList<TableColumn> columns;
    /**
     * Rows waiting for saveRows, which clears the buffer after writing it.
     */
    protected ArrayList<ContentValues> rows;

    public String getTableName() {
        return tableName.getName();
    }

    public ArrayList<TableColumn> getColumns() {
        return columns;
    }

    /**
     * Counts only columns whose constraint equals "PRIMARY KEY" ignoring case, and keeps them in
     * column order.
     */
    public ArrayList<String> getPrimaryKeys() {
        ArrayList<String> primaryKeys = new ArrayList<String>();
        for (TableColumn column : columns) {
            String constraint = column.getConstraint();
            if (constraint.length() > 0 &&
                constraint.equalsIgnoreCase("PRIMARY KEY")) {
                primaryKeys.add(column.getName());
            }
        }
        return primaryKeys;
    }

    /**
     * Copies the key names into a String[] for use as a query projection.
     */
    public String[] getPrimaryKeyArray() {
        ArrayList<String> primaryKeys = getPrimaryKeys();
        int size = primaryKeys.size();
        String[] array = new String[size];
        System.arraycopy(primaryKeys.toArray(), 0, array, 0, size);
        return array;
    }

    public boolean addRow(ContentValues values) {
        return rows.add(values);
    }

    public void clearRows() {
        rows.clear();
    }

    /**
     * Order matters here: columns must exist before onInitColumns calls addColumn. Both hooks run
     * from this constructor, before any subclass field initializers have run.
     */
    public DbTable(DatabaseHelper helper) {
        this.helper = helper;
        onInitSchema();
        columns = new ArrayList<TableColumn>();
        onInitColumns();
        rows = new ArrayList<ContentValues>();
    }

    protected void onInitSchema() {
    }

    protected void setTableName(String tableName) {
        this.tableName = new TableName(tableName);
    }

    protected void onInitColumns() {
    }

    protected boolean addColumn(String name, String type) {
        TableColumn column = new TableColumn(name, type);
        return columns.add(column);
    }

    protected boolean addColumnWithConstraint(String name, String type, String constraint) {
        TableColumn column = new TableColumn(name, type, constraint);
        return columns.add(column);
    }

    protected void openReadableDatabase() {
        openDatabase(false);
    }

    protected void openDatabase(boolean isWritable) {
        if (isWritable) {
            database = helper.getWritableDatabase();
        } else {
            database = helper.getReadableDatabase();
        }
    }

    protected void closeDatabase() {
        database.close();
        database = null;
    }

    /**
     * endTransaction commits only if setTransactionSuccessful was reached, so an exception while
     * writing rolls back the whole batch.
     */
    public void saveRows() {
        openDatabase(true);
        database.beginTransaction();
        try {
            for (ContentValues values : rows) {
                // database is non-null here, so existsRow, updateRow and insertRow use this
                // transaction's connection.
                if (existsRow(tableName.getName(), values)) {
                    if (updateRow(values) <= 0) {
                    }
                } else {
                    if (insertRow(values) <= 0) {
                    }
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        closeDatabase();
        // The buffer is emptied after a completed save, so the next save starts fresh.
        clearRows();
    }

    public long insertRow(ContentValues values) {
        long id = 0;
        // A null database means no batch is open, so this call opens and closes its own writable
        // connection.
        boolean isStandalone = database == null;
        if (isStandalone) {
            openDatabase(true);
        }
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 on error.
            id = database.insert(tableName.getName(), null, values);
        } finally {
            if (isStandalone) {
                closeDatabase();
            }
        }
        return id;
    }

    public int updateRow(ContentValues values) {
        int rows = 0;
        boolean isStandalone = database == null;
        if (isStandalone) {
            openDatabase(true);
        }
        try {
            // Matches on primary-key values; for example, keys ID and DAY with values 7 and 1000
            // give "ID=7 AND DAY=1000".
            String where = "";
            ArrayList<String> primaryKeys = getPrimaryKeys();
            if (!primaryKeys.isEmpty()) {
                StringBuilder s = new StringBuilder();
                boolean isFirst = true;
                for (String key : primaryKeys) {
                    if (!isFirst) {
                        s.append(" AND ");
                    }
                    isFirst = false;
                    s.append(key + "=" + values.getAsString(key));
                }
                where = s.toString();
            }
            // With no primary-key columns, nothing is updated and 0 is returned.
            if (!where.isEmpty()) {
                rows = database.update(tableName.getName(), values, where, null);
            }
        } finally {
            if (isStandalone) {
                closeDatabase();
            }
        }
        return rows;
    }

    public boolean existsRow(String table, ContentValues values) {
        boolean exists = false;
        boolean isStandalone = database == null;
        if (isStandalone) {
            openReadableDatabase();
        }
        try {
            String where = "";
            ArrayList<String> primaryKeys = getPrimaryKeys();
            if (!primaryKeys.isEmpty()) {
                StringBuilder s = new StringBuilder();
                boolean isFirst = true;
                for (String key : primaryKeys) {
                    if (!isFirst) {
                        s.append(" AND ");
                    }
                    isFirst = false;
                    s.append(key + "=" + values.getAsString(key));
                }
                where = s.toString();
            }
            if (!where.isEmpty()) {
                // Only the key columns are selected; any row counted means a matching row exists.
                Cursor cursor = database.query(table, getPrimaryKeyArray(), where, null, null, null, null, null);
                exists = cursor.getCount() > 0;
                cursor.close();
            }
        } finally {
            if (isStandalone) {
                closeDatabase();
            }
        }
        return exists;
    }

    /**
     * Returns null rather than an empty list when nothing matches. Rows are sorted ascending on
     * the primary keys, and a limit of 0 or less means no limit.
     */
    public ArrayList<ContentValues> queryRows(String selection, int limit) {
        ArrayList<ContentValues> rowsValues = null;
        openReadableDatabase();
        try {
            String sortOrder = null;
            ArrayList<String> primaryKeys = getPrimaryKeys();
            if (!primaryKeys.isEmpty()) {
                StringBuilder s = new StringBuilder();
                boolean isFirst = true;
                for (String key : primaryKeys) {
                    if (!isFirst) {
                        s.append(", ");
                    }
                    isFirst = false;
                    s.append(key + " ASC");
                }
                sortOrder = s.toString();
            }
            String limitString = null;
            if (limit > 0) {
                limitString = Integer.toString(limit);
            }
            Cursor cursor = database.query(tableName.getName(), null, selection, null, null, null, sortOrder, limitString);
            if (cursor.getCount() > 0) {
                // The cursor is placed on the first row before readRows is called.
                cursor.moveToFirst();
                rowsValues = readRows(cursor);
            }
            cursor.close();
        } finally {
            closeDatabase();
        }
        return rowsValues;
    }

    /**
     * The base version returns null, so queryRows yields null unless a subclass overrides this.
     */
    protected ArrayList<ContentValues> readRows(Cursor cursor) {
        return null;
    }

    public int deleteRows(String where) {
        int rows = 0;
        openDatabase(true);
        // A null where deletes every row; the result is the number of rows removed.
        rows = database.delete(tableName.getName(), where, null);
        closeDatabase();
        return rows;
    }
}
