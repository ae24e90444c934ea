/*
 * Holds one fixed int constant exposed as a theme identifier.
 */
package app.picker;

public final class ThemeIds {

    public static final int themeId = 2131099843;
}
