/*
 * Worker thread that posts the package name, license key and device ID as a URL-encoded form to a
 * fixed activation endpoint and reports progress to a Handler through MessageStatus codes. run
 * always sends CONNECTING_TO_SERVER first. It then sends either ERROR_CONNECTING_TO_SERVER when no
 * response arrives, or ACTIVATING_LICENSE_KEY followed by DONE or INVALID_LICENSE_KEY. The key
 * counts as accepted only when the response body starts with "activated".
 */
package biz.talronix.qibla.activation;

import android.os.Handler;

import biz.talronix.android.common.StreamUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ActivateFullVersionThread extends Thread
{
    private static final String URI = "http://x.vendor.example/license/activateKey";

    private Handler handler;
    private String packageName;
    private String licenseKey;
    private String deviceID;

    private HttpResponse getHttpResponse()
    {
        // Stays null if building the entity or executing the request throws; run treats null as a
        // connection failure. Any HTTP status, including an error status, still gives a non-null
        // response.
        HttpResponse response = null;

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(URI);

        try
        {
        	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            nameValuePairs.add(new BasicNameValuePair("packageName", packageName));
            nameValuePairs.add(new BasicNameValuePair("licenseKey", licenseKey));
            nameValuePairs.add(new BasicNameValuePair("deviceID", deviceID));
            
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            response = httpClient.execute(httpPost);
        }
        catch (Exception e)
        {
        }

        return response;
    }

    private String getResponse(HttpResponse response)
    {
        String string = "";

        // A response without an entity leaves the result as the empty string.
        HttpEntity entity = response.getEntity();

        if (entity != null)
        {
            try
            {
                InputStream is = entity.getContent();

                string = StreamUtils.readStream(is);

                is.close();
            }
            catch (Exception e)
            {
            }
        }

        return string;
    }

    public ActivateFullVersionThread(Handler handler, String packageName, String licenseKey, String deviceID)
    {
        this.handler = handler;
        this.packageName = packageName;
        this.licenseKey = licenseKey;
        this.deviceID = deviceID;
    }

    @Override
    public void run()
    {
        // Sent before the blocking POST so the dialog shows the connecting message while the
        // request is in flight.
        handler.sendEmptyMessage(MessageStatus.CONNECTING_TO_SERVER);

        HttpResponse response = getHttpResponse();

        if (response != null)
        {
            handler.sendEmptyMessage(MessageStatus.ACTIVATING_LICENSE_KEY);

            String string = getResponse(response);

            // An empty body, from a missing entity or a failed read, fails this test and is
            // reported as an invalid key rather than a connection error.
            if (string.startsWith("activated"))
            {
                handler.sendEmptyMessage(MessageStatus.DONE);
            }
            else
            {
                handler.sendEmptyMessage(MessageStatus.INVALID_LICENSE_KEY);
            }
        }
        else
        {
            handler.sendEmptyMessage(MessageStatus.ERROR_CONNECTING_TO_SERVER);
        }
    }
}
