/*
 * Sends GET, POST and PUT requests and returns the parsed JSON response, or an empty JSONObject
 * when the status is not 200/201 or any step throws, since every exception is logged and
 * swallowed. Each public entry point fills a header JSONObject with an Authorization value from
 * buildAuthHeader and with client-info headers, then copies it onto an HttpURLConnection. On a
 * 401/403 that AuthRejectionCheck confirms, the method refreshes authorization once and calls
 * itself with alreadyForcedRefresh set, so the retry cannot repeat. A successful body gets the
 * measured response time merged into it, and a "status" of "failure" is reported to
 * EngineeringMetrics. Only GET follows redirects, and it drops credentials when a hop leaves the
 * original origin.
 */
package api.http;

import android.net.Uri;

import com.qualaro.model.AppConstants;
import com.qualaro.model.AppConfig;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.utility.AppInitAuthManager;
import com.qualaro.robin.kotlin.utility.AppUtils;
import com.qualaro.utils.ColorUtils;

import app.network.ApiClientFactory;

import auth.AuthRejectionCheck;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import metrics.MetricKey;

import okhttp3.CacheControl;

import org.json.JSONException;
import org.json.JSONObject;

import common.StringPair;

import com.qualaro.engineeringmetrics.EngineeringMetrics;
import telemetry.RequestType;

/**
 * HTTP client built on HttpURLConnection.
 * GET calls follow 301/302/304 redirects manually, at most 20 in a row.
 */
public class ApiClient {

