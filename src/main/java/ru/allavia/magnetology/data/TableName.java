/*
 * Wraps a table name string and returns it unchanged.
 */
package ru.allavia.magnetology.data;

public class TableName {
    private String name;

    public TableName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
