package ru.allavia.magnetology;

/**
 * The styleables that the views read their attributes with.
 */
public final class AppResources {
    public static final class Styleable {
        public static final int[] Graph = R.styleable.Graph;
    }
}