    /**
     * Acts only when the Android client-caching config is enabled and ApiClientFactory judges the
     * URI cacheable; it then enables connection caches and adds a max-age Cache-Control header, so
     * a configured 300 seconds becomes "max-age=300". Any exception from the config chain or
     * parsing is printed, and the request goes out without the header.
     */
    public static void addCacheHeader(HttpURLConnection conn, String url) {
        try {
            if (AppConfig.newAddonObject.getClientCaching().getAndroid().getEnabled()) {
                Uri parsedUri = Uri.parse(url);
                if (ApiClientFactory.INSTANCE.isCacheableUri(parsedUri)) {
                    CacheControl.Builder builder = new CacheControl.Builder();
                    CacheControl cacheControl = builder
                            .maxAge(AppConfig.newAddonObject.getClientCaching().getAndroid().getCacheInSeconds(), TimeUnit.SECONDS)
                            .build();
                    conn.setUseCaches(true);
                    conn.addRequestProperty("Cache-Control", cacheControl.toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes null headers, so doGet creates its own header object.
     */
    public static JSONObject getJson(String urlString) {
        return getJsonWithHeaders(urlString, null);
    }

    /**
     * The caller's headers object is written into by doGet (Authorization and client headers), so
     * reusing it across calls carries those values along.
     */
    public static JSONObject getJsonWithHeaders(String urlString, JSONObject headers) {
        return doGet(urlString, headers, false);
    }

    /**
     * Starts a chain with credentials included and a redirect count of zero.
     */
    private static JSONObject doGet(String urlString, JSONObject headers, boolean alreadyForcedRefresh) {
        return doGet(urlString, headers, alreadyForcedRefresh, true, 0);
    }

    /**
     * alreadyForcedRefresh blocks a second authorization refresh, includeCredentials controls the
     * Authorization and customer ID/token headers, and redirects counts the hops taken so far in
     * this chain.
     */
    private static JSONObject doGet(String urlString, JSONObject headers, boolean alreadyForcedRefresh,
                                    boolean includeCredentials, int redirects) {
        JSONObject responseJSON = new JSONObject();
        HttpURLConnection conn = null;
        try {
            URL obj = new URL(urlString);
            StringBuffer response;
            long startTime = System.currentTimeMillis();
            long endTime;
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);

            // Automatic redirects are off so that the 3xx branch below can decide, hop by hop,
            // whether credentials travel to the new URL.
            conn.setInstanceFollowRedirects(false);
            conn.setReadTimeout(2000000);
            addCacheHeader(conn, urlString);

            if (headers == null) headers = new JSONObject();

            // When includeCredentials is false, the header object is the fresh one built for a
            // cross-origin hop, so no earlier Authorization is present either.
            if (includeCredentials) {
                headers.put("Authorization", buildAuthHeader(urlString, "GET"));
            }
            headers.put("X-OS-PLATFORM", "ANDROID");
            headers.put("X-APP-VERSION", AppUtils.getClientInfo().getAppVersion());
            headers.put("X-BUILD-VERSION", AppUtils.getClientInfo().getBuildVersion());
            headers.put("X-OS-VERSION", AppUtils.getClientInfo().getOsVersion());
            headers.put("X-DEVICE-HASH", AppUtils.getClientInfo().getDeviceHash());
            headers.put("X-PREVIEW-APP", AppUtils.getClientInfo().getPreviewApp());
            if (includeCredentials) {
                headers.put("X-SHOPIFY-CUSTOMER-ID", AppUtils.getClientInfo().getShopifyCustomerId());
            }
            headers.put("X-APP-SESSION-ID", AppUtils.getClientInfo().getSessionId());
            headers.put("X-APP-ID", AppUtils.getClientInfo().getAppId());
            if (includeCredentials) {
                headers.put("X-SHOPIFY-CUSTOMER-TOKEN", AppUtils.getClientInfo().getCustomerToken());
            }

            // names() is never null here because X-OS-PLATFORM is always put; if any copy throws,
            // the loop stops, later headers stay unset, and the request is still sent.
            try {
                for (int i = 0; i < headers.names().length(); i++) {
                    String key = headers.names().get(i).toString();
                    conn.setRequestProperty(key, headers.getString(key));
                }
            } catch (Exception ex) {
                MyApplicationKt.logThrowable(ex, true);
                ex.printStackTrace();
            }

            conn.connect();
            int responseCode = conn.getResponseCode();

            // The first 401/403 in a chain that the check confirms triggers one refresh; if the
            // refreshed header is empty, control falls through, and since the code is not 200/201
            // the empty object is returned. A second 401 after the retry also yields the empty
            // object.
            if (!alreadyForcedRefresh
                    && (responseCode == 401 || responseCode == 403)
                    && AuthRejectionCheck.isAuthRejected(responseCode, urlString)) {
                String retryAuth = AppInitAuthManager.refreshAndGetAuthorizationHeader(urlString, "GET");
                if (!retryAuth.isEmpty()) {
                    conn.disconnect();
                    headers.put("Authorization", retryAuth);
                    // The redirect count is carried into the retry, so a refresh does not reset
                    // the 20-hop limit.
                    return doGet(urlString, headers, true, includeCredentials, redirects);
                }
            }

            // Any other status, such as 404 or 500, leaves responseJSON empty; the error stream is
            // never read.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                String requestIdHeader = conn.getHeaderField("x-request-id");

                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                response = new StringBuffer();
                // endTime is taken before the body is read, so for a 200 that arrives 450 ms after
                // startTime, 450 is recorded no matter how long the body download takes.
                endTime = System.currentTimeMillis();
                // readLine strips line terminators, so a multi-line body is joined without
                // newlines, which leaves JSON content intact.
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                long totalTime = endTime - startTime;

                // If parsing fails, responseJSON is still the initial empty object, because the
                // assignment happens only after the constructor succeeds.
                try {
                    responseJSON = new JSONObject(response.toString());
                    // The timing key is written into the server's own object and overwrites any
                    // field of the same name.
                    responseJSON.put(MetricKey.RESPONSE_TIME.getKey(), totalTime);
                    if (requestIdHeader != null) {
                        responseJSON.put("x-request-id", requestIdHeader);
                    }
                    // optString returns an empty string for a missing "status", so only an
                    // explicit "failure" is reported.
                    if (responseJSON.optString("status").equals("failure")) {
                        EngineeringMetrics.INSTANCE.logEvent(RequestType.API_REQUEST,
                                new StringPair<>(urlString, AppConstants.EMPTY_STRING),
                                responseJSON.toString());
                    }
                } catch (JSONException e) {
                    MyApplicationKt.logThrowable(e, true);
                }
            } else if (redirects < 20 && (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_NOT_MODIFIED
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM)) {
                // Only 20 redirects in a row are followed; past them (a loop, say) the empty
                // object is returned.
                // If there is no Location header, get returns null and the call fails inside the
                // generic catch, so the caller gets the empty object.
                String redirectUrl = conn.getHeaderFields().get("Location").get(0);
                URL redirect = new URL(obj, redirectUrl);
                // On a same-origin hop, the existing headers, including any refreshed
                // Authorization, are reused and credentials stay on.
                if (includeCredentials && isSameOrigin(obj, redirect)) {
                    return doGet(redirect.toString(), headers, alreadyForcedRefresh, true, redirects + 1);
                }
                // On a cross-origin hop, the call uses a new empty header object, turns
                // credentials off for the rest of the chain, and passes alreadyForcedRefresh as
                // true so no refresh is attempted against the foreign host.
                return doGet(redirect.toString(), new JSONObject(), true, false, redirects + 1);
            }
        } catch (MalformedURLException e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } catch (ProtocolException e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } catch (IOException e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } catch (Exception e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } finally {
            // Runs after a recursive retry or redirect returns too, so each connection in the
            // chain is released by its own frame.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseJSON;
    }

    /**
     * Passes null headers, so doPost builds the header object itself.
     */
    public static JSONObject postJson(String urlString, JSONObject data) {
        return postJsonWithHeaders(urlString, null, data);
    }

    /**
     * As with GET, a supplied headers object is modified in place with the auth and client
     * headers.
     */
    public static JSONObject postJsonWithHeaders(String urlString, JSONObject headers, JSONObject data) {
        return doPost(urlString, headers, data, false);
    }

    /**
     * Same flow as doGet, but credentials are always sent and redirects are not followed, so a 3xx
     * returns the empty object.
     */
    private static JSONObject doPost(String urlString, JSONObject headers, JSONObject data, boolean alreadyForcedRefresh) {
        JSONObject responseJSON = new JSONObject();
        HttpURLConnection conn = null;
        try {
            URL obj = null;
            long startTime = 0;

            // A malformed URL is logged here and obj stays null, so openConnection then throws;
            // the generic catch handles that, and the caller still gets the empty object.
            try {
                obj = new URL(urlString);
                startTime = System.currentTimeMillis();
            } catch (MalformedURLException e) {
                MyApplicationKt.logThrowable(e, true);
                e.printStackTrace();
            }

            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestProperty("Accept-Encoding", "");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(2000000);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            if (headers == null) headers = new JSONObject();

            // Unlike GET, POST always sends Authorization and the customer ID/token headers.
            headers.put("Authorization", buildAuthHeader(urlString, "POST"));
            headers.put("X-OS-PLATFORM", "ANDROID");
            headers.put("X-APP-VERSION", AppUtils.getClientInfo().getAppVersion());
            headers.put("X-BUILD-VERSION", AppUtils.getClientInfo().getBuildVersion());
            headers.put("X-OS-VERSION", AppUtils.getClientInfo().getOsVersion());
            headers.put("X-DEVICE-HASH", AppUtils.getClientInfo().getDeviceHash());
            headers.put("X-PREVIEW-APP", AppUtils.getClientInfo().getPreviewApp());
            headers.put("X-SHOPIFY-CUSTOMER-ID", AppUtils.getClientInfo().getShopifyCustomerId());
            headers.put("X-APP-SESSION-ID", AppUtils.getClientInfo().getSessionId());
            headers.put("X-APP-ID", AppUtils.getClientInfo().getAppId());
            headers.put("X-SHOPIFY-CUSTOMER-TOKEN", AppUtils.getClientInfo().getCustomerToken());

            try {
                for (int i = 0; i < headers.names().length(); i++) {
                    String key = headers.names().get(i).toString();
                    conn.setRequestProperty(key, headers.getString(key));
                }
            } catch (Exception ex) {
                MyApplicationKt.logThrowable(ex, true);
                ex.printStackTrace();
            }

            // getOutputStream opens the connection, so the body goes out as UTF-8 here and the
            // later connect() has no further effect; a null data argument ends in the generic
            // catch with an empty result.
            OutputStream os = conn.getOutputStream();
            os.write(data.toString().getBytes("UTF-8"));
            os.close();

            conn.connect();
            int responseCode = conn.getResponseCode();

            if (!alreadyForcedRefresh
                    && (responseCode == 401 || responseCode == 403)
                    && AuthRejectionCheck.isAuthRejected(responseCode, urlString)) {
                String retryAuth = AppInitAuthManager.refreshAndGetAuthorizationHeader(urlString, "POST");
                if (!retryAuth.isEmpty()) {
                    conn.disconnect();
                    headers.put("Authorization", retryAuth);
                    // The retry re-sends the same data with the refreshed Authorization and cannot
                    // refresh again.
                    return doPost(urlString, headers, data, true);
                }
            }

            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                // Time is measured from URL parsing to receipt of the status, so it includes
                // writing the request body but not reading the response.
                long totalTime = System.currentTimeMillis() - startTime;
                String requestIdHeader = conn.getHeaderField("x-request-id");
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                try {
                    responseJSON = new JSONObject(response.toString());
                    responseJSON.put(MetricKey.RESPONSE_TIME.getKey(), totalTime);
                    if (requestIdHeader != null) {
                        responseJSON.put("x-request-id", requestIdHeader);
                    }
                    // Here the failure event carries the request body alongside the URL, while GET
                    // and PUT pass AppConstants.EMPTY_STRING.
                    if (responseJSON.optString("status").equals("failure")) {
                        EngineeringMetrics.INSTANCE.logEvent(RequestType.API_REQUEST,
                                new StringPair<>(urlString, data.toString()),
                                responseJSON.toString());
                    }
                } catch (JSONException e) {
                    MyApplicationKt.logThrowable(e, true);
                }
            }
        } catch (ProtocolException e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } catch (IOException e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } catch (Exception e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseJSON;
    }

    /**
     * With null headers, PUT sends only the content headers: no Authorization and no client-info
     * headers.
     */
    public static JSONObject putJson(String urlString, JSONObject headers, JSONObject data) {
        return doPut(urlString, headers, data, false);
    }

    private static JSONObject doPut(String urlString, JSONObject headers, JSONObject data, boolean alreadyForcedRefresh) {
        JSONObject responseJSON = new JSONObject();
        HttpURLConnection conn = null;
        try {
            URL obj = null;
            long startTime = 0;
            try {
                obj = new URL(urlString);
                startTime = System.currentTimeMillis();
            } catch (MalformedURLException e) {
                MyApplicationKt.logThrowable(e, true);
                e.printStackTrace();
            }
            conn = (HttpURLConnection) obj.openConnection();
            conn.setRequestProperty("Accept-Encoding", "");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestMethod("PUT");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(2000000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // Header building and copying share one try, so a failure while building skips copying
            // entirely, and the request proceeds without those headers.
            if (headers != null) {
                try {
                    headers.put("Authorization", buildAuthHeader(urlString, "PUT"));
                    headers.put("X-OS-PLATFORM", "ANDROID");
                    headers.put("X-APP-VERSION", AppUtils.getClientInfo().getAppVersion());
                    headers.put("X-BUILD-VERSION", AppUtils.getClientInfo().getBuildVersion());
                    headers.put("X-OS-VERSION", AppUtils.getClientInfo().getOsVersion());
                    headers.put("X-DEVICE-HASH", AppUtils.getClientInfo().getDeviceHash());
                    headers.put("X-PREVIEW-APP", AppUtils.getClientInfo().getPreviewApp());
                    headers.put("X-SHOPIFY-CUSTOMER-ID", AppUtils.getClientInfo().getShopifyCustomerId());
                    headers.put("X-APP-SESSION-ID", AppUtils.getClientInfo().getSessionId());
                    headers.put("X-APP-ID", AppUtils.getClientInfo().getAppId());
                    headers.put("X-SHOPIFY-CUSTOMER-TOKEN", AppUtils.getClientInfo().getCustomerToken());

                    for (int i = 0; i < headers.names().length(); i++) {
                        String key = headers.names().get(i).toString();
                        conn.setRequestProperty(key, headers.getString(key));
                    }
                } catch (Exception ex) {
                    MyApplicationKt.logThrowable(ex, true);
                    ex.printStackTrace();
                }
            }
            OutputStream os = conn.getOutputStream();
            os.write(data.toString().getBytes("UTF-8"));
            os.close();
            conn.connect();
            int responseCode = conn.getResponseCode();

            if (!alreadyForcedRefresh
                    && (responseCode == 401 || responseCode == 403)
                    && AuthRejectionCheck.isAuthRejected(responseCode, urlString)) {
                String retryAuth = AppInitAuthManager.refreshAndGetAuthorizationHeader(urlString, "PUT");
                if (!retryAuth.isEmpty()) {
                    conn.disconnect();
                    // After a call with null headers, the retry gets an object holding only
                    // Authorization; because it is non-null, the recursive call then adds the
                    // client headers, and buildAuthHeader's value replaces the refreshed one.
                    if (headers == null) headers = new JSONObject();
                    headers.put("Authorization", retryAuth);
                    return doPut(urlString, headers, data, true);
                }
            }

            // Unlike GET and POST, PUT does not copy x-request-id into the result.
            if (responseCode == HttpURLConnection.HTTP_OK || responseCode == HttpURLConnection.HTTP_CREATED) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));
                String inputLine;
                // endTime is taken after the input stream opens but before the body is read, so
                // body download time is excluded.
                long endTime = System.currentTimeMillis();
                StringBuffer response = new StringBuffer();
                while ((inputLine = in.readLine()) != null) {
                    response.append(inputLine);
                }
                in.close();
                long totalTime = endTime - startTime;
                try {
                    responseJSON = new JSONObject(response.toString());
                    responseJSON.put(MetricKey.RESPONSE_TIME.getKey(), totalTime);
                    if (responseJSON.optString("status").equals("failure")) {
                        EngineeringMetrics.INSTANCE.logEvent(RequestType.API_REQUEST,
                                new StringPair<>(urlString, AppConstants.EMPTY_STRING),
                                responseJSON.toString());
                    }
                } catch (JSONException e) {
                    MyApplicationKt.logThrowable(e, true);
                }
            }
        } catch (ProtocolException e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } catch (IOException e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } catch (Exception e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return responseJSON;
    }

    private static boolean isSameOrigin(URL from, URL to) {
        int fromPort = from.getPort() == -1 ? from.getDefaultPort() : from.getPort();
        int toPort = to.getPort() == -1 ? to.getDefaultPort() : to.getPort();
        return from.getProtocol().equalsIgnoreCase(to.getProtocol())
                && from.getHost().equalsIgnoreCase(to.getHost())
                && fromPort == toPort;
    }

    /**
     * Prefers the value from AppInitAuthManager and uses ColorUtils.getAuthorizationHeader only
     * when that value is empty. If either throws, AppConstants.EMPTY_STRING is returned, and that
     * value is still put as the Authorization header.
     */
    private static String buildAuthHeader(String urlString, String method) {
        try {
            String resolvedAuth = AppInitAuthManager.resolveAuthorizationHeader(urlString, method);
            if (!resolvedAuth.isEmpty()) {
                return resolvedAuth;
            }
            return ColorUtils.getAuthorizationHeader(urlString, method);
        } catch (Exception e) {
            MyApplicationKt.logThrowable(e, true);
            e.printStackTrace();
        }
        return AppConstants.EMPTY_STRING;
    }

}
