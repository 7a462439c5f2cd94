package ru.allavia.magnetology.graph;

/**
 * Точка значения на графике.
 */
public class GraphPoint {
    // Индекс по оси X
    private int index = 0;
    // Значение по оси Y
    private int value = 0;
    // Цвет точки (при 0 точка не рисуется)
    private int color = 0;
    // Маркер по оси X
    private String label = "";

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
