/*
 * Collects device and application details from an Activity and posts them as a URL-encoded form to
 * a fixed reporting endpoint, away from the calling thread. The public entry, sendReport, starts a
 * new thread that builds an instance and calls send. send asks getParameters for the name-value
 * pairs, wraps them in a form entity and executes one POST. The response is never read, and any
 * exception raised while building or sending is dropped, so the caller gets no result or error
 * signal.
 */
package biz.talronix.android.analytics;

import android.app.Activity;
import android.os.Build;

import biz.talronix.android.analytics.util.ApplicationUtil;
import biz.talronix.android.analytics.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class AndroidAnalytics
{
    /**
     * Target of every report; it is an instance field, but nothing in this class assigns it after
     * initialisation.
     */
    private String   URI = "http://analytics.vendor.example/reportData";
    private String   analyticsKey;
    private Activity activity;

    /**
     * Instances are created only inside the thread started by sendReport, so each report gets its
     * own holder for the activity and key.
     */
    private AndroidAnalytics(Activity activity, String analyticsKey)
    {
        this.activity     = activity;
        this.analyticsKey = analyticsKey;
    }

    /**
     * Builds twelve form fields in a fixed order, with the caller's analytics key appended last.
     * The numeric API level and version code become strings through string concatenation.
     */
    private List<NameValuePair> getParameters()
    {
        String deviceID        = ApplicationUtil.getDeviceID(activity);
        String osVersion       = Build.VERSION.RELEASE;
        String apiLevel        = "" + DeviceUtil.getAPILevel();
        String locale          = DeviceUtil.getLocale();
        String screenSize      = DeviceUtil.getScreenSize(activity);
        String density         = DeviceUtil.getDensity(activity);
        String deviceModel     = Build.MODEL;
        String versionName     = ApplicationUtil.getVersionName(activity);
        String versionCode     = "" + ApplicationUtil.getVersionCode(activity);
        String applicationName = ApplicationUtil.getApplicationName(activity);
        String packageName     = activity.getPackageName();

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs.add(new BasicNameValuePair("deviceID",        deviceID));
        nameValuePairs.add(new BasicNameValuePair("osVersion",       osVersion));
        nameValuePairs.add(new BasicNameValuePair("apiLevel",        apiLevel));
        nameValuePairs.add(new BasicNameValuePair("locale",          locale));
        nameValuePairs.add(new BasicNameValuePair("screenSize",      screenSize));
        nameValuePairs.add(new BasicNameValuePair("density",         density));
        nameValuePairs.add(new BasicNameValuePair("deviceModel",     deviceModel));
        nameValuePairs.add(new BasicNameValuePair("versionName",     versionName));
        nameValuePairs.add(new BasicNameValuePair("versionCode",     versionCode));
        nameValuePairs.add(new BasicNameValuePair("applicationName", applicationName));
        nameValuePairs.add(new BasicNameValuePair("packageName",     packageName));
        nameValuePairs.add(new BasicNameValuePair("key",             analyticsKey));

        return nameValuePairs;
    }

    private void send()
    {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost   httpPost   = new HttpPost(URI);

        try
        {
            List<NameValuePair> parameters = getParameters();

            httpPost.setEntity(new UrlEncodedFormEntity(parameters));

            // The returned response is discarded, so a server-side rejection looks the same to the
            // caller as a success.
            httpClient.execute(httpPost);
        }
        catch (Exception e)
        {
        }
        // Reached whether or not the try block threw, because the catch absorbs every exception,
        // so the client's connections are released after each attempt.
        httpClient.getConnectionManager().shutdown();
    }

    /**
     * Returns at once; the Activity and key are captured by the new thread, which does the network
     * call so the caller, such as the UI thread, is not blocked.
     */
    public static void sendReport(final Activity activity, final String analyticsKey)
    {
        new Thread()
        {
            @Override
            public void run()
            {
                AndroidAnalytics analytics = new AndroidAnalytics(activity, analyticsKey);

                analytics.send();
            }
        }.start();
    }
}
