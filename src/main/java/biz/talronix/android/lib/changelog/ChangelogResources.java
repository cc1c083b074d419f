/*
 * Holds the layout and view constants that Changelog passes to setContentView and findViewById;
 * their values match the same-named ones in AboutResources.
 */
package biz.talronix.android.lib.changelog;

public final class ChangelogResources
{
    public static final class ChangelogLayouts
    {
        public static final int activity_changelog = 2130903068;
    }

    public static final class ChangelogViews
    {
        public static final int buttonOK = 2131558588;

        public static final int webView = 2131558589;
    }
}
