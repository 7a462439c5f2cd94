/*
 * Holds the name, type and constraint of one table column. The two-argument constructor sets the
 * constraint to an empty string, never to null.
 */
package ru.allavia.magnetology.data;

public class TableColumn {
    private String name;
    private String type;
    private String constraint;

    public TableColumn(String name, String type) {
        this(name, type, "");
    }

    public TableColumn(String name, String type, String constraint) {
        this.name = name;
        this.type = type;
        this.constraint = constraint;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getConstraint() {
        return constraint;
    }
}
