package biz.talronix.qibla;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part: Robolectric's own TabActivity and TabHost shadows keep tabs apart from the layout
 * (a detached TabHost, no tab views); these let the framework's own code run, as on a phone.
 * They are set in robolectric.properties.
 */
public final class PhoneTabs {
    @Implements(TabActivity.class)
    public static class PhoneTabActivity extends ShadowActivityGroup {
        @RealObject private TabActivity activity;

        @Implementation
        protected TabHost getTabHost() {
            return reflector(TabActivityReflector.class, activity).getTabHost();
        }

        @Implementation
        protected TabWidget getTabWidget() {
            return reflector(TabActivityReflector.class, activity).getTabWidget();
        }
    }

    @ForType(TabActivity.class)
    interface TabActivityReflector {
        @Direct
        TabHost getTabHost();

        @Direct
        TabWidget getTabWidget();
    }

    @Implements(TabHost.class)
    public static class PhoneTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class PhoneTabSpec {}
}
