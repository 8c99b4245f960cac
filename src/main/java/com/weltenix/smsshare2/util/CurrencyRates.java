/*
 * Converts a currency code into a value relative to the US dollar, using a rate table fetched over
 * HTTP with the app's OkHttp client. The table lives in one static map shared by both sources. The
 * first successful fetch fills the map, and every later lookup from either method reads only the
 * map without going back to the network. getRate tries the first source and, on any exception,
 * logs it and calls the second.
 */
package com.weltenix.smsshare2.util;

import android.content.Context;

import com.weltenix.smsshare2.App;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyRates {
    /**
     * Keys are lower-case currency codes mapped to the USD-based rate as delivered. The map is
     * never cleared, so it lasts for the life of the process.
     */
    private static Map<String,Double> rateCache = new HashMap<>();

    // Returns the inverse of the USD-based rate of the given currency, trying a second source on failure
    public static double getRate (Context context, String from) throws Exception {
        try {
            return getRateFromJsdelivr(context,from);
        } catch (Exception e) {
            AppLog.logException(e);
            return getRateFromCurrencyBeacon(context, from);
        }
    }

    public static double getRateFromJsdelivr(Context context, String from) throws Exception {
        // Lower-casing lets callers pass "EUR" or "eur". This source stores its keys as received,
        // while the second source lower-cases its keys before storing them.
        from = from.toLowerCase();

        // A fetch happens only while the map is empty. A filled map is reused even if the other
        // source filled it.
        if (rateCache.isEmpty()) {
            String url = ServerUrls.currencyRatesUrl;
            OkHttpClient httpClient = App.getHttpClient(context);
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // A non-JSON body becomes an Exception that carries the raw body for the log. A
                // JSON body without a "usd" object throws JSONException on the next line.
                throw new Exception("Convert from "+from+",  response: "+body);
            }
            JSONObject rates = json.getJSONObject("usd");
            Iterator<String> iterator = rates.keys();
            while (iterator.hasNext()) {
                String cur = iterator.next();
                double rate = rates.getDouble(cur);
                rateCache.put(cur,rate);
            }
        }
        Double dbl = rateCache.get(from);
        if (dbl==null) throw new Exception("Can't find rate for: "+from);
        // Inverts the stored rate, so a stored 0.5 gives 2.0. A stored 0 yields Infinity because
        // this is double division.
        return 1/dbl;
    }

    public static double getRateFromCurrencyBeacon (Context context, String from) throws Exception {
        from = from.toLowerCase();

        if (rateCache.isEmpty()) {
            String url = ServerUrls.currencyBeaconUrl;
            OkHttpClient httpClient = App.getHttpClient(context);
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .build();
            Response response = httpClient.newCall(request).execute();
            String body = response.body().string();
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                throw new Exception("Convert from "+from+",  response: "+body);
            }
            // This source nests the table under "rates" instead of "usd".
            JSONObject rates = json.getJSONObject("rates");
            Iterator<String> iterator = rates.keys();
            while (iterator.hasNext()) {
                String cur = iterator.next();
                double rate = rates.getDouble(cur);
                rateCache.put(cur.toLowerCase(),rate);
            }
        }
        Double dbl = rateCache.get(from);
        if (dbl==null) throw new Exception("Can't find rate for: "+from);
        return 1/dbl;
    }
}
