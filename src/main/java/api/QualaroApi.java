/*
 * Builds backend request URLs from the global AppConstants and AppConfig state, performs HTTP
 * calls off the main thread and turns the JSON replies into products, delivery areas, slots,
 * notifications, orders or plain objects for callers. Most public entry points follow one path:
 * wrap the caller's CartCallback or DefaultCallback in an anonymous DefaultCallback, create an
 * AsyncTask, and call execute. The task's doInBackground stores the response in a field, and
 * onPostExecute reads that field and reports through an ApiCallback. When
 * enableRetrofitNetworkCall is set, product detail requests go through NetworkCallAdapter instead
 * of a task. Several responses also overwrite static fields in AppConfig, AppConstants and
 * CartActivity, so later requests and screens see whatever the most recent response wrote. The
 * synchronous helpers (search, vendor, collection, handle, pincode) return the parsed JSON
 * directly and leave the choice of thread to the caller.
 */
package api;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Base64;

import androidx.annotation.NonNull;

import app.network.NetworkCallAdapter;
import api.http.ApiClient;
import flags.FlagStore;
import com.qualaro.engineeringmetrics.EngineeringMetrics;
import com.qualaro.model.AppConfig;
import com.qualaro.model.AppConstants;
import com.qualaro.model.User2;
import com.qualaro.model.DeliveryArea;
import com.qualaro.model.Notification;
import com.qualaro.model.Order;
import com.qualaro.model.Product;
import com.qualaro.robin.activity.CartActivity;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.lowCode.LowCodeState;
import com.qualaro.robin.kotlin.utility.AppUtils;
import com.qualaro.robin.kotlin.utility.DatadogLogs;
import com.qualaro.robin.kotlin.utility.UtilityConstants;
import com.qualaro.utils.ColorUtils;
import com.qualaro.utils.TranslationUtils;
import com.qualaro.utils.WebEngageUtils;
import metrics.TimingMetric;
import tracking.TrackerType;
import logging.CheckoutSource;
import analytics.EventAction;
import logging.LogLevel;
import ui.LoadingIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QualaroApi {

    /**
     * Internal contract through which the tasks hand results back on the main thread. Each task
     * calls only the methods that fit its response, so callers subclass DefaultCallback and
     * override just those methods.
     */
    private interface ApiCallback {
        void onJsonResult(JSONObject result);

        /**
         * Producers decide what goes in each list. ProductsByIdTask passes the "products" entries
         * first and the Shopify plus kr entries second. The two checkout tasks pass the parsed
         * "data" array first and an empty list second.
         */
        void onProductsResult(List<Product> hydrogenNotAvailableProductList, List<Product> hydrogenAvailableProductList);

        void onProduct(Product product);

        /**
         * Every task in this class that calls this method passes null, as a signal that no
         * response was received or no request was sent.
         */
        void onProductsEmpty(List<Product> hydrogenAvailableProductList);

        void onNotifications(List<Notification> notifications);

        /**
         * Kept apart from onJsonResult so a zipcode check can be overridden on its own.
         * ZipcodeValidateTask passes the response, or null when the request or the JSON parsing
         * failed.
         */
        void onZipcodeResult(JSONObject result);

    }

    /**
     * Result holder for WriteReviewEligibleTask. Callers supply an anonymous subclass that
     * overrides onResult, as checkWriteReviewEligible does.
     */
    public static class BooleanCallback {
        public void onResult(Boolean result) {
            throw null;
        }
    }

    public interface ProductCallback {
        void onProductLoaded(Product product);
    }

    /**
     * Every method is a no-op, so an anonymous subclass overrides only the events it cares about,
     * and events it ignores are dropped silently. onDeliveryAreas and onDeliverySlots are not part
     * of ApiCallback. For that reason DeliveryAreasTask and DeliverySlotsTask keep a
     * DefaultCallback field rather than an ApiCallback.
     */
    public static class DefaultCallback implements ApiCallback {
        @Override
        public void onJsonResult(JSONObject result) {
        }

        @Override
        public void onProductsResult(List<Product> hydrogenNotAvailableProductList,
                                     List<Product> hydrogenAvailableProductList) {
        }

        @Override
        public void onProduct(Product product) {
        }

        @Override
        public void onProductsEmpty(List<Product> hydrogenAvailableProductList) {
        }

        @Override
        public void onNotifications(List<Notification> notifications) {
        }

        @Override
        public void onZipcodeResult(JSONObject result) {
        }

        public void onDeliveryAreas(List<DeliveryArea> deliveryAreas) {
        }

        public void onDeliverySlots(List<String> deliverySlots) {
        }
    }

    /**
     * Any non-null JSON counts as success, and "status" is not checked. A missing response is
     * reported as onError("invalid").
     */
    public static void fetchStoreData(CartCallback<JSONObject> callback) {
        StoreDataTask task = new StoreDataTask(new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                if (result == null) {
                    callback.onError("invalid");
                    return;
                }
                callback.onSuccess(result);
            }
        });
        task.execute();
    }

    /**
     * Fetches the store data document. It runs with no execute arguments, because the URL is built
     * entirely from global state.
     */
    public static class StoreDataTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        private DefaultCallback callback;

        public StoreDataTask(DefaultCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Normalising a null version to an empty string makes the non-developer URL carry
            // "&version=" instead of "&version=null". The write is global and stays in place for
            // later readers of QUALARO_VERSION.
            if (AppConstants.QUALARO_VERSION == null) {
                AppConstants.QUALARO_VERSION = "";
            }
            String url;
            // In developer mode the request sends dev=true and leaves out the version parameter.
            // Both branches add language, environment and market in the same order. None of these
            // values are URL-encoded here.
            if (AppConfig.developerModeEnabled) {
                url = AppConstants.BASE_API_URL + "/api/v2/storedata?appid=" + AppConstants.APP_ID + "&language_code="
                        + TranslationUtils.getStoreLanguageCode() + "&dev=true" + "&deploy_env=" + AppUtils.helpers.getEnvironment() + "&market=" + AppUtils.helpers.getMarketCountry() ;
            } else {
                url = AppConstants.BASE_API_URL + "/api/v2/storedata?appid=" + AppConstants.APP_ID + "&version="
                        + AppConstants.QUALARO_VERSION + "&language_code=" + TranslationUtils.getStoreLanguageCode()
                        + "&deploy_env=" + AppUtils.helpers.getEnvironment() + "&market=" + AppUtils.helpers.getMarketCountry();
            }
            // The field is read later by onPostExecute on the main thread. AsyncTask guarantees
            // that doInBackground finishes before onPostExecute starts, so no extra
            // synchronisation is needed.
            result = ApiClient.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onJsonResult(result);
        }
    }

    /**
     * cursor and filter must be non-null because their length is read directly. sortOrder is
     * appended unencoded, so a null becomes "sort=null".
     */
    public static String buildProductsUrl(Integer pageIndex, String filter, String sortOrder, String cursor, String deeplinkParams) {
        // page and appid always come first. With pageIndex 2, sortOrder "price", cursor "" and
        // filter "x", the result is BASE_API_URL + "/api/v3/products?page=2&appid=" + APP_ID +
        // "&sort=price". The cursor is skipped because it is empty, and the filter is skipped
        // because it is only one character long.
        String url =
                AppConstants.BASE_API_URL + "/api/v3/products" + "?page=" + pageIndex + "&appid=" + AppConstants.APP_ID;
        url += "&sort=" + sortOrder;
        if (cursor.length() > 0) {
            url += "&cursor=" + cursor;
        }
        // A filter must be longer than one character to be sent, so a single-character filter is
        // ignored. Only the filter is URL-encoded; the cursor and sort order are appended as
        // given.
        if (filter.length() > 1) {
            // If encoding fails, the exception is only printed and the filter parameter is left
            // off completely; the request is still built without it.
            try {
                filter = URLEncoder.encode(filter, "UTF-8");
                url += "&filter=" + filter;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (AppConfig.findifyEnabled) {
            // The device id is added only when findifyEnabled is set, and it is appended without
            // encoding.
            url += "&deviceid="+AppConfig.deviceId;
        }
        // The market is appended last, after every other parameter built here. Callers such as
        // fetchCollectionProducts add their own parameters after this point.
        url = AppConfig.shopifyMarketsEnabled ? AppUtils.helpers.appendMarket(url) : url;

        return url;

    }

    /**
     * Builds the same by-id URL that ProductsByIdTask builds inline. The ids string is passed
     * through unencoded, so a comma-separated list reaches the server as written.
     */
    private static String buildProductsByIdUrl(String collectionId) {
        String url = AppConstants.BASE_API_URL + "/api/v1/fetchProducts/withID?appid=" + AppConstants.APP_ID + "&ids="
                + collectionId;
        url = AppConfig.shopifyMarketsEnabled ? AppUtils.helpers.appendMarket(url) : url;
        return url;
    }

    /**
     * Convenience overload that sends no headers. The outcome rules are those of
     * requestJsonWithBody.
     */
    public static void requestJson(String pathUrl, JSONObject jsonObject, CartCallback<JSONObject> callback) {
        requestJsonWithBody(pathUrl, null, jsonObject, callback);
    }

    /**
     * Success is decided by the "status" field. Any value other than "failure" counts as success,
     * so "ok" succeeds. A missing status or a null response gives onError with the generic text.
     * The headers argument reaches postJsonWithHeaders second and params third, through the
     * JsonPostTask fields json and extra.
     */
    public static void requestJsonWithBody(String pathUrl, JSONObject headers, JSONObject params, CartCallback<JSONObject> callback) {
        JsonPostTask exe = new JsonPostTask(headers, params, new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                try {
                    if (result != null) {
                        // The callback calls sit inside the try, so an exception thrown by the
                        // caller's own onSuccess or onError is logged with logThrowable and
                        // swallowed here.
                        if (result.has("status")) {
                            if (!result.getString("status").equals("failure")) {
                                callback.onSuccess(result);
                            } else {
                                // Without a "message" the generic error text is given.
                                callback.onError(result.optString("message", "Error while fetching json data"));
                            }
                        } else {
                            callback.onError("Error while fetching json data");
                        }
                    } else {
                        callback.onError("Error while fetching json data");
                    }
                } catch (Exception ex) {
                    MyApplicationKt.logThrowable(ex, false);
                    ex.printStackTrace();
                }
            }
        });
        exe.execute(pathUrl);
    }

    /**
     * Success is decided by a "success" field instead of "status". Only a value reading "false" is
     * an error, and then "message" is used when present. Any other value, such as "true" or "yes",
     * counts as success. A missing field or a null response is an error.
     */
    public static void requestJsonSuccessFlag(String pathUrl, JSONObject headers, JSONObject params, CartCallback<JSONObject> callback) {
        JsonPostTask exe = new JsonPostTask(headers, params, new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                try {
                    if (result != null) {
                        if (result.has("success")) {
                            if (result.getString("success").equals("false")) {
                                callback.onError(result.optString("message", "Error while fetching json data"));
                            } else {
                                callback.onSuccess(result);
                            }
                        } else {
                            callback.onError("Error while fetching json data");
                        }
                    } else {
                        callback.onError("Error while fetching json data");
                    }
                } catch (Exception ex) {
                    MyApplicationKt.logThrowable(ex, false);
                    ex.printStackTrace();
                }
            }
        });
        exe.execute(pathUrl);
    }

    /**
     * Registration counts as successful only when the response carries a "device_id" key. Its
     * value is not checked, so even an empty id passes. Everything else reports the bare text
     * "Error".
     */
    public static void registerDevice(String url, final JSONObject headers, final JSONObject params, final CartCallback<JSONObject> callback) {
        DeviceRegisterTask exe = new DeviceRegisterTask(headers, params, new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                try {
                    if (result != null) {
                        if (result.has("device_id")) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError("Error");
                        }
                    } else {
                        callback.onError("Error");
                    }
                } catch (Exception ex) {
                    MyApplicationKt.logThrowable(ex, false);
                    ex.printStackTrace();
                }
            }
        });
        exe.execute(url);
    }


    /**
     * Only onProductsResult is forwarded. When the request returns nothing, the task calls
     * onProductsEmpty on the wrapper, which is the DefaultCallback no-op, so the caller's callback
     * hears nothing. The try only covers task creation and execute, not the later callbacks.
     */
    public static void fetchProductsById(String collectionId, DefaultCallback callback) {
        try {
            ProductsByIdTask task = new ProductsByIdTask(new DefaultCallback() {
                @Override
                public void onProductsResult(List<Product> hydrogenNotAvailableProductList,
                                             List<Product> hydrogenAvailableProductList) {
                    callback.onProductsResult(hydrogenNotAvailableProductList, hydrogenAvailableProductList);
                }
            });
            task.execute(collectionId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the second list is used, which holds the Shopify and kr products; the first list is
     * ignored. An empty or null second list becomes onError(""). A missing response ends in the
     * wrapper's no-op onProductsEmpty, so neither callback method runs.
     */
    public static void fetchProductList(String collectionId, CartCallback<List<Product>> callback) {
        ProductsByIdTask task = new ProductsByIdTask(new DefaultCallback() {
            @Override
            public void onProductsResult(List<Product> hydrogenNotAvailableProductList,
                                         List<Product> hydrogenAvailableProductList) {
                if (hydrogenAvailableProductList != null && hydrogenAvailableProductList.size() > 0) {
                    callback.onSuccess(hydrogenAvailableProductList);
                } else {
                    callback.onError("");
                }
            }
        });
        task.execute(collectionId);
    }

    /**
     * Fetches products by id. params[0] is the raw ids string, appended without encoding. The
     * response is split into two lists for onProductsResult.
     */
    public static class ProductsByIdTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject result;

        public ProductsByIdTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = AppConstants.BASE_API_URL + "/api/v1/fetchProducts/withID?appid=" + AppConstants.APP_ID
                    + "&ids=" + params[0];
            url = AppConfig.shopifyMarketsEnabled ? AppUtils.helpers.appendMarket(url) : url;
            result = ApiClient.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            if (result != null) {
                List<Product> hydroProducts = new ArrayList<>();
                List<Product> shopifyProducts = new ArrayList<>();

                try {
                    if (result.has("products")) {
                        // The null argument is passed as is to ListParser.parseProductsFiltered.
                        // The result replaces the empty default list only when "products" is
                        // present.
                        hydroProducts = ListParser.parseProductsFiltered(result.getJSONArray("products"), null);
                    }
                    if (result.has("shopify_products")) {
                        // parseShopifyProducts takes an object rather than an array, so the
                        // "shopify_products" array is wrapped as {"products": [...]} first.
                        JSONObject json = new JSONObject();
                        json.put("products", result.getJSONArray("shopify_products"));
                        shopifyProducts = ProductParser.parseShopifyProducts(json);
                    }

                    if (result.has("kr_products")) {
                        // Each kr product is wrapped as {"product": item} for
                        // ReviewParser.parseKrProduct and appended to the Shopify list. A failure
                        // on one item skips only that item. The array is fetched again on each
                        // pass, which is harmless because the JSON is not changing.
                        for (int i = 0; i < result.getJSONArray("kr_products").length(); i++) {
                            try {
                                JSONObject krProduct = (JSONObject) result.getJSONArray("kr_products").get(i);

                                JSONObject json = new JSONObject();
                                json.put("product", krProduct);

                                Product product = ReviewParser.parseKrProduct(json);
                                shopifyProducts.add(product);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                } catch (Exception e) {
                    // If any earlier step throws, for example a malformed "shopify_products", the
                    // later sections are skipped. Whatever lists were built up to that point are
                    // still delivered below.
                    e.printStackTrace();
                }
                callback.onProductsResult(hydroProducts, shopifyProducts);
            } else {
                callback.onProductsEmpty(null);
            }
        }
    }

    /**
     * The response-time timer key is the event name joined to the metric name. The timer is
     * stopped in CheckoutAvailabilityTask.onPostExecute, and only when a response arrives.
     * onJsonResult and onProductsResult are forwarded to the caller, but onProductsEmpty is not.
     */
    public static void refreshCart(String requestBody, DefaultCallback callback) {
        EngineeringMetrics.metricsLogger.startTiming(CheckoutSource.CART, EventAction.REFRESH_CART.getEventName() + TimingMetric.RESPONSE_TIME.getMetricName());

        CheckoutAvailabilityTask task = new CheckoutAvailabilityTask(new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                callback.onJsonResult(result);
            }

            @Override
            public void onProductsResult(List<Product> hydrogenNotAvailableProductList,
                                         List<Product> hydrogenAvailableProductList) {
                callback.onProductsResult(hydrogenNotAvailableProductList, hydrogenAvailableProductList);
            }

        });
        task.execute(requestBody);
    }

    /**
     * Posts the cart to the availability endpoint, updates global checkout and min/max messaging
     * state from the reply, and reports parsed products. A non-success reply is handed back as raw
     * JSON.
     */
    public static class CheckoutAvailabilityTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject result;

        public CheckoutAvailabilityTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = "";

            // Example with minMaxifyEnabled and isQualaroScriptsActive both set:
            // "...availability?appid=" + APP_ID + "&minmaxify=true&deploy_env=" + environment,
            // followed by the market parameter if markets are enabled.
            if (AppConfig.minMaxifyEnabled) {
                url = AppConstants.BASE_API_URL + "/api/checkout/availability?appid=" + AppConstants.APP_ID + "&minmaxify=true";
            } else {
                url = AppConstants.BASE_API_URL + "/api/checkout/availability?appid=" + AppConstants.APP_ID;
            }
            if (AppConfig.isQualaroScriptsActive) {
                url += "&deploy_env=" + AppUtils.helpers.getEnvironment();
            }
            if (AppConfig.shopifyMarketsEnabled) {
                url = AppUtils.helpers.appendMarket(url);
            }

            try {
                // params[0] must be the cart as JSON text. If it cannot be parsed, the catch skips
                // both the request and the LoadingIndicator.dismiss call, result stays null, and
                // the caller receives onProductsEmpty.
                JSONObject json = new JSONObject(params[0]);
                boolean sendToServer = false;
                if (json.has("products")) {
                    JSONArray products = json.getJSONArray("products");

                    // Only ask the server when at least one product can be identified
                    for (int i = 0; i < products.length(); i++) {
                        // The scan stops at the first product with a non-empty handle, variant_id
                        // or product_id. For [{"handle":""},{"variant_id":"7"}] the request is
                        // sent because of the second entry. With an empty array or no "products"
                        // key nothing is posted, and the caller gets onProductsEmpty.
                        JSONObject product = products.getJSONObject(i);
                        if (!product.optString("handle", AppConstants.EMPTY_STRING).isEmpty()) {
                            sendToServer = true;
                            break;
                        }
                        if (!product.optString("variant_id", AppConstants.EMPTY_STRING).isEmpty()) {
                            sendToServer = true;
                            break;
                        }
                        if (!product.optString("product_id", AppConstants.EMPTY_STRING).isEmpty()) {
                            sendToServer = true;
                            break;
                        }
                    }
                }
                if (sendToServer) {
                    result = ApiClient.postJson(url, json);
                }

                // This dismiss runs on the worker thread, after the post and before onPostExecute.
                // It also runs when nothing was sent.
                LoadingIndicator.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // result is non-null only when the cart had an identifiable product and the post
            // returned JSON.
            if (result != null) {

                EngineeringMetrics.metricsLogger.stopTiming(CheckoutSource.CART, EventAction.REFRESH_CART.getEventName() + TimingMetric.RESPONSE_TIME.getMetricName());

                if (result.optString("status", AppConstants.EMPTY_STRING).equals("success")) {
                    DatadogLogs.Companion.logEvent(CheckoutSource.CART.getScreenName(), "/api/checkout/availability?appid=", result, LogLevel.INFO, TrackerType.API_TRACKER);
                    List<Product> products = new ArrayList<>();
                    List<Product> gql_products = new ArrayList<Product>();


                    EngineeringMetrics.metricsLogger.startTiming(CheckoutSource.CART, EventAction.REFRESH_CART.getEventName() + TimingMetric.PARSING_TIME.getMetricName());
                    try {

                        // A response carrying "x-request-id" is also handed over raw before
                        // parsing. Through refreshCart the caller then receives onJsonResult
                        // followed by onProductsResult.
                        if (result.has("x-request-id")) {
                            callback.onJsonResult(result);
                        }

                        // These two global fields are written only when their keys are present. A
                        // reply without them leaves the values from an earlier refresh in place.
                        if (result.has("checkout_disabled")) {
                            AppConfig.checkoutDisabled = result.getBoolean("checkout_disabled");
                        }
                        if (result.has("translationKey")) {
                            AppConfig.checkoutDisabledTranslationKey = result.optString("translationKey", "");
                        }

                        ColorUtils.applyColors(result);

                        // If "data" is missing or not an array, getJSONArray throws. The min/max
                        // section below is then skipped, and the caller still receives
                        // onProductsResult with empty lists.
                        products = ListParser.parseProductsWithMessages(result.getJSONArray("data"));

                        // Each message key overwrites its AppConfig field only when present. A
                        // message the server stops sending keeps its previous text for the rest of
                        // the process.
                        if (AppConfig.minMaxifyEnabled) {
                            if(result.has("custom_messages")){
                                if(result.getJSONObject("custom_messages").has("PROD_MAX_MSG")){
                                    AppConfig.minMaxifyCombineProductMaximumAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MAX_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("PROD_MIN_MSG")){
                                    AppConfig.minMaxifyCombineProductMinimumAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MIN_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("PROD_MULT_MSG")){
                                    AppConfig.minMaxifyCombineProductMultipleAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MULT_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("CART_AUTO_UPDATE")){
                                    AppConfig.minMaxifyCartAutoUpdatelertMsg = result.getJSONObject("custom_messages").getString("CART_AUTO_UPDATE");
                                }
                                if(result.getJSONObject("custom_messages").has("NOT_VALID_MSG")){
                                    AppConfig.orderNotValidMsg = result.getJSONObject("custom_messages").getString("NOT_VALID_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("INTRO_MSG")){
                                    AppConfig.minMaxifyAlertTitleMsg = result.getJSONObject("custom_messages").getString("INTRO_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("MAX_SUBTOTAL_MSG")){
                                    AppConfig.minMaxifyMaximumSubTotalAlertMsg = result.getJSONObject("custom_messages").getString("MAX_SUBTOTAL_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("MIN_SUBTOTAL_MSG")){
                                    AppConfig.minMaxifyMinimumSubTotalAlertMsg = result.getJSONObject("custom_messages").getString("MIN_SUBTOTAL_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("MAX_WEIGHT_MSG")){
                                    AppConfig.minMaxifyMaximumWeightAlertMsg = result.getJSONObject("custom_messages").getString("MAX_WEIGHT_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("MIN_WEIGHT_MSG")){
                                    AppConfig.minMaxifyMinimumWeightAlertMsg = result.getJSONObject("custom_messages").getString("MIN_WEIGHT_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MAX_MSG")){
                                    AppConfig.minMaxifyMaximumTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MAX_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MIN_MSG")){
                                    AppConfig.minMaxifyMinimumTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MIN_MSG");
                                }
                                if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MULT_MSG")){
                                    AppConfig.minMaxifyMultipleTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MULT_MSG");
                                }
                            }
                            if (result.has("general")) {
                                // The whole "general" object is stored as is, with no copy and no
                                // field checks, for later readers of minMaxifyGeneralLimits.
                                AppConfig.minMaxifyGeneralLimits = result.getJSONObject("general");
                            }
                        }


                        EngineeringMetrics.metricsLogger.stopTiming(CheckoutSource.CART, EventAction.REFRESH_CART.getEventName() + TimingMetric.PARSING_TIME.getMetricName());

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // The second list is never filled in this task, so callers always receive an
                    // empty list in that position.
                    callback.onProductsResult(products, gql_products);
                } else {
                    // Every non-success reply reaches the caller through onJsonResult, including
                    // one with no status. Only an explicit "failure" is also logged to the error
                    // tracker.
                    if(result.optString("status").equals("failure")){
                        DatadogLogs.Companion.logEvent(CheckoutSource.CART.getScreenName(), "/api/checkout/availability?appid=", result, LogLevel.INFO, TrackerType.ERROR_TRACKER);
                    }
                    callback.onJsonResult(result);

                }
            } else {
                // No request was sent or no JSON came back. The response-time timer started in
                // refreshCart is left running in this case.
                callback.onProductsEmpty(null);
            }
        }

    }

    /**
     * The super call is the DefaultCallback no-op, so the only effect is forwarding the result,
     * which may be null, to the caller.
     */
    public static void validateZipcode(String form, DefaultCallback callback) {
        ZipcodeValidateTask task = new ZipcodeValidateTask(new DefaultCallback() {
            @Override
            public void onZipcodeResult(JSONObject result) {
                super.onZipcodeResult(result);
                callback.onZipcodeResult(result);
            }
        });
        task.execute(form);
    }

    /**
     * Posts the form to the zipcode validator. params[0] must be JSON text. If it cannot be
     * parsed, no request is made and the caller receives null.
     */
    public static class ZipcodeValidateTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject result;

        public ZipcodeValidateTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = AppConstants.BASE_API_URL + "/api/zipcode_validator";
            try {
                result = ApiClient.postJson(url, new JSONObject(params[0]));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Both branches pass the same value through. Callers must therefore treat a null
            // argument as a failed validation or a failed request.
            if (result != null) {
                callback.onZipcodeResult(result);
            } else {
                callback.onZipcodeResult(null);
            }
        }
    }

    /**
     * Fire-and-forget: nothing is reported back to the caller. Guest status is taken when the
     * request is built. The order id goes through encodeShopifyOrderId, while the device id is
     * appended raw.
     */
    public static void addTagsToOrder(String orderId) {
        boolean isGuest = false;
        if (User2.getCurrentUser() == null) {
            isGuest = true;
        }

        String url = AppConstants.BASE_API_URL + "/api/add_tags_to_order?appid=" + AppConstants.APP_ID + "&order_id="
                + AppUtils.helpers.encodeShopifyOrderId(orderId) + "&device_id=" + AppConfig.deviceId + "&is_guest=" + isGuest;
        JsonGetTask exe = new JsonGetTask(new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                try {
                    // User attributes are pushed only when webEngageEnabled is set, the reply's
                    // status is "success", and there is still no signed-in user when the reply
                    // arrives.
                    if (AppConfig.webEngageEnabled && result != null) {
                        if (result.has("status")) {
                            if (result.getString("status").equals("success")) {
                                if (User2.getCurrentUser() == null) {
                                    // Only keys that are present and non-empty are copied. The
                                    // customer id is hashed with ColorUtils.hashCustomerId before
                                    // it is stored as unique_user_id. If none qualify, an empty
                                    // map is still passed to setUserAttributes.
                                    HashMap<String, Object> userAttributes = new HashMap<>();

                                    if (result.has("customerEmail")) {
                                        if (!result.getString("customerEmail").isEmpty()) {
                                            userAttributes.put("email", result.getString("customerEmail"));
                                        }
                                    }
                                    if (result.has("customerId")) {
                                        if (!result.getString("customerId").isEmpty()) {
                                            userAttributes.put("unique_user_id", ColorUtils.hashCustomerId(result.getString("customerId")));
                                        }
                                    }
                                    if (result.has("customerFirstName")) {
                                        if (!result.getString("customerFirstName").isEmpty()) {
                                            userAttributes.put("firstName", result.getString("customerFirstName"));
                                        }
                                    }
                                    if (result.has("customerPhone")) {
                                        if (!result.getString("customerPhone").isEmpty()) {
                                            userAttributes.put("phone", result.getString("customerPhone"));
                                        }
                                    }
                                    WebEngageUtils.setUserAttributes(userAttributes);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        exe.execute(url);
    }

    /**
     * Success requires a "session_token" key in the reply; any other reply, or no reply, reports
     * "Error". params and json are passed to PostSessionTask in that order.
     */
    public static void loginWithSessionToken(String url, JSONObject params, JSONObject json, CartCallback<JSONObject> callback) {
        PostSessionTask post = new PostSessionTask(params, json, new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                try {
                    if (result != null) {
                        if (result.has("session_token")) {
                            callback.onSuccess(result);
                        } else {
                            callback.onError("Error");
                        }
                    } else {
                        callback.onError("Error");
                    }
                } catch (Exception ex) {
                    MyApplicationKt.logThrowable(ex, false);
                    ex.printStackTrace();
                }
            }
        });
        post.execute(url);
    }

    /**
     * Sends a PUT through ApiClient.putJson with the URL from execute, then params, then json. The
     * JSON reply goes to onJsonResult without any check.
     */
    public static class PostSessionTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        ApiCallback callback;
        JSONObject json;
        JSONObject params;

        public PostSessionTask(JSONObject params, JSONObject json, ApiCallback callback) {
            this.callback = callback;
            this.json = json;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The method parameter named params hides the field of the same name. this.params is
            // therefore the constructor's JSONObject, and params[0] is the URL passed to execute.
            result = ApiClient.putJson(params[0], this.params, json);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            callback.onJsonResult(result);
        }
    }

    /**
     * Private constructor, so in this class it is created only by requestJsonWithBody and
     * requestJsonSuccessFlag. Those callers interpret the raw result themselves.
     */
    public static class JsonPostTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject json;
        JSONObject result;
        JSONObject extra;

        @Override
        protected Void doInBackground(String... params) {
            result = ApiClient.postJsonWithHeaders(params[0], json, extra);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onJsonResult(result);
        }

        private JsonPostTask(JSONObject json, JSONObject extra, ApiCallback callback) {
            this.callback = callback;
            this.json = json;
            this.extra = extra;
        }
    }

    /**
     * Success hands back only the "message" text. A non-null reply without "message" reaches
     * neither onSuccess nor onError. Only a missing reply reports the generic error.
     */
    public static void postMessage(String url, JSONObject headers, JSONObject params, final CartCallback<String> callback) {
        CustomerPostTask exe = new CustomerPostTask(headers, params, new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                if (result != null) {
                    if (result.has("message")) {
                        final String info = result.optString("message");
                        callback.onSuccess(info);
                    }
                } else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        exe.execute(url);
    }

    /**
     * The constructor's first argument, which is the headers from postMessage, is passed third to
     * postJsonWithHeaders. The second argument is passed second.
     */
    public static class CustomerPostTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject json;
        JSONObject result;
        JSONObject params;

        public CustomerPostTask(JSONObject json, JSONObject params, ApiCallback callback) {
            this.callback = callback;
            this.json = json;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... params) {
            result = ApiClient.postJsonWithHeaders(params[0], this.params, this.json);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onJsonResult(result);
        }
    }

    /**
     * Behaves like postMessage, with the same message-only success rule and the same silence when
     * "message" is absent, but runs through PostMessageTask.
     */
    public static void postMessageWithBody(String url, JSONObject headers, JSONObject params, final CartCallback<String> callback) {
        PostMessageTask exe = new PostMessageTask(headers, params, new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                if (result != null) {
                    if (result.has("message")) {
                        final String info = result.optString("message");
                        callback.onSuccess(info);
                    }
                } else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        exe.execute(url);
    }

    /**
     * Argument order is the same as in CustomerPostTask: the constructor's second JSONObject goes
     * second to postJsonWithHeaders and the first goes third.
     */
    public static class PostMessageTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject json;
        JSONObject result;
        JSONObject params;

        public PostMessageTask(JSONObject json, JSONObject params, ApiCallback callback) {
            this.callback = callback;
            this.json = json;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... params) {
            result = ApiClient.postJsonWithHeaders(params[0], this.params, this.json);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onJsonResult(result);
        }
    }

    /**
     * Unlike CustomerPostTask, this task passes the constructor's first JSONObject, the headers
     * from registerDevice, second and params third.
     */
    public static class DeviceRegisterTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject json;
        JSONObject result;
        JSONObject params;

        public DeviceRegisterTask(JSONObject json, JSONObject params, ApiCallback callback) {
            this.callback = callback;
            this.json = json;
            this.params = params;
        }

        @Override
        protected Void doInBackground(String... params) {
            result = ApiClient.postJsonWithHeaders(params[0], this.json, this.params);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onJsonResult(result);
        }
    }

    /**
     * Package-visible wrapper around buildCustomerQuery, used by ProductFetchTask to add the
     * customer tags and id.
     */
    static String customerQueryParams() {

        return buildCustomerQuery();
    }

    // Adds the customer's login state and identity to a log payload
    private static void addCustomerInfo(JSONObject json) throws JSONException {
        // Reads LowCodeState.instance directly and does not check it for null, so that store must
        // exist before this runs.
        User2 currentUser = User2.getCurrentUser();
        boolean isLoggedIn = currentUser != null;
        json.put("isLoggedIn", isLoggedIn);
        final LowCodeState.Store store = LowCodeState.instance;
        json.put("customerId", store.getCustomerId());
        json.put("customerTags", store.getCustomerTags());
        // The isLoggedIn check comes first so the repeated getCurrentUser calls are not reached
        // for a guest. A null or empty access token gives false.
        json.put("hasCustomerToken", isLoggedIn && User2.getCurrentUser().accessToken != null
                && !User2.getCurrentUser().accessToken.isEmpty());
    }

    /**
     * Both values are URL-encoded as UTF-8. For example, tags "vip,new" become
     * "&customerTags=vip%2Cnew". If encoding throws for any reason, the same parameters are built
     * again from the raw values, unencoded.
     */
    private static String buildCustomerQuery() {
        try {
            final LowCodeState.Store store = LowCodeState.instance;
            return "&customerTags=" + URLEncoder.encode(store.getCustomerTags(), "UTF-8")
                    + "&customerId=" + URLEncoder.encode(store.getCustomerId(), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            final LowCodeState.Store store = LowCodeState.instance;
            return "&customerTags=" + store.getCustomerTags()
                    + "&customerId=" + store.getCustomerId();
        }
    }

    /**
     * The json field holds request headers, not a body. Without it the URL is fetched with
     * getJson; with it, getJsonWithHeaders is used. The raw result, possibly null, goes to
     * onJsonResult.
     */
    public static class JsonGetTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject json;
        JSONObject result;

        @Override
        protected Void doInBackground(String... params) {
            if (json == null) {
                result = ApiClient.getJson(params[0]);
            } else {
                result = ApiClient.getJsonWithHeaders(params[0], json);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onJsonResult(result);
        }

        public JsonGetTask(ApiCallback callback) {
            this.callback = callback;
        }

        public JsonGetTask(JSONObject json, ApiCallback callback) {
            this.callback = callback;
            this.json = json;
        }

    }


    /**
     * Fetches reviews for the product id in params[0]. The response is passed to
     * parseSingleProduct without a null check, and the parser's return value is what onProduct
     * receives.
     */
    public static class ReviewsTask extends AsyncTask<String, Integer, Void> {
        private ApiCallback callback;

        Product product;

        public ReviewsTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            JSONObject result = ApiClient.getJson(
                    AppConstants.BASE_API_URL + "/api/v1/reviews?appid=" + AppConstants.APP_ID + "&productid=" + params[0]);
            product = ListParser.parseSingleProduct(result);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onProduct(product);
        }
    }


    /**
     * eligible starts as false. A failed request or a parser exception therefore reports false
     * rather than an error.
     */
    public static class WriteReviewEligibleTask extends AsyncTask<String, Integer, Void> {
        private BooleanCallback callback;
        boolean eligible;

        public WriteReviewEligibleTask(BooleanCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                // A guest is sent with an empty customerid value, so the server sees
                // "&customerid=" with nothing after it.
                String customerId = User2.getCurrentUser() != null ? User2.getCurrentUser().id : "";
                JSONObject result = ApiClient.getJson(AppConstants.BASE_API_URL
                        + "/api/v1/write_review_eligible?appid=" + AppConstants.APP_ID + "&productid=" + params[0]
                        + "&customerid=" + customerId);
                eligible = ListParser.parseEligibility(result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onResult(eligible);
        }
    }

    /**
     * Always reports through onSuccess and never calls onError, so a false result can mean
     * ineligible or a failed request.
     */
    public static void checkWriteReviewEligible(String productId, CartCallback<Boolean> callback) {
        WriteReviewEligibleTask task = new WriteReviewEligibleTask(new BooleanCallback() {
            @Override
            public void onResult(Boolean result) {
                callback.onSuccess(result);
            }
        });

        task.execute(productId);
    }

    /**
     * Two paths, chosen by enableRetrofitNetworkCall: NetworkCallAdapter with detailed logging, or
     * the older ProductFetchTask. Either path ends in exactly one onSuccess or onError for a
     * normal outcome. paramValue is appended without encoding.
     */
    public static void fetchProductDetail(String paramName, String paramValue, CartCallback<Product> callback) {

        if(AppConfig.enableRetrofitNetworkCall){
            try {
                String pathUrl;
                // A handle lookup needs paramName to be exactly "product_handle". Any other name,
                // including one of length 0 or 1, looks up by productid. A null paramName throws,
                // and the outer catch reports "Could not fetch the product".
                if (paramName.length() > 1) {
                    if (paramName.equals("product_handle")) {
                        pathUrl = AppConstants.BASE_API_URL + "/api/v2/product?handle=" + paramValue + "&appid=" +
                                AppConstants.APP_ID + "&collectionid=" + AppConstants.collectionId;
                    } else {
                        pathUrl = AppConstants.BASE_API_URL + "/api/v2/product?productid=" + paramValue + "&appid=" +
                                AppConstants.APP_ID + "&collectionid=" + AppConstants.collectionId;
                    }
                } else {
                    pathUrl = AppConstants.BASE_API_URL + "/api/v2/product?productid=" + paramValue + "&appid=" +
                            AppConstants.APP_ID + "&collectionid=" + AppConstants.collectionId;
                }
                if (AppConfig.multiLanguageEnabled && (TranslationUtils.getLanguageCode().length() > 0)) {
                    pathUrl += "&language_code=" + TranslationUtils.getLanguageCode();
                }
                pathUrl += buildCustomerQuery();
                // This path adds deploy_env=sandbox only when the sandbox_mode_enabled flag is on.
                // ProductFetchTask instead sends getEnvironment() whenever scripts are active.
                if (AppConfig.isQualaroScriptsActive && FlagStore.isFlagEnabled("sandbox_mode_enabled")) {
                    pathUrl += "&deploy_env=sandbox";
                }
                if (AppConfig.shopifyMarketsEnabled) {
                    pathUrl = AppUtils.helpers.appendMarket(pathUrl);
                }
                // Logging is best-effort. A failure building the log record is printed and does
                // not stop the request.
                try {
                    JSONObject logData = new JSONObject();
                    logData.put("step", "api_request");
                    logData.put("url", pathUrl);
                    logData.put("paramType", paramName);
                    logData.put("paramValue", paramValue);
                    logData.put("isConnected", MyApplicationKt.Companion.isNetworkAvailable());
                    logData.put("marketCountry", AppUtils.helpers.getMarketCountry());
                    logData.put("shopifyMarketsEnabled", AppConfig.shopifyMarketsEnabled);
                    addCustomerInfo(logData);
                    DatadogLogs.Companion.logEvent(CheckoutSource.PRODUCT_DETAIL.getScreenName(), "productViewed", logData,
                            LogLevel.INFO, TrackerType.API_TRACKER);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // When the device is offline, no call is made and the caller gets "No internet
                // connection" straight away, after an error log entry.
                if (!MyApplicationKt.Companion.isNetworkAvailable()) {
                    try {
                        JSONObject logData = new JSONObject();
                        logData.put("step", "api_device_offline");
                        logData.put("paramType", paramName);
                        logData.put("paramValue", paramValue);
                        logData.put("errorMessage", "device_offline_before_api_call");
                        DatadogLogs.Companion.logEvent(CheckoutSource.PRODUCT_DETAIL.getScreenName(), "productViewed", logData,
                                LogLevel.ERROR, TrackerType.ERROR_TRACKER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    callback.onError("No internet connection");
                    return;
                }
                NetworkCallAdapter.Companion.getApiCall(pathUrl, new NetworkCallAdapter.Companion.ApiCallback() {
                    @Override
                    public void onError(@NonNull ResponseBody responseBody) {
                        // The error body is read only for the log record. The caller receives only
                        // the fixed text "Could not fetch the product".
                        try {
                            JSONObject logData = new JSONObject();
                            logData.put("step", "api_network_failure");
                            logData.put("paramType", paramName);
                            logData.put("paramValue", paramValue);
                            logData.put("errorMessage", responseBody.string());
                            DatadogLogs.Companion.logEvent(CheckoutSource.PRODUCT_DETAIL.getScreenName(), "productViewed", logData,
                                    LogLevel.ERROR, TrackerType.ERROR_TRACKER);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onError("Could not fetch the product");
                    }

                    @Override
                    public void onSuccess(@NonNull ResponseBody responseBody) {
                        try {
                            EngineeringMetrics.MetricsLogger metricsLogger = EngineeringMetrics.metricsLogger;
                            CheckoutSource screen = CheckoutSource.PRODUCT_DETAIL;
                            EventAction action = EventAction.PRODUCT_DETAIL;
                            TimingMetric parsingTime = TimingMetric.PARSING_TIME;
                            metricsLogger.startTiming(screen, action.getEventName() + parsingTime.getMetricName());
                            // The body is read exactly once, because an okhttp ResponseBody can be
                            // consumed only once. The text is then parsed as JSON.
                            JSONObject result = new JSONObject(responseBody.string());
                            String status = result.optString("status", "");
                            // A "failure" status is logged to both trackers, but parsing still
                            // goes ahead. The caller may therefore get onSuccess with whatever
                            // parseProductDetail returns for that reply, null included.
                            if (status.equals("failure")) {
                                JSONObject failureData = new JSONObject();
                                failureData.put("step", "api_failure_status");
                                failureData.put(paramName, paramValue);
                                failureData.put("screenName", screen.getScreenName());
                                if (result.has("message")) {
                                    failureData.put("errorMessage", result.getString("message"));
                                }
                                metricsLogger.logMetricEvent("", failureData, LogLevel.ERROR, TrackerType.ERROR_TRACKER, "session");
                                DatadogLogs.Companion.logEvent(screen.getScreenName(), "productViewed", failureData,
                                        LogLevel.ERROR, TrackerType.ERROR_TRACKER);
                            }
                            Product product = ProductDetailParser.parseProductDetail(result);
                            if (product != null) {
                                // Every freshly fetched product starts with a quantity of 1. A
                                // null product skips this and is passed on as null.
                                product.setQuantity(1);
                            }
                            metricsLogger.stopTiming(screen, action.getEventName() + parsingTime.getMetricName());
                            try {
                                JSONObject logData = new JSONObject();
                                logData.put("step", "api_parse_success");
                                logData.put("paramType", paramName);
                                logData.put("paramValue", paramValue);
                                logData.put("status", status);
                                logData.put("parsedProductId", product != null ? product.getProductID() : "");
                                logData.put("parsedProductName", product != null ? product.getName() : "");
                                logData.put("hasProduct", product != null);
                                DatadogLogs.Companion.logEvent(screen.getScreenName(), "productViewed", logData,
                                        LogLevel.INFO, TrackerType.API_TRACKER);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // callback.onSuccess is inside this try. An exception thrown by the
                            // caller's handler also lands in the catch below, which then calls
                            // onError as well.
                            callback.onSuccess(product);
                        } catch (Exception ex) {
                            // JSON or parser errors end here. The product detail parsing timer
                            // started above is left running, and the caller receives "Could not
                            // parse the product".
                            ex.printStackTrace();
                            try {
                                JSONObject logData = new JSONObject();
                                logData.put("step", "api_parse_exception");
                                logData.put("paramType", paramName);
                                logData.put("paramValue", paramValue);
                                logData.put("exceptionMessage", ex.getMessage());
                                logData.put("errorMessage", "product_parse_exception_callback_not_invoked");
                                DatadogLogs.Companion.logEvent(CheckoutSource.PRODUCT_DETAIL.getScreenName(), "productViewed",
                                        logData, LogLevel.ERROR, TrackerType.ERROR_TRACKER);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callback.onError("Could not parse the product");
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                callback.onError("Could not fetch the product");
            }
        } else {
            // On the legacy path a null product from ProductFetchTask is reported as an error
            // instead of being passed on.
            ProductFetchTask task = new ProductFetchTask(new DefaultCallback() {
                @Override
                public void onProduct(Product product) {
                    if (product != null) {
                        callback.onSuccess(product);
                    } else {
                        callback.onError("Could not fetch the product");
                    }
                }
            });

            // The value goes first and the name second, which matches ProductFetchTask's params[0]
            // and params[1].
            task.execute(paramValue, paramName);
        }


    }

    /**
     * onSuccess is called even when the task produced a null product. The try only covers creating
     * and starting the task.
     */
    public static void fetchReviews(String productId, CartCallback<Product> callback) {
        try {
            ReviewsTask task = new ReviewsTask(new DefaultCallback() {
                @Override
                public void onProduct(Product product) {
                    callback.onSuccess(product);
                }
            });
            task.execute(productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronous. The vendor is URL-encoded and added after the common product parameters, so it
     * comes after any market parameter; the language code follows it. If encoding fails, vendor is
     * simply left out.
     */
    public static JSONObject fetchProductsByVendor(String filterKeyword,
                                                   Integer pageIndex, String filter, String sortOrder, String cursor) {
        String url = buildProductsUrl(pageIndex, filter, sortOrder, cursor, null);
        try {
            filterKeyword = URLEncoder.encode(filterKeyword, "UTF-8");
            url += "&vendor=" + filterKeyword;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (AppConfig.multiLanguageEnabled && (TranslationUtils.getLanguageCode().length() > 0)) {
            url += "&language_code=" + TranslationUtils.getLanguageCode();
        }
        return ApiClient.getJson(url);
    }

    /**
     * Plain search is the suggestion search with suggestion set to false, so "&suggestion_call" is
     * never added.
     */
    public static JSONObject searchProducts(String filterKeyword,
                                                     Integer pageIndex,
                                                     String filter,
                                                     String sortOrder,
                                                     String cursor) {
        return searchProductsWithSuggestion(filterKeyword, pageIndex, filter, sortOrder, cursor, false);
    }

    /**
     * With the network adapter, a parse failure is printed and no callback runs, and onError does
     * nothing. The task path instead always calls onProductLoaded. product must be non-null,
     * because its id is read to build the URL.
     */
    public static void fetchShopifyProduct(Product product, ProductCallback callback) {
        if(AppConfig.enableRetrofitNetworkCall){
            String url = AppConstants.BASE_API_URL + "/api/shopifyProduct?appid=" + AppConstants.APP_ID + "&productid=" + product.getProductID();
            url = AppConfig.shopifyMarketsEnabled ? AppUtils.helpers.appendMarket(url) : url;
            NetworkCallAdapter.Companion.getApiCall(url, new NetworkCallAdapter.Companion.ApiCallback() {
                @Override
                public void onSuccess(@NonNull  ResponseBody responseBody) {
                    try {
                        JSONObject result = new JSONObject(responseBody.string());
                        // parseProduct receives the caller's product together with the new JSON.
                        // Its return value, not the argument, is what the callback gets.
                        Product productLoaded = ProductParser.parseProduct(result, product);
                        callback.onProductLoaded(productLoaded);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull ResponseBody responseBody) {

                }
            });

        } else {
            ProductLoadTask task = new ProductLoadTask(callback, product);
            task.execute();
        }
    }

    /**
     * Does something only when enableRetrofitNetworkCall is set; otherwise no request is made and
     * the callback never runs. The handle is appended unencoded.
     */
    public static void fetchShopifyProductByHandle(String productHandle, ProductCallback callback) {
        if (AppConfig.enableRetrofitNetworkCall) {
            String url = AppConstants.BASE_API_URL + "/api/shopifyProduct?appid=" + AppConstants.APP_ID +"&handle="+productHandle;
            url = AppConfig.shopifyMarketsEnabled ? AppUtils.helpers.appendMarket(url) : url;
            NetworkCallAdapter.Companion.getApiCall(url, new NetworkCallAdapter.Companion.ApiCallback() {
                @Override
                public void onSuccess(@NonNull ResponseBody responseBody) {
                    try {
                        String responseString = responseBody.string();
                        // An empty body skips parsing and the callback, but the alert dialog is
                        // still dismissed.
                        if(!responseString.isEmpty()) {
                            JSONObject result = new JSONObject(responseString);
                            // createBaseProduct builds the starting product from the same JSON,
                            // because no product exists yet for a handle lookup.
                            Product productLoaded = ProductParser.parseProduct(result, ProductParser.createBaseProduct(result));
                            callback.onProductLoaded(productLoaded);
                        }
                        AppUtils.helpers.dismissAlertDialog();

                    } catch (Exception ex) {
                        AppUtils.helpers.dismissAlertDialog();
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onError(@NonNull ResponseBody responseBody) {
                    // On failure only the loading indicator is dismissed. The callback is not
                    // called, and the alert dialog dismissed on success is left alone.
                    LoadingIndicator.dismiss();
                }
            });
        }
    }

    /**
     * Task fallback for fetchShopifyProduct. It always delivers a Product: the parsed one, or a
     * new empty Product when the request failed.
     */
    public static class ProductLoadTask extends AsyncTask<String, Integer, Void> {
        JSONObject result;
        ProductCallback callback;
        Product product;

        public ProductLoadTask(ProductCallback callback, Product product) {
            this.callback = callback;
            this.product = product;
        }

        @Override
        protected Void doInBackground(String... params) {
            // A null product makes getProductID throw. The catch leaves result null, so
            // onPostExecute hands back an empty Product.
            try {
                String url = AppConstants.BASE_API_URL + "/api/shopifyProduct?appid=" + AppConstants.APP_ID + "&productid=" + product.getProductID();
                url = AppConfig.shopifyMarketsEnabled ? AppUtils.helpers.appendMarket(url) : url;
                result = ApiClient.getJson(url);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            Product productLoaded = new Product();
            if (result != null) {
                productLoaded = ProductParser.parseProduct(result, product);
            }
            callback.onProductLoaded(productLoaded);
        }
    }

    /**
     * Synchronous. suggestion is unboxed by the if below, so a null Boolean throws. The query is
     * URL-encoded; for example, "red shoes" is sent as "&q=red+shoes" after the common product
     * parameters.
     */
    public static JSONObject searchProductsWithSuggestion(String filterKeyword, Integer pageIndex, String filter, String sortOrder, String cursor, Boolean suggestion) {
        String url = buildProductsUrl(pageIndex, filter, sortOrder, cursor, null);
        try {

            filterKeyword = URLEncoder.encode(filterKeyword, "UTF-8");
            url += "&q=" + filterKeyword;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (AppConfig.multiLanguageEnabled && (TranslationUtils.getLanguageCode().length() > 0)) {
            url += "&language_code=" + TranslationUtils.getLanguageCode();
        }
        if(suggestion){
            url += "&suggestion_call=true";
        }

        return ApiClient.getJson(url);
    }

    /**
     * Only onProductsResult reaches the caller. When no request was sent or nothing came back, the
     * task's onProductsEmpty falls on the wrapper's no-op.
     */
    public static void fetchZapietAvailability(String json, DefaultCallback callback) {
        CheckoutZapietTask zapiet = new CheckoutZapietTask(new DefaultCallback() {
            @Override
            public void onProductsResult(List<Product> hydrogenNotAvailableProductList,
                                         List<Product> hydrogenAvailableProductList) {
                callback.onProductsResult(hydrogenNotAvailableProductList, hydrogenAvailableProductList);
            }
        });
        zapiet.execute(json);
    }

    /**
     * Always reports onSuccess. A failed fetch gives an empty list, because DeliveryAreasTask
     * starts with an empty list.
     */
    public static void fetchDeliveryAreas(CartCallback<List<DeliveryArea>> callback) {
        DeliveryAreasTask task = new DeliveryAreasTask(new DefaultCallback() {
            @Override
            public void onDeliveryAreas(List<DeliveryArea> deliveryAreas) {
                callback.onSuccess(deliveryAreas);
            }
        });
        task.execute();
    }

    /**
     * Same cart availability check as CheckoutAvailabilityTask, with "&availabilty=zapiet" added.
     * It does not check "status", logs every reply, parses with parseProductsSimple, ignores
     * x-request-id and translationKey, and records no timings.
     */
    public static class CheckoutZapietTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject result;

        public CheckoutZapietTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            String url = "";
            if (AppConfig.minMaxifyEnabled) {
                url = AppConstants.BASE_API_URL + "/api/checkout/availability?appid=" + AppConstants.APP_ID + "&availabilty=zapiet&minmaxify=true";
            } else {
                url = AppConstants.BASE_API_URL + "/api/checkout/availability?appid=" + AppConstants.APP_ID + "&availabilty=zapiet";
            }
            if (AppConfig.isQualaroScriptsActive) {
                url += "&deploy_env=" + AppUtils.helpers.getEnvironment();
            }
            if (AppConfig.shopifyMarketsEnabled) {
                url = AppUtils.helpers.appendMarket(url);
            }

            // The same scan as in CheckoutAvailabilityTask decides whether to post. Without an
            // identifiable product, result stays null and the caller gets onProductsEmpty.
            try {
                JSONObject json = new JSONObject(params[0]);
                boolean sendToServer = false;
                if (json.has("products")) {
                    JSONArray products = json.getJSONArray("products");

                    for (int i = 0; i < products.length(); i++) {
                        JSONObject product = products.getJSONObject(i);
                        if (!product.optString("handle", AppConstants.EMPTY_STRING).isEmpty()) {
                            sendToServer = true;
                            break;
                        }
                        if (!product.optString("variant_id", AppConstants.EMPTY_STRING).isEmpty()) {
                            sendToServer = true;
                            break;
                        }
                        if (!product.optString("product_id", AppConstants.EMPTY_STRING).isEmpty()) {
                            sendToServer = true;
                            break;
                        }
                    }
                }
                if (sendToServer) {
                    result = ApiClient.postJson(url, json);
                }

                LoadingIndicator.dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (result != null) {

                // Every reply is logged as an API event, whatever its status.
                DatadogLogs.Companion.logEvent(CheckoutSource.CART.getScreenName(), "/api/checkout/availability?appid=", result, LogLevel.INFO, TrackerType.API_TRACKER);

                List<Product> products = new ArrayList<>();
                List<Product> gql_products = new ArrayList<Product>();

                try {

                    if (result.has("checkout_disabled")) {
                        AppConfig.checkoutDisabled = result.getBoolean("checkout_disabled");
                    }
                    ColorUtils.applyColors(result);

                    // A missing or non-array "data" throws here. The min/max section is then
                    // skipped, and empty lists are still delivered below.
                    products = ListParser.parseProductsSimple(result.getJSONArray("data"));

                    if (AppConfig.minMaxifyEnabled) {
                        // Each message and the general limits overwrite the same global AppConfig
                        // fields as the other availability task. Whichever task replies last wins.
                        if(result.has("custom_messages")){
                            if(result.getJSONObject("custom_messages").has("PROD_MAX_MSG")){
                                AppConfig.minMaxifyCombineProductMaximumAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MAX_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("PROD_MIN_MSG")){
                                AppConfig.minMaxifyCombineProductMinimumAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MIN_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("PROD_MULT_MSG")){
                                AppConfig.minMaxifyCombineProductMultipleAlertMsg = result.getJSONObject("custom_messages").getString("PROD_MULT_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("CART_AUTO_UPDATE")){
                                AppConfig.minMaxifyCartAutoUpdatelertMsg = result.getJSONObject("custom_messages").getString("CART_AUTO_UPDATE");
                            }
                            if(result.getJSONObject("custom_messages").has("NOT_VALID_MSG")){
                                AppConfig.orderNotValidMsg = result.getJSONObject("custom_messages").getString("NOT_VALID_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("INTRO_MSG")){
                                AppConfig.minMaxifyAlertTitleMsg = result.getJSONObject("custom_messages").getString("INTRO_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("MAX_SUBTOTAL_MSG")){
                                AppConfig.minMaxifyMaximumSubTotalAlertMsg = result.getJSONObject("custom_messages").getString("MAX_SUBTOTAL_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("MIN_SUBTOTAL_MSG")){
                                AppConfig.minMaxifyMinimumSubTotalAlertMsg = result.getJSONObject("custom_messages").getString("MIN_SUBTOTAL_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("MAX_WEIGHT_MSG")){
                                AppConfig.minMaxifyMaximumWeightAlertMsg = result.getJSONObject("custom_messages").getString("MAX_WEIGHT_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("MIN_WEIGHT_MSG")){
                                AppConfig.minMaxifyMinimumWeightAlertMsg = result.getJSONObject("custom_messages").getString("MIN_WEIGHT_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MAX_MSG")){
                                AppConfig.minMaxifyMaximumTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MAX_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MIN_MSG")){
                                AppConfig.minMaxifyMinimumTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MIN_MSG");
                            }
                            if(result.getJSONObject("custom_messages").has("TOTAL_ITEMS_MULT_MSG")){
                                AppConfig.minMaxifyMultipleTotalItemsAlertMsg = result.getJSONObject("custom_messages").getString("TOTAL_ITEMS_MULT_MSG");
                            }
                        }
                        if(result.has("general")) {
                            AppConfig.minMaxifyGeneralLimits = result.getJSONObject("general");
                        }
                    }


                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                callback.onProductsResult(products, gql_products);

            } else {
                // Logged to the error tracker with a null payload, because there is no reply to
                // attach.
                DatadogLogs.Companion.logEvent(CheckoutSource.CART.getScreenName(), "/api/checkout/availability?appid=", result, LogLevel.INFO, TrackerType.ERROR_TRACKER);
                callback.onProductsEmpty(null);
            }
        }
    }

    public static class DeliveryAreasTask extends AsyncTask<String, Integer, Void> {
        /**
         * Pre-filled with an empty list, so onPostExecute hands over an empty list rather than
         * null whenever the fetch or parse fails.
         */
        List<DeliveryArea> areas = new ArrayList<>();
        private DefaultCallback callback;

        public DeliveryAreasTask(DefaultCallback callback) {
            this.callback = callback;
        }

        /**
         * Calls HttpURLConnection directly instead of ApiClient and sets its own headers. It
         * returns null on any failure or on a status other than 200 or 201. CartActivity.country
         * is appended unencoded.
         */
        public static JSONObject fetchDeliveryAreasJson() {
            String pathUrl = AppConstants.BASE_API_URL + "/api/deliveryareas?v=2&appid=" + AppConstants.APP_ID + "&country" + "=" + CartActivity.country;
            JSONObject result = null;
            HttpURLConnection conReq = null;
            try {
                URL urlReq = new URL(pathUrl);
                conReq = (HttpURLConnection) urlReq.openConnection();
                conReq.setRequestMethod("GET");
                // The connection attempt is limited to 30 seconds.
                conReq.setConnectTimeout(30000);
                conReq.setReadTimeout(2000000);
                JSONObject headers = new JSONObject();
                // The Authorization value is computed from this exact URL and method, so the URL
                // must not change after this point.
                headers.put("Authorization",ColorUtils.buildAuthorizationHeader(pathUrl, "GET"));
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
                try{
                    // Each header is copied onto the connection. org.json drops a key whose value
                    // is put as null, so such headers are simply not sent. An exception part-way
                    // stops the copying, but the request still goes ahead with the headers set so
                    // far.
                    for (int i = 0; i < headers.names().length(); i++) {
                        String key = headers.names().get(i).toString();
                        String value = headers.getString(key);
                        conReq.setRequestProperty(key, value);
                    }
                }catch (Exception ex){
                    MyApplicationKt.logThrowable(ex, true);
                    ex.printStackTrace();
                }
                conReq.connect();
                int status = conReq.getResponseCode();
                // Only 200 and 201 bodies are read. Any other status returns null without a log
                // entry.
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conReq.getInputStream()));

                    StringBuffer response = new StringBuffer();
                    String lineReq = null;
                    while ((lineReq = in.readLine()) != null) {
                        response.append(lineReq);
                    }
                    in.close();
                    try {
                        // result is assigned before anything else uses it. If the body is not
                        // JSON, it stays null. If "config" is not an object, the parsed result is
                        // still returned.
                        result = new JSONObject(response.toString());
                        DatadogLogs.Companion.logEvent(CheckoutSource.CART.getScreenName(), "/api/deliveryareas?v=2&appid=", result, LogLevel.INFO, TrackerType.API_TRACKER);

                        if (result.has("config")) {
                            JSONObject config = result.getJSONObject("config");
                            if (config.has("checkout_attribute_key")) {
                                // Stored in a static field on CartActivity, where later cart code
                                // reads the checkout attribute key.
                                CartActivity.checkoutAttributeKey = config.optString("checkout_attribute_key");
                            }
                        }

                    } catch (JSONException e) {
						MyApplicationKt.logThrowable(e,false);
                        logError(result, e, pathUrl);
                    }
                }
            } catch (MalformedURLException e) {
				MyApplicationKt.logThrowable(e,false);
                logError(result, e, pathUrl);
                e.printStackTrace();
            } catch (ProtocolException e) {
				MyApplicationKt.logThrowable(e,false);
                logError(result, e, pathUrl);
                e.printStackTrace();
            } catch (IOException e) {
				MyApplicationKt.logThrowable(e,false);
                logError(result, e, pathUrl);
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                logError(result, e, pathUrl);
                e.printStackTrace();
            } catch (JSONException e) {
                logError(result, e, pathUrl);
                e.printStackTrace();
            } finally {
                // Runs on every path, success or any caught failure, so the connection is always
                // released.
                if (conReq != null) {
                    conReq.disconnect();
                }
            }
            return result;
        }

        /**
         * Sends the exception and URL to DatadogLogs.logException under the cart screen name.
         */
        private static void logError(JSONObject result, Exception e, String pathUrl) {
            DatadogLogs.Companion.logException(CheckoutSource.CART.getScreenName(), pathUrl, e);
        }

        /**
         * Keeps only areas whose "enabled" is true. Any missing name, zipcode or enabled key
         * throws and ends the loop. For [{A, enabled}, {B without zipcode}, {C, enabled}] only A
         * is returned.
         */
        public static List<DeliveryArea> parseDeliveryAreas(JSONObject json) {
            List<DeliveryArea> areas = new ArrayList<>();
            try {
                if (json.has("areas")) {
                    JSONArray areasJson = json.getJSONArray("areas");
                    for (int i = 0; i < areasJson.length(); i++) {
                        DeliveryArea area = new DeliveryArea();
                        JSONObject areaJson = areasJson.getJSONObject(i);
                        area.name = areaJson.getString("name");
                        area.zipcode = areaJson.getString("zipcode");
                        if (areaJson.getBoolean("enabled")) {
                            areas.add(area);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return areas;
        }

        @Override
        protected Void doInBackground(String... params) {
            // Runs the fetch and the parse back to back on the worker thread. A null response
            // leaves the empty default list in place.
            JSONObject areas = fetchDeliveryAreasJson();
            if (areas != null) {
                try {
                    this.areas = parseDeliveryAreas(areas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onDeliveryAreas(areas);
        }
    }

    /**
     * Synchronous. productId and pincode are appended without encoding.
     */
    public static JSONObject fetchPincodeCheck(String productId, String pincode) {
        String url = AppConstants.BASE_API_URL + "/api/v0.6/pincodecheck?productid=" + productId + "&pincode=" + pincode + "&appid=" + AppConstants.APP_ID;
        return ApiClient.getJson(url);
    }

    /**
     * Always reports onSuccess, with an empty list when the fetch or parse failed. area may be
     * null, and then no zipcode or region filter is sent.
     */
    public static void fetchDeliverySlots(String day, DeliveryArea area, CartCallback<List<String>> callback) {
        DeliverySlotsTask task = new DeliverySlotsTask(new DefaultCallback() {
            @Override
            public void onDeliverySlots(List<String> deliverySlots) {
                callback.onSuccess(deliverySlots);
            }
        }, area);
        task.execute(day);
    }

    public static class DeliverySlotsTask extends AsyncTask<String, Integer, Void> {
        List<String> slots = new ArrayList<>();
        private DefaultCallback callback;
        private DeliveryArea deliveryArea;

        public DeliverySlotsTask(DefaultCallback callback, DeliveryArea deliveryArea) {
            this.callback = callback;
            this.deliveryArea = deliveryArea;
        }

        private JSONObject fetchDeliverySlotsJson(String day) {
            // The device's default time zone ID, for example "Asia/Kolkata", is appended
            // unencoded, so its slash is sent as is. The zipcode and region come from the area
            // unchanged.
            String url = AppConstants.BASE_API_URL + "/api/deliveryslots?v=v1&appid=" + AppConstants.APP_ID + "&day=" + day + "&tz=" + TimeZone.getDefault().getID();
            if (deliveryArea != null) {
                url = url + "&zipcode=" + deliveryArea.zipcode + "&region=" + deliveryArea.name;
            }
            return ApiClient.getJson(url);
        }

        /**
         * Each element is turned into text with toString, so numeric slots arrive as strings. A
         * missing "slots" array yields an empty list.
         */
        private List<String> parseSlots(JSONObject json) {
            List<String> slotsList = new ArrayList<>();
            try {
                JSONArray array = json.getJSONArray("slots");

                for (int i = 0; i < array.length(); i++) {
                    slotsList.add(array.get(i).toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return slotsList;
        }

        @Override
        protected Void doInBackground(String... params) {
            // A call with no day argument skips the request, and the callback gets the empty
            // default list.
            if (params.length > 0) {
                String day = params[0];
                JSONObject result = fetchDeliverySlotsJson(day);
                if (result != null) {
                    this.slots = parseSlots(result);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onDeliverySlots(slots);
        }
    }

    /**
     * Synchronous. collectionid is appended unencoded after the common product parameters, then
     * the language code when multi-language is on.
     */
    public static JSONObject fetchCollectionProducts(String collectionId, Integer pageIndex, String filter,
                                                     String sortOrder, String cursor) {
        String url = buildProductsUrl(pageIndex, filter, sortOrder, cursor, null);
        url += "&collectionid=" + collectionId;
        if (AppConfig.multiLanguageEnabled && (TranslationUtils.getLanguageCode().length() > 0)) {
            url += "&language_code=" + TranslationUtils.getLanguageCode();
        }
        return ApiClient.getJson(url);
    }

    /**
     * Synchronous. The handle is URL-encoded. Non-empty deeplink parameters are Base64-encoded
     * without line breaks and sent together with the current IS_INITIAL_FILTER value.
     */
    public static JSONObject fetchProductByHandle(String handleId, Integer pageIndex, String filter,
                                                  String sortOrder, String cursor, String deeplinkParamsFromURL) {

        String url = buildProductsUrl(pageIndex, filter, sortOrder, cursor, deeplinkParamsFromURL);
        try {
            handleId = URLEncoder.encode(handleId, "UTF-8");
            url += "&handle=" + handleId;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (AppConfig.multiLanguageEnabled && (TranslationUtils.getLanguageCode().length() > 0)) {
            url += "&language_code=" + TranslationUtils.getLanguageCode();
        }
        try {
            if (deeplinkParamsFromURL != null && !deeplinkParamsFromURL.isEmpty()) {
                byte[] data = deeplinkParamsFromURL.getBytes("UTF-8");
                // Base64.NO_WRAP keeps the output on one line. Its alphabet can include '+', '/'
                // and '=', and these are appended without further URL encoding.
                String base64URLParams = Base64.encodeToString(data, Base64.NO_WRAP);
                url += "&initial=" + AppConstants.IS_INITIAL_FILTER + "&deeplink_url_params=" + base64URLParams;
                // Cleared after the first deeplinked request. Later calls in the same process send
                // initial=false until other code sets the flag again.
                AppConstants.IS_INITIAL_FILTER = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ApiClient.getJson(url);
    }

    /**
     * Alias of fetchProductsByIdsSync; both block until ApiClient.getJson returns.
     */
    public static JSONObject getProductsByIds(String collectionId) {
        return fetchProductsByIdsSync(collectionId);
    }

    public static JSONObject fetchProductsByIdsSync(String collectionId) {
        String url = buildProductsByIdUrl( collectionId);
        return ApiClient.getJson(url);
    }

    /**
     * Any non-null JSON is success, with no status check. Only a missing reply reports the generic
     * error.
     */
    public static void fetchJson(String path, CartCallback<JSONObject> callback) {
        JsonGetTask exe = new JsonGetTask(new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                if (result != null) {
                    callback.onSuccess(result);
                    return;
                } else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        exe.execute(path);
    }

    /**
     * The json argument is sent as request headers through getJsonWithHeaders, not as a body. The
     * success rule is the same as fetchJson.
     */
    public static void fetchJsonWithBody(String path, JSONObject json, CartCallback<JSONObject> callback) {
        JsonGetTask exe = new JsonGetTask(json, new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError("Error while fetching json data");
                }

            }
        });
        exe.execute(path);
    }

    /**
     * The raw List type passes through unchanged. onError is reached only if
     * ListParser.parseNotifications returns null.
     */
    public static void fetchNotifications(String timestring, CartCallback<List> callback) {
        NotificationsTask task = new NotificationsTask(timestring, new DefaultCallback() {
            @Override
            public void onNotifications(List<Notification> notifications) {
                if (notifications != null) {
                    callback.onSuccess(notifications);
                } else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        task.execute();
    }

    public static class NotificationsTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject result;
        String timeStamp;

        public NotificationsTask(String timestring, ApiCallback callback) {
            this.callback = callback;
            timeStamp = timestring;
        }

        @Override
        protected Void doInBackground(String... params) {
            // The install timestamp is appended unencoded, exactly as given to the constructor.
            result = ApiClient.getJson(
                    AppConstants.BASE_API_URL + "/api/getNotifications?appid=" + AppConstants.APP_ID + "&appInstallTimeStamp=" + timeStamp);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // When no reply arrives, no callback is made at all, so callers waiting on
            // fetchNotifications hear nothing.
            if (result != null) {
                List<Notification> notifications = ListParser.parseNotifications(result);
                callback.onNotifications(notifications);
            }
        }
    }

    /**
     * A non-null reply is passed straight to ProductParser.parseOrders, and its return value is
     * reported as success. Only a missing reply is an error.
     */
    public static void fetchOrders(String customerId, CartCallback<List<Order>> callback) {
        OrdersTask task = new OrdersTask(new DefaultCallback() {
            @Override
            public void onJsonResult(JSONObject result) {
                if (result != null) {
                    callback.onSuccess(ProductParser.parseOrders(result));
                } else {
                    callback.onError("Error while fetching json data");
                }
            }
        });
        task.execute(customerId);
    }

    private static class OrdersTask extends AsyncTask<String, Integer, Void> {
        ApiCallback callback;
        JSONObject result;

        public OrdersTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {
            // customer_id is appended unencoded, followed by the market parameter when markets are
            // enabled.
            String url = AppConstants.BASE_API_URL + "/api/v3/get_orders?appid=" + AppConstants.APP_ID + "&customer_id=" + params[0];
            url = AppConfig.shopifyMarketsEnabled ? AppUtils.helpers.appendMarket(url) : url;
            result = ApiClient.getJson(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            callback.onJsonResult(result);
        }
    }

    /**
     * Needs a signed-in user. A null user throws before any request and is caught here, so nothing
     * is sent. The customer id is hashed with hashCustomerId before it goes into the URL.
     */
    public static void fetchStoreCredits() {
        try {
            String customerId = ColorUtils.hashCustomerId(User2.getCurrentUser().id);
            fetchJson(AppConstants.BASE_API_URL + "/api/v1/get_store_credits?appid=" + AppConstants.APP_ID
                    + "&customer_id=" + customerId, new CartCallback<JSONObject>() {
                @Override
                public void onError(String error) {
                    AppUtils.Helpers helpers = AppUtils.helpers;
                    String screenName = UtilityConstants.ScreenName.REWARDS.getValue();
                    String empty = AppConstants.EMPTY_STRING;
                    // A failure is recorded as an integration metric under the rewards screen
                    // name, with a zero value, an error flag, the error text and empty strings for
                    // the other fields.
                    helpers.logIntegrationMetric(screenName, empty, 0, true, error, empty, empty, empty, empty, empty,
                            LogLevel.ERROR, TrackerType.ERROR_TRACKER);
                }

                @Override
                @SuppressLint("NewApi")
                public void onSuccess(JSONObject result) {
                    try {
                        // "current_points" is parsed as a float; for example, "125.5" stores
                        // 125.5f. A missing value becomes "" and fails to parse, so the stored
                        // points stay unchanged. The user is fetched again here, because it may
                        // have changed since the request started.
                        String points = result.optString("current_points", "");
                        User2.getCurrentUser().currentRewardPoints = Float.parseFloat(points);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Legacy product detail fetch used by fetchProductDetail. params[0] is the id or handle, and
     * params[1], when present, names which of the two it is.
     */
    public static class ProductFetchTask extends AsyncTask<String, Integer, Void> {

        JSONObject result;
        private ApiCallback callback;
        Product product;

        public ProductFetchTask(ApiCallback callback) {
            this.callback = callback;
        }

        @Override
        protected Void doInBackground(String... params) {

            try {

                String pathUrl = "";

                if (params.length > 0) {

                    // A handle lookup needs params[1] to be exactly "product_handle". With one
                    // argument, or any other name, the value is sent as productid, unencoded.
                    if (params.length > 1) {
                        pathUrl = AppConstants.BASE_API_URL + "/api/v2/product?";
                        if (params[1].equals("product_handle")) {
                            pathUrl = pathUrl + "handle=" + params[0] + "&appid=" +
                                    AppConstants.APP_ID + "&collectionid=" + AppConstants.collectionId;
                        } else {
                            pathUrl = pathUrl + "productid=" + params[0] + "&appid=" +
                                    AppConstants.APP_ID + "&collectionid=" + AppConstants.collectionId;
                        }
                    } else {
                        pathUrl = AppConstants.BASE_API_URL + "/api/v2/product?productid=" + params[0] + "&appid=" +
                                AppConstants.APP_ID + "&collectionid=" + AppConstants.collectionId;
                    }
                }

                if (AppConfig.multiLanguageEnabled && (TranslationUtils.getLanguageCode().length() > 0)) {
                    pathUrl += "&language_code=" + TranslationUtils.getLanguageCode();
                }
                // Adds the customer tags and id, encoded when possible. Unlike the adapter path,
                // scripts-active builds send getEnvironment() as deploy_env.
                pathUrl += customerQueryParams();
                if(AppConfig.isQualaroScriptsActive) {
                    pathUrl += "&deploy_env=" + AppUtils.helpers.getEnvironment();
                }
                pathUrl = AppConfig.shopifyMarketsEnabled ? AppUtils.helpers.appendMarket(pathUrl) : pathUrl;

                result = ApiClient.getJson(pathUrl);
                // The parsing timer starts only after the request returns, so it measures parsing
                // alone. It is stopped only on the non-null branch.
                EngineeringMetrics.metricsLogger.startTiming(CheckoutSource.PRODUCT_DETAIL, EventAction.PRODUCT_DETAIL.getEventName() + TimingMetric.PARSING_TIME.getMetricName());
                if (result != null) {
                    product = ProductDetailParser.parseProductDetail(result);
                    if (product != null) {
                        // Fetched products start at quantity 1. A null product from the parser is
                        // passed on as null.
                        product.setQuantity(1);
                    }
                    EngineeringMetrics.metricsLogger.stopTiming(CheckoutSource.PRODUCT_DETAIL, EventAction.PRODUCT_DETAIL.getEventName() + TimingMetric.PARSING_TIME.getMetricName());
                } else {
                    product = null;
                }
            } catch (Exception e) {
                // Any exception leaves product null, and onPostExecute reports that null to the
                // caller.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            callback.onProduct(product);
        }
    }

}
