/*
 * Holds the layout and view constants that EULA passes to setContentView and findViewById; each
 * value matches the same-named constant in AboutResources.
 */
package biz.talronix.android.lib.eula;

public final class EulaResources
{
    public static final class EulaLayouts
    {
        public static final int activity_eula = 2130903069;
    }

    public static final class EulaViews
    {
        public static final int buttonAccept = 2131558590;

        public static final int buttonDecline = 2131558591;

        public static final int buttonOK = 2131558588;

        public static final int webView = 2131558589;
    }
}
