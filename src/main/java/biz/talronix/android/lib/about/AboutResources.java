/*
 * Holds int constants in three nested holders, for layouts, strings and views, so callers can pass
 * them to Android calls such as setContentView and findViewById, the way Changelog and EULA use
 * their own holders. Every field is a static final int set from a literal, so each is a
 * compile-time constant that Java copies into the classes that read it. A changed value therefore
 * reaches those classes only when they are recompiled.
 */
package biz.talronix.android.lib.about;

public final class AboutResources
{
    /**
     * activity_changelog and activity_eula equal ChangelogLayouts.activity_changelog and
     * EulaLayouts.activity_eula. The copies must change together, or the holders will name
     * different layouts.
     */
    public static final class AboutLayouts
    {
        public static final int activity_about = 2130903067;

        public static final int activity_changelog = 2130903068;

        public static final int activity_eula = 2130903069;
    }

    public static final class AboutStrings
    {
        public static final int About = 2131165318;

        public static final int Accept = 2131165319;

        public static final int app_name = 2131165419;

        public static final int Changelog = 2131165325;

        public static final int ContactSupport = 2131165327;

        public static final int CompanyName = 2131165421;

        public static final int CompanyURL = 2131165422;

        public static final int CopyDeviceID = 2131165328;

        public static final int CopyText = 2131165329;

        public static final int Copyright = 2131165423;

        public static final int Decline = 2131165330;

        public static final int DeviceID = 2131165333;

        public static final int EULA = 2131165341;

        public static final int Error = 2131165344;

        public static final int ErrorConnecting = 2131165345;

        public static final int mail_mime_type = 2131165458;

        public static final int mail_subject = 2131165459;

        public static final int mail_to = 2131165460;

        public static final int SendMail = 2131165399;

        public static final int ViewChangelog = 2131165409;

        public static final int ViewEULA = 2131165410;
    }

    /**
     * buttonOK and webView equal the ChangelogViews values, and these two plus buttonAccept and
     * buttonDecline equal the EulaViews values, so each shared name must keep one value across the
     * holders.
     */
    public static final class AboutViews
    {
        public static final int buttonAccept = 2131558590;

        public static final int buttonActivate = 2131558583;

        public static final int buttonChangelog = 2131558586;

        public static final int buttonContact = 2131558587;

        public static final int buttonCopy = 2131558584;

        public static final int buttonDecline = 2131558591;

        public static final int buttonEULA = 2131558585;

        public static final int buttonOK = 2131558588;

        public static final int textViewApplication = 2131558580;

        public static final int textViewDeviceID = 2131558582;

        public static final int textViewLicense = 2131558581;

        public static final int webView = 2131558589;
    }
}
