/*
 * Fetches a promotion over HTTP and hands its link and caption to native code through
 * j.native_update_promo on the UI thread. downloadPromo blocks, so MainActivity.onStart calls it
 * from its own thread. Any exception is caught and logged.
 */
package com.galsatix.sudoku;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PromoHelper
{
    /**
     * Defaults used until a download replaces them. Both are static and are overwritten from the
     * download thread.
     */
    public static String PromoText = "Mahjong";
    public static String PromoURL = "market://details?id=com.galsatix.mahjong";

    public static void downloadPromo(MainActivity activity)
    {
        try
        {
            HttpClient httpclient = new DefaultHttpClient();

            HttpResponse response = httpclient.execute(new HttpGet("http://promo.example/promo/Sudoku_google_menuitem.txt"));
            HttpEntity resEntityGet = response.getEntity();
            if (resEntityGet != null)
            {
                String ResponseString = EntityUtils.toString(resEntityGet);
                // When this fixed three-character prefix is present, it is removed before parsing.
                if(ResponseString.startsWith("\u00ef\u00bb\u00bf"))
                    ResponseString = ResponseString.substring(3);
                // The first CRLF-separated line is the URL and the second is the text. With fewer
                // than two lines, reading index 1 throws into the catch below.
                String[] SplitStrings = ResponseString.split("\r\n");

                PromoURL = SplitStrings[0];
                PromoText = SplitStrings[1];
                Log.i(MainActivity.TAG, "PromoText: " + PromoText + ", PromoURL: " + PromoURL);
                activity.runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        j.native_update_promo(PromoURL, PromoText);
                    }
                });
            }
        }
        catch(Exception ex)
        {
            Log.e(MainActivity.TAG, "Failed downloadPromo", ex);
        }
    }

}
