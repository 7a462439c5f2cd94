/*
 * Builds CREATE TABLE and DROP TABLE statements from a DbTable's name and columns. Primary-key
 * columns are declared NOT NULL in their column definition. The key itself is added as a
 * table-level PRIMARY KEY(...) clause after all columns, which allows a composite key.
 */
package ru.allavia.magnetology.data;

import java.util.ArrayList;

public class SqlBuilder {
    public static String createTableSql(DbTable dbTable) {
        StringBuilder sql = new StringBuilder();

        ArrayList<TableColumn> columns = dbTable.getColumns();
        sql.append("create table " + dbTable.getTableName() + "(");
        boolean isFirstColumn = true;
        for (TableColumn column : columns) {
            if (!isFirstColumn) {
                sql.append(", ");
            }
            isFirstColumn = false;
            sql.append(columnDefinition(column));
        }
        ArrayList<String> primaryKeys = dbTable.getPrimaryKeys();
        // Example: ID INTEGER PRIMARY KEY and NAME TEXT give "create table T(ID INTEGER NOT NULL,
        // NAME TEXT, PRIMARY KEY(ID))".
        if (!primaryKeys.isEmpty()) {
            sql.append(", ");

            sql.append("PRIMARY KEY(");
            boolean isFirstKey = true;
            for (String key : primaryKeys) {
                if (!isFirstKey) {
                    sql.append(", ");
                }
                isFirstKey = false;
                sql.append(key);
            }
            sql.append(")");
        }
        sql.append(")");

        return sql.toString();
    }

    public static String dropTableSql(DbTable dbTable) {
        return "DROP TABLE IF EXISTS " + dbTable.getTableName();
    }

    public static String columnDefinition(TableColumn column) {
        StringBuilder sb = new StringBuilder();

        sb.append(column.getName() + " " + column.getType());
        String constraint = column.getConstraint();
        if (constraint.length() > 0) {
            // The key is declared once at table level, and SQLite rejects a table that declares a
            // primary key twice, so the column gets NOT NULL instead.
            if (constraint.equalsIgnoreCase("PRIMARY KEY")) {
                constraint = "NOT NULL";
            }
            sb.append(" " + constraint);
        }

        return sb.toString();
    }
}
