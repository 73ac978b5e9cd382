/*
 * Holds one constant, DEFAULT_VALUE, equal to zero.
 */
package app.screen;

public class ScreenUnits {
    public static final int DEFAULT_VALUE = 0;
}
