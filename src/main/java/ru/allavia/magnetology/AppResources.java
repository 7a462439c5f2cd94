package ru.allavia.magnetology;

/**
 * Resource ids that the views read by index; public.xml keeps the attrs of each styleable in that order.
 */
public final class AppResources {
    public static final class Styleable {
        public static final int[] Graph = R.styleable.Graph;
    }
}
