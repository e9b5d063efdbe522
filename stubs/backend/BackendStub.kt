// Stand-in for the app's backend, which can't be had here: an HTTP server on 127.0.0.1 with
// in-memory data. It serves the calls the app makes from its own data (stores.json beside it).
package stubs.backend

import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.shopify.buy3.CartServer
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.util.Base64
import java.util.Locale
import java.util.UUID
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

/**
 * Start it with [start]; [baseUrl] is where the app's base_api_url setting must point. The stores
 * are keyed by app id; each has its store data ("store", "config", "colors", "addons"), its
 * translations per language, the countries it ships to, its products, its customers with their
 * addresses and orders, its notifications and the in-app messages it holds per customer. It is
 * the stores' in-house events server too: a store whose config names a path as
 * "inHouseEventsBaseUrl" gets that path on this server, where devices register and push events
 * are tracked. Addressed by the platform's host name (through a proxy), as the app's signed calls
 * are, it is the platform: it gives app-init tokens and answers only calls signed with one of them,
 * and redirects the calls of a store of a region to that region's server (its own address).
 */
class BackendStub(private val stores: JSONObject = defaultStores()) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The secret the app's build shares with its backend (the app reads it through Keys.secretKey()). */
    private val appSecret = System.getenv("ROBIN_KEY_SECRET_KEY").orEmpty()

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}"

    /** The devices registered for push events, by device id, and the push events tracked. */
    val devices = mutableMapOf<String, JSONObject>()
    val events = mutableListOf<JSONObject>()

    /** Every request served, in order; and the app-init tokens given (forgetting one revokes it). */
    val requests = mutableListOf<HttpExchange>()
    val appInitTokens = mutableListOf<String>()
    /** The devices given a storefront token, by device hash (forgetting one revokes its token). */
    val storefrontDevices = mutableSetOf<String>()
    /** The app's log entries and metrics posted to the events API (EventsEndpoint), in arrival order. */
    val logEvents = mutableListOf<JSONObject>()

    /** The analytics events posted under /analytics/, each with the path it was posted to. */
    val analytics = mutableListOf<Pair<String, JSONObject>>()

    /** The IP lookup's table (the app's country_lookup_url): the country of each caller address. */
    val addressCountries = mutableMapOf(InetAddress.getLoopbackAddress().hostAddress to "FR")

    fun start(): BackendStub {
        route("/json") { _, exchange ->
            val address = exchange.remoteAddress.address.hostAddress
            val country = addressCountries[address] ?: return@route 404 to failure("Unknown address")
            200 to JSONObject().put("ip", address).put("country", country)
        }
        route("/api/v2/storedata") { query, _ -> storeData(query) }
        route("/api/get_translations") { query, _ -> translations(query) }
        route("/api/v3/storedata") { query, exchange -> homePage(query, exchange.requestHeaders.getFirst("X-DEVICE-HASH")) }
        route("/api/refresh/sf-token") { query, exchange -> storefrontToken(query, exchange) }
        route("/api/v1/app-id") { query, _ -> appId(query) }
        route("/api/v1/login") { _, exchange -> login(JSONObject(exchange.requestBody.reader().readText())) }
        route("/api/storefront/app-init") { _, exchange -> appInit(requestJson(exchange)) }
        route("/api/v1/leaflet/devices") { query, exchange -> leafletDevice(query, exchange) }
        route("/api/getNotifications") { query, _ -> notifications(query) }
        route("/api/v1/in-app-notifications") { query, exchange -> inAppMessages(query, exchange) }
        route("/events/api/devices/register") { _, exchange -> registerDevice(JSONObject(exchange.requestBody.reader().readText())) }
        route("/events/api/events") { _, exchange -> trackEvent(JSONObject(exchange.requestBody.reader().readText())) }
        route("/api/v1/events") { _, exchange -> 200 to JSONObject().put("status", "success").also { logEvents.add(requestJson(exchange)) } }
        route("/analytics/") { _, exchange -> 200 to JSONObject().put("status", "success").also { analytics.add(exchange.requestURI.path to requestJson(exchange)) } }
        route("/api/v1/countries") { query, _ -> countries(query) }
        route("/api/v3/get_orders") { query, _ -> orders(query) }
        route("/api/v1/qr_code") { query, exchange -> qrCode(query["email"].orEmpty(), exchange.requestHeaders.getFirst("X-APP-ID")) }
        route("/api/v1/reorder") { query, _ -> reorder(query) }
        route("/api/checkout/availability") { query, exchange -> availability(query, JSONObject(exchange.requestBody.reader().readText())) }
        route("/api/v3/products") { query, _ -> productList(query) }
        route("/api/v4/addkeywords") { query, exchange -> saveSearch(query, requestJson(exchange)) }
        route("/api/v1/fetchProducts/withID") { query, _ -> productsById(query) }
        route("/api/v2/product") { query, _ -> product(query) }
        route("/api/shopifyProduct") { query, _ -> product(query) }
        route("/api/v1/reviews") { query, _ -> product(query) }
        route("/api/v1/write_review_eligible") { query, _ -> reviewEligible(query) }
        route("/api/v1/messages") { _, exchange -> postMessage(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange)) }
        route("/api/zipcode_validator") { _, exchange -> zipcodeCheck(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange).optString("zipcode")) }
        route("/api/v0.6/pincodecheck") { query, _ -> pincodeCheck(query) }
        route("/api/deliveryareas") { query, _ -> deliveryAreas(query) }
        route("/api/deliveryslots") { query, _ -> deliverySlots(query) }
        route("/api/add_tags_to_order") { query, _ -> tagOrder(query) }
        route("/api/v1/product/reels") { query, _ -> reels(query) }
        route("/api/v1/razorpay/checkout") { query, exchange -> razorpayCheckout(query["appid"], requestJson(exchange)) }
        route("/api/shop-flo-checkoutv2") { _, exchange -> shopFloCheckout(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange)) }
        route("/api/delivery_options") { query, _ ->
            val methods = storeList(query["appid"], "deliveryMethods").objects().filter { it.getString("serviceOption") == query["service_option"] }
            200 to JSONObject().put("status", "success").put("methods", JSONArray(methods))
        }
        route("/api/custom_delivery") { query, _ ->
            val method = storeList(query["appid"], "deliveryMethods").objects().firstOrNull { it.getString("name") == query["method"] } ?: return@route 404 to failure("Unknown delivery method")
            200 to JSONObject(method.toString()).put("status", "success")
        }
        route("/api/delivery_pickup_time_slots") { query, _ -> validateSlot(query) }
        route("/api/v1/route/product") { query, exchange -> routeProtection(query["appid"], requestJson(exchange)) }
        route("/api/multipleDiscounts") { query, exchange -> stackDiscounts(query["appid"], requestJson(exchange)) }
        // The reels' video: an FLV file of video with no frames (a clip of no length), made here so playback needs no network.
        server.createContext("/media/") { exchange ->
            val flv = byteArrayOf('F'.code.toByte(), 'L'.code.toByte(), 'V'.code.toByte(), 1, 1, 0, 0, 0, 9, 0, 0, 0, 0)
            exchange.responseHeaders.add("Content-Type", "video/x-flv")
            exchange.sendResponseHeaders(200, flv.size.toLong())
            exchange.responseBody.use { it.write(flv) }
        }
        route("/api/file-upload") { _, exchange -> uploadFile(requestJson(exchange)) }
        route("/api/file-remove") { query, _ -> 200 to JSONObject().put("status", if (files.remove(query["filePath"].orEmpty().substringAfterLast('/')) != null) "success" else "failure") }
        server.createContext("/files/") { exchange ->
            val bytes = files[exchange.requestURI.path.substringAfterLast('/')]
            exchange.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
        }
        route("/api/v1/product_reviews") { query, exchange -> productReviews(query, exchange) }
        route("/api/v1/questions") { query, exchange ->
            if (exchange.requestMethod == "POST") askQuestion(requestJson(exchange)) else questions(query["appid"], query["productid"])
        }
        route("/api/v1/answers/") { _, exchange -> voteAnswer(exchange.requestHeaders.getFirst("X-APP-ID"), exchange.requestURI.path.split("/")[4].toInt(), requestJson(exchange)) }
        for (appId in stores.keys()) {
            val storeId = stores.getJSONObject(appId).getJSONObject("store").optString("SHOPIFY_STORE_ID")
            route("/$storeId/account/customer/api/") { _, exchange -> customerAccount(appId, exchange) }
            // Logging out ends the session: the customer's access token is replaced, so the old one is refused.
            route("/$storeId/auth/logout") { query, _ ->
                val customer = customers(appId).firstOrNull { it.optString("accessToken") == query["id_token_hint"] } ?: return@route 400 to failure("Unknown session")
                customer.put("accessToken", UUID.randomUUID().toString())
                200 to JSONObject().put("status", "success")
            }
        }
        route("/api/v1/rewards/points") { query, _ -> pointsAccount(query) }
        route("/api/v1/rewards/history") { query, _ -> pointsAccount(query) }
        route("/api/v1/rewards/redeem") { query, _ -> redeemReward(query) }
        route("/api/v1/rewards/earn") { query, _ -> earnPoints(query) }
        route("/api/v1/rewards/birthday") { query, _ ->
            pointsAccount(query) { it.put("birthdate", query["birthdate"]) }
        }
        route("/api/v1/store-credits") { query, _ -> storeCredits(query) }
        route("/api/v1/store-credits/retrieve") { query, exchange -> storeCredits(query, requestJson(exchange)) }
        route("/api/v1/get_store_credits") { query, _ -> storeCredits(query) }
        route("/api/v4/wishlist/addproducts") { _, exchange -> addToWishlist(requestJson(exchange)) }
        route("/api/v4/wishlist/removeproducts") { _, exchange -> removeFromWishlist(requestJson(exchange)) }
        route("/api/v1/live-videos") { query, exchange -> if (exchange.requestURI.path.endsWith("/stream")) liveStream(query) else lives(query) }
        route("/api/v1/replays") { query, exchange -> if (exchange.requestURI.path.endsWith("/video")) replay(query) else replays(query) }
        route("/api/v1/reservations") { query, exchange -> reservations(query, exchange) }
        route("/api/v1/otp/email") { _, exchange -> sendOtp(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange).optString("email"), "email") }
        route("/api/v1/otp/phone") { _, exchange -> sendOtp(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange).optString("phone"), "phoneNumber") }
        route("/api/v1/otp/verify") { _, exchange -> verifyOtp(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange)) }
        route("/api/v1/register") { _, exchange -> register(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange)) }
        route("/api/v1/social-login") { query, exchange -> socialLogin(query["appid"], requestJson(exchange)) }
        route("/api/v1/country-codes") { query, _ -> countryCodes(query) }
        route("/api/v1/rewards/current-points") { query, _ ->
            val customer = customer(query["appid"]) { it.getString("id") == query["customer_id"] } ?: return@route 404 to failure("Unknown customer")
            200 to JSONObject().put("status", "success").put("current_points", customer.optInt("rewardPoints").toString())
        }
        route("/api/v1/sessions") { query, _ ->
            customer(query["appid"]) { it.getString("id") == query["customer_id"] && byEmail(query["email"])(it) } ?: return@route 404 to failure("Unknown customer")
            sessions.add(JSONObject(query))
            200 to JSONObject().put("status", "success")
        }
        route("/api/v1/customers") { query, _ ->
            val customers = stores.optJSONObject(query["appid"].orEmpty())?.optJSONArray("customers")
            val index = customers.objects().indexOfFirst { it.getString("id") == query["customer_id"] }
            if (index < 0) return@route 404 to failure("Unknown customer")
            customers!!.remove(index)
            200 to JSONObject().put("status", "success").put("message", "Customer deleted")
        }
        route("/api/v1/admin/otp/send") { _, exchange -> sendOtp(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange).optString("email"), "email", "admins") }
        route("/api/v1/admin/otp/verify") { _, exchange -> verifyOtp(exchange.requestHeaders.getFirst("X-APP-ID"), requestJson(exchange), "admins") }
        route("/api/v1/admin/otp/qr-verify") { _, exchange ->
            val request = requestJson(exchange)
            val appId = stores.keys().asSequence().firstOrNull { stores.getJSONObject(it).getJSONObject("store").optString("SHOPIFY_STORE_ID") == request.optString("storeReference") }
            member(appId, "admins", byEmail(request.optString("email"))) ?: return@route 401 to failure("Not an admin of this store")
            200 to JSONObject().put("status", "success")
        }
        // The stores' products are on their Shopify storefronts too: the Storefront stand-in sells
        // each as its one variant, gid://shopify/ProductVariant/<productId>, at its selling price.
        for (appId in stores.keys()) {
            val store = stores.getJSONObject(appId).getJSONObject("store")
            val prices = products(mapOf("appid" to appId)).associate { "gid://shopify/ProductVariant/" + it.getString("productId") to it.getDouble("sellingPrice").toBigDecimal() }
            CartServer.publish(store.getString("SHOPIFY_DOMAIN"), store.getString("SHOPIFY_STORE_DATA_STOREFRONT_ACCESSTOKEN"), prices)
        }
        server.start()
        return this
    }

    override fun close() = server.stop(0)

    private fun route(path: String, handler: (Map<String, String>, HttpExchange) -> Pair<Int, JSONObject>) {
        server.createContext(path) { exchange ->
            requests.add(exchange)
            val query = parseQuery(exchange.requestURI.rawQuery)
            val platform = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':').endsWith("storeplatform.example")
            if (platform && store(query)?.has("region") == true) {
                exchange.responseHeaders.add("Location", baseUrl + exchange.requestURI.rawPath + "?" + exchange.requestURI.rawQuery)
                exchange.sendResponseHeaders(302, -1)
                return@createContext exchange.close()
            }
            val (status, body) = try {
                if (platform && path != "/api/storefront/app-init" && !signedWithAppInitToken(exchange.requestHeaders.getFirst("Authorization")))
                    401 to failure("Invalid token")
                else handler(query, exchange)
            } catch (e: Exception) {
                400 to failure(e.message ?: "bad request")
            }
            val bytes = body.toString().toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun store(query: Map<String, String>): JSONObject? = stores.optJSONObject(query["appid"].orEmpty())

    private fun storeData(query: Map<String, String>): Pair<Int, JSONObject> {
        val store = store(query) ?: return 200 to failure("Invalid store").put("translationKey", "invalid_store")
        // The store data comes in the asked language, which the store must have translations for.
        if (store.optJSONObject("translations")?.has(query["language_code"].orEmpty()) != true)
            return 200 to failure("Unsupported language").put("translationKey", "unsupported_language")
        val data = JSONObject()
        for (key in listOf("store", "config", "colors", "addons")) data.put(key, store.optJSONObject(key) ?: JSONObject())
        // An events server path is taken on this server.
        val config = JSONObject(data.getJSONObject("config").toString())
        config.optString("inHouseEventsBaseUrl").takeIf { it.startsWith("/") }?.let { config.put("inHouseEventsBaseUrl", baseUrl + it) }
        data.put("config", config)
        return 200 to JSONObject().put("status", "success").put("data", data)
    }

    /**
     * A page of the store's home page: its widgets ("homeWidgets"), [HOME_PAGE_SIZE] a page from
     * page 1, and whether another page follows. A store with storefront decryption on serves them
     * only to devices it has given a storefront token (401 otherwise).
     */
    private fun homePage(query: Map<String, String>, deviceHash: String?): Pair<Int, JSONObject> {
        val store = store(query) ?: return 200 to failure("Invalid store")
        if (store.getJSONObject("config").optBoolean("isStoreFrontDecryptionEnabled") && deviceHash !in storefrontDevices)
            return 401 to failure("Storefront token required")
        val widgets = store.optJSONArray("homeWidgets").objects()
        val from = ((query["page"]?.toIntOrNull() ?: 1) - 1) * HOME_PAGE_SIZE
        val data = JSONObject().put("widgets", JSONArray(widgets.drop(from).take(HOME_PAGE_SIZE)))
            .put("hasNextPage", widgets.size > from + HOME_PAGE_SIZE)
        return 200 to JSONObject().put("status", "success").put("data", data)
    }

    private fun translations(query: Map<String, String>): Pair<Int, JSONObject> {
        val store = store(query) ?: return 200 to failure("Invalid store")
        val all = store.optJSONObject("translations") ?: JSONObject()
        val texts = all.optJSONObject(query["language_code"].orEmpty()) ?: return 200 to failure("Unsupported language")
        return 200 to JSONObject().put("status", "success").put("data", texts)
    }

    /**
     * The store's storefront token, encrypted for the asking device as the app's TokenDecryptor
     * reads it: AES/CBC with the MD5 hex of secret + device hash as key, "<data hex>:<iv hex>".
     */
    private fun storefrontToken(query: Map<String, String>, exchange: HttpExchange): Pair<Int, JSONObject> {
        val store = store(query) ?: return 200 to failure("Invalid store")
        val deviceHash = exchange.requestHeaders.getFirst("X-DEVICE-HASH") ?: return 401 to failure("Unknown device")
        val token = store.getJSONObject("store").getString("SHOPIFY_STORE_DATA_STOREFRONT_ACCESSTOKEN")
        val key = BigInteger(1, MessageDigest.getInstance("MD5").digest((appSecret + deviceHash).toByteArray()))
            .toString(16).padStart(32, '0').toByteArray()
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val encrypted = cipher.doFinal(token.toByteArray()).toHex() + ":" + iv.toHex()
        storefrontDevices.add(deviceHash)
        return 200 to JSONObject().put("status", "success").put("sfToken", encrypted)
    }

    private fun appId(query: Map<String, String>): Pair<Int, JSONObject> {
        val domain = query["domain"].orEmpty()
        val appId = stores.keys().asSequence().firstOrNull {
            stores.getJSONObject(it).getJSONObject("store").optString("SHOPIFY_DOMAIN") == domain
        } ?: return 404 to failure("Unknown domain")
        return 200 to JSONObject().put("status", "success").put("appId", appId)
    }

    /**
     * Signs in a customer of a store that isn't on Shopify: {"email", "password", "appId"}, or
     * {"session_token", "appId"} with the token a login gave; answers the customer and that token.
     */
    private fun login(request: JSONObject): Pair<Int, JSONObject> {
        val customers = stores.optJSONObject(request.optString("appId"))?.optJSONArray("customers")
            ?: return 401 to failure("Invalid store")
        for (i in 0 until customers.length()) {
            val customer = customers.getJSONObject(i)
            if (customer.getString("email").equals(request.optString("email"), ignoreCase = true) &&
                customer.getString("password") == request.optString("password") ||
                request.has("session_token") && customer.optString("accessToken") == request.getString("session_token")
            ) {
                val user = JSONObject(customer.toString()).apply { remove("password") }
                return 200 to JSONObject().put("status", "success").put("data", user).put("session_token", customer.optString("accessToken"))
            }
        }
        return 401 to failure("Invalid email or password")
    }

    /** An app-init token for a store's app: a JWT (HS256, with the app's secret) valid for an hour. */
    private fun appInit(request: JSONObject): Pair<Int, JSONObject> {
        if (!stores.has(request.optString("appId"))) return 404 to failure("Invalid store")
        val claims = JSONObject().put("appId", request.getString("appId")).put("exp", Instant.now().epochSecond + 3600).put("jti", UUID.randomUUID())
        val unsigned = base64Url("""{"alg":"HS256","typ":"JWT"}""".toByteArray()) + "." + base64Url(claims.toString().toByteArray())
        val token = unsigned + "." + base64Url(hmac(appSecret, unsigned))
        appInitTokens.add(token)
        return 200 to JSONObject().put("status", "success").put("appInitData", token)
    }

    /** Whether [authorization] is "Bearer <JWT>" signed (HS256, HS384 or HS512) with one of the app-init tokens given. */
    private fun signedWithAppInitToken(authorization: String?): Boolean {
        val parts = authorization.orEmpty().removePrefix("Bearer ").split(".").takeIf { it.size == 3 } ?: return false
        val alg = runCatching { JSONObject(String(Base64.getUrlDecoder().decode(parts[0]))).getString("alg") }.getOrNull() ?: return false
        // The header's alg chooses HS256, HS384 or HS512, and only the signature is compared. The
        // exp claim that appInit sets is never read, so a token is refused only once it leaves
        // appInitTokens, not after its hour as a standard JWT check would refuse it.
        return appInitTokens.any { base64Url(hmac(it, parts[0] + "." + parts[1], "HmacSHA" + alg.removePrefix("HS"))) == parts[2] }
    }

    private fun hmac(key: String, data: String, algorithm: String = "HmacSHA256") =
        Mac.getInstance(algorithm).apply { init(SecretKeySpec(key.toByteArray(), algorithm)) }.doFinal(data.toByteArray())

    private fun base64Url(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)

    /** The leaflet (price testing) devices registered so far, by id. */
    private val leafletDevices = mutableMapOf<String, JSONObject>()

    /**
     * POST registers a device of a store (?appid=) with the settings sent, giving it an id and a
     * token; PUT to /api/v1/leaflet/devices/<id> with that token (X-LEAFLET-TOKEN) updates its
     * settings. Both answer with the device.
     */
    private fun leafletDevice(query: Map<String, String>, exchange: HttpExchange): Pair<Int, JSONObject> {
        val body = JSONObject(exchange.requestBody.reader().readText())
        if (exchange.requestMethod == "POST") {
            store(query) ?: return 400 to failure("Invalid store")
            val token = ByteArray(16).also { SecureRandom().nextBytes(it) }.toHex()
            val device = JSONObject(body.toString()).put("id", "device-${leafletDevices.size + 1}").put("token", token)
            leafletDevices[device.getString("id")] = device
            return 200 to device
        }
        val device = leafletDevices[exchange.requestURI.path.substringAfterLast('/')] ?: return 404 to failure("Unknown device")
        if (exchange.requestHeaders.getFirst("X-LEAFLET-TOKEN") != device.getString("token")) return 401 to failure("Invalid token")
        for (key in body.keys()) device.put(key, body.get(key))
        return 200 to device
    }

    /** The store's notifications sent since the app's install time (appInstallTimeStamp), newest first. */
    private fun notifications(query: Map<String, String>): Pair<Int, JSONObject> {
        val store = store(query) ?: return 200 to failure("Invalid store")
        val since = query["appInstallTimeStamp"].orEmpty().let { if (it.isEmpty()) Instant.EPOCH else Instant.parse(it) }
        val all = store.optJSONArray("notifications") ?: JSONArray()
        val sent = (0 until all.length()).map { all.getJSONObject(it) }
            .filter { !Instant.parse(it.getString("time")).isBefore(since) }
            .sortedByDescending { Instant.parse(it.getString("time")) }
        return 200 to JSONObject().put("status", "success").put("notifications", JSONArray(sent))
    }

    /** The in-app messages the store holds for the signed-in customer (X-SHOPIFY-CUSTOMER-ID). */
    private fun inAppMessages(query: Map<String, String>, exchange: HttpExchange): Pair<Int, JSONObject> {
        val store = store(query) ?: return 200 to failure("Invalid store")
        val customerId = exchange.requestHeaders.getFirst("X-SHOPIFY-CUSTOMER-ID").orEmpty()
        val messages = store.optJSONObject("inAppMessages")?.optJSONArray(customerId) ?: JSONArray()
        return 200 to JSONObject().put("status", "success").put("data", messages)
    }

    /** Registers a device's push token for a store: {"appId", "deviceId", "token"}. */
    private fun registerDevice(request: JSONObject): Pair<Int, JSONObject> {
        if (!stores.has(request.optString("appId"))) return 404 to failure("Invalid store")
        devices[request.getString("deviceId")] = request
        return 200 to JSONObject().put("status", "success").put("device_id", request.getString("deviceId"))
    }

    /** Tracks a push event of a registered device: {"eventName", "eventValue", "appId", "deviceId"}. */
    private fun trackEvent(request: JSONObject): Pair<Int, JSONObject> {
        val device = devices[request.optString("deviceId")]
        if (device?.optString("appId") != request.optString("appId")) return 404 to failure("Unknown device")
        events.add(request)
        return 200 to JSONObject().put("status", "success")
    }

    private fun customers(appId: String?): List<JSONObject> = stores.optJSONObject(appId.orEmpty())?.optJSONArray("customers").objects()

    private fun JSONArray?.objects(): List<JSONObject> = if (this == null) emptyList() else List(length()) { getJSONObject(it) }

    private fun JSONArray?.strings(): List<String> = if (this == null) emptyList() else List(length()) { getString(it) }

    /** The countries the store ships to, named in English. */
    private fun countries(query: Map<String, String>): Pair<Int, JSONObject> {
        val codes = store(query)?.optJSONArray("countries") ?: return 200 to failure("Invalid store")
        val data = JSONArray()
        for (i in 0 until codes.length()) {
            data.put(JSONObject().put("code", codes.getString(i)).put("name", Locale("", codes.getString(i)).getDisplayCountry(Locale.ENGLISH)))
        }
        return 200 to JSONObject().put("status", "success").put("data", data)
    }

    private fun orders(query: Map<String, String>): Pair<Int, JSONObject> {
        val customer = customers(query["appid"]).firstOrNull { it.getString("id") == query["customer_id"] }
            ?: return 404 to failure("Unknown customer")
        return 200 to JSONObject().put("status", "success").put("orders", customer.optJSONArray("orders") ?: JSONArray())
    }

    /** A QR code of the customer's e-mail, as a PNG in Base64, for a customer of the store. */
    private fun qrCode(email: String, appId: String?): Pair<Int, JSONObject> {
        customers(appId).firstOrNull { it.getString("email").equals(email, ignoreCase = true) } ?: return 404 to failure("Unknown customer")
        val matrix = QRCodeWriter().encode(email, BarcodeFormat.QR_CODE, 200, 200)
        val image = BufferedImage(matrix.width, matrix.height, BufferedImage.TYPE_BYTE_BINARY)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) image.setRGB(x, y, if (matrix[x, y]) 0 else 0xFFFFFF)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        return 200 to JSONObject().put("status", "success").put("qrCode", Base64.getEncoder().encodeToString(png))
    }

    /** The products of one of the store's orders, as the body of an availability check. */
    private fun reorder(query: Map<String, String>): Pair<Int, JSONObject> {
        val order = customers(query["appid"]).flatMap { it.optJSONArray("orders").objects() }
            .firstOrNull { it.getString("orderId") == query["order_id"] } ?: return 404 to failure("Unknown order")
        return 200 to JSONObject().put("status", "success").put("products", order.getJSONArray("products"))
    }

    /**
     * The products asked for ({"products": [{"product_id", "handle", "quantity"}]}) as cart lines
     * with the store's data and stock; one the store no longer has comes back with availableQty 0.
     */
    private fun availability(query: Map<String, String>, request: JSONObject): Pair<Int, JSONObject> {
        val products = store(query)?.optJSONArray("products").objects()
        val data = JSONArray()
        for (wanted in request.optJSONArray("products").objects()) {
            val id = wanted.optString("product_id")
            val line = products.firstOrNull { it.getString("productId") == id }?.let { JSONObject(it.toString()) }
                ?: JSONObject().put("productId", id).put("handle", wanted.optString("handle")).put("availableQty", 0)
            data.put(line.put("quantity", wanted.optInt("quantity", 1)))
        }
        return 200 to JSONObject().put("status", "success").put("data", data)
    }

    private fun products(query: Map<String, String>) = store(query)?.optJSONArray("products").objects()

    /**
     * A page (?page= from 1, 10 a page) of the store's products: a collection's (collectionid or its
     * handle, in the collection's order), a vendor's, those matching a search (each word of q in the
     * name, handle or vendor), or all; kept by filter ({"key": ["value", ...]}) and ordered by sort
     * (recent, pricea, priced; else as listed). With id, the collection's URL instead. A search for
     * suggestions (suggestion_call) names the matches too.
     */
    private fun productList(query: Map<String, String>): Pair<Int, JSONObject> {
        val store = store(query) ?: return 200 to failure("Invalid store")
        val collections = store.optJSONObject("collections") ?: JSONObject()
        val byId = { id: String? -> collections.keys().asSequence().firstOrNull { collections.getJSONObject(it).optString("id") == id } }
        query["id"]?.let { id -> return byId(id)?.let { 200 to success().put("url", "/collections/$it") } ?: (404 to failure("Unknown collection")) }
        val collection = (query["handle"] ?: byId(query["collectionid"]))?.let { collections.optJSONObject(it) }
        val words = query["q"]?.lowercase(Locale.ROOT)?.split(" ")?.filter { it.isNotBlank() }
        val catalogue = products(query)
        var found = when {
            collection != null -> collection.getJSONArray("products").strings().mapNotNull { id -> catalogue.firstOrNull { it.getString("productId") == id } }
            else -> catalogue.filter { product ->
                (query["vendor"] == null || product.optString("vendor") == query["vendor"]) &&
                    (words == null || words.all { word -> listOf("name", "handle", "vendor").any { product.optString(it).lowercase(Locale.ROOT).contains(word) } })
            }
        }
        query["filter"]?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }?.let { filter ->
            found = found.filter { p -> filter.keys().asSequence().all { key -> filter.getJSONArray(key).strings().contains(p.optString(key)) } }
        }
        found = when (query["sort"]) {
            "recent" -> found.sortedByDescending { it.optString("createdAt") }
            "pricea" -> found.sortedBy { it.optDouble("sellingPrice") }
            "priced" -> found.sortedByDescending { it.optDouble("sellingPrice") }
            else -> found
        }
        val page = (query["page"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val answer = success().put("products", JSONArray(found.drop((page - 1) * 10).take(10)))
            .put("title", collection?.optString("title").orEmpty()).put("categoryId", collection?.optString("id").orEmpty())
            .put("totalCount", found.size).put("hasNextPage", found.size > page * 10)
        if (query["suggestion_call"] == "true") answer.put("suggestions", JSONArray(found.map { it.getString("name") }))
        return 200 to answer
    }

    /** The saved searches: a customer's keyword ({"keyword", "email"}) to be e-mailed about, by app id. */
    val savedSearches = mutableListOf<JSONObject>()

    private fun saveSearch(query: Map<String, String>, request: JSONObject): Pair<Int, JSONObject> {
        store(query) ?: return 200 to failure("Invalid store")
        if (request.optString("keyword").isBlank() || request.optString("email").isBlank()) return 400 to failure("Keyword and email are required")
        savedSearches.add(JSONObject(request.toString()).put("appid", query["appid"]))
        return 200 to success().put("message", "We will e-mail you about new products for ${request.getString("keyword")}")
    }

    private fun success() = JSONObject().put("status", "success")

    /** The store's products of ids (comma separated), in that order, as storefront products. */
    private fun productsById(query: Map<String, String>): Pair<Int, JSONObject> {
        val products = products(query)
        val found = query["ids"].orEmpty().split(",").mapNotNull { id -> products.firstOrNull { it.getString("productId") == id.trim() } }
        return 200 to JSONObject().put("status", "success").put("shopify_products", JSONArray(found))
    }

    /** The store's reels (all on one page): each its video's URL on this server and its product's details as a JSON string. */
    private fun reels(query: Map<String, String>): Pair<Int, JSONObject> {
        val store = store(query) ?: return 404 to failure("Invalid store")
        val reels = store.optJSONArray("reels").objects().map { reel ->
            val product = products(query).first { it.getString("productId") == reel.getString("productId") }
            JSONObject().put("video_url", "$baseUrl/media/${reel.getString("video")}").put("productDetails", product.toString())
        }
        return 200 to JSONObject().put("status", "success").put("reels", JSONArray(reels)).put("cursor", "")
    }

    /** One of the store's products, by productid or handle. */
    private fun product(query: Map<String, String>): Pair<Int, JSONObject> {
        val product = products(query).firstOrNull { it.getString("productId") == query["productid"] || it.getString("handle") == query["handle"] }
            ?: return 404 to failure("Unknown product")
        return 200 to JSONObject().put("status", "success").put("product", product)
    }

    /** Whether customerid may review productid: a customer of the store who ordered it. */
    private fun reviewEligible(query: Map<String, String>): Pair<Int, JSONObject> {
        val eligible = customers(query["appid"]).any { customer ->
            customer.getString("id") == query["customerid"] && customer.optJSONArray("orders").objects()
                .any { order -> order.getJSONArray("products").objects().any { it.optString("product_id") == query["productid"] } }
        }
        return 200 to JSONObject().put("status", "success").put("eligible", eligible)
    }

    /** The files uploaded, by name; served under /files/. */
    val files = mutableMapOf<String, ByteArray>()

    private fun uploadFile(request: JSONObject): Pair<Int, JSONObject> {
        val bytes = Base64.getDecoder().decode(request.optString("image"))
        if (bytes.isEmpty()) return 422 to failure("Empty file")
        val name = UUID.randomUUID().toString() + "." + request.optString("imageType", "png").substringAfterLast('/')
        files[name] = bytes
        return 200 to JSONObject().put("status", "success").put("path", "$baseUrl/files/$name")
    }

    /** A store's list under key (reviews, questions), kept in memory with its data. */
    private fun storeList(appId: String?, key: String) = stores.optJSONObject(appId.orEmpty())?.let { list(it, key) }

    /** A product's reviews a page (5) at a time from cursor, one by review_id, a vote on one, or a review submitted. */
    private fun productReviews(query: Map<String, String>, exchange: HttpExchange): Pair<Int, JSONObject> {
        val path = exchange.requestURI.path.removePrefix("/api/v1/product_reviews")
        val request = if (exchange.requestMethod == "POST") requestJson(exchange) else JSONObject()
        val all = storeList(query["appid"] ?: request.optString("appId"), "reviews") ?: return 404 to failure("Invalid store")
        fun shown(review: JSONObject) = JSONObject(review.toString()).apply { remove("voters"); remove("productId") }
        val review = all.objects().firstOrNull { it.getString("id") == query["review_id"] }
        when (path) {
            "/detail" -> return if (review == null) 404 to failure("Unknown review") else 200 to JSONObject().put("status", "success").put("review", shown(review))
            "/vote" -> {
                review ?: return 404 to failure("Unknown review")
                val email = request.optString("email").ifBlank { return 422 to failure("Sign in to vote") }
                val voters = review.optJSONObject("voters") ?: JSONObject().also { review.put("voters", it) }
                when (request.optString("voteType")) {
                    "upvote", "swap-to-upvote" -> voters.put(email, 1)
                    "downvote", "swap-to-downvote" -> voters.put(email, -1)
                    "upvote-cancel", "downvote-cancel" -> voters.remove(email)
                    else -> return 422 to failure("Unknown vote")
                }
                val votes = voters.keys().asSequence().map { voters.getInt(it) }.toList()
                review.put("votesUp", votes.count { it > 0 }).put("votesDown", votes.count { it < 0 })
                return 200 to JSONObject().put("status", "success").put("reviews", JSONArray().put(shown(review)))
            }
            "/submit" -> {
                val rating = request.optInt("rating")
                val content = request.optString("content")
                if (rating !in 1..5 || content.isBlank()) return 422 to failure("A review needs a rating of 1 to 5 and a text")
                if (products(mapOf("appid" to request.optString("appId"))).none { it.getString("productId") == request.optString("productId") })
                    return 404 to failure("Unknown product")
                val images = request.optJSONArray("images") ?: JSONArray()
                if ((0 until images.length()).any { images.getString(it).substringAfterLast('/') !in files }) return 422 to failure("Photo not uploaded")
                val added = JSONObject().put("id", UUID.randomUUID().toString()).put("productId", request.optString("productId"))
                    .put("title", request.optString("title")).put("content", content).put("rating", rating)
                    .put("date", LocalDate.now().toString()).put("location", "").put("customerName", request.optString("customerName"))
                    .put("read_more", content.length > 150).put("votesUp", 0).put("votesDown", 0).put("images", images).put("videos", JSONArray())
                all.put(added)
                return 200 to JSONObject().put("status", "success").put("reviews", JSONArray().put(shown(added)))
            }
        }
        val ofProduct = all.objects().filter { it.optString("productId") == query["productid"] }
        val from = query["cursor"].orEmpty().toIntOrNull() ?: 0
        val next = (from + 5).takeIf { it < ofProduct.size }
        return 200 to JSONObject().put("status", "success").put("total", ofProduct.size)
            .put("reviews", JSONArray(ofProduct.drop(from).take(5).map(::shown))).put("cursor", next?.toString())
    }

    /** A product's questions with their answers and answer counts. */
    private fun questions(appId: String?, productId: String?): Pair<Int, JSONObject> {
        val all = storeList(appId, "questions") ?: return 404 to failure("Invalid store")
        val list = all.objects().filter { it.optString("productId") == productId }.map { question ->
            val answers = question.optJSONArray("answers").objects().map { JSONObject(it.toString()).apply { remove("voters") } }
            JSONObject(question.toString()).put("answers", JSONArray(answers)).put("answerCount", answers.size)
        }
        return 200 to JSONObject().put("status", "success").put("questions", JSONArray(list))
    }

    private fun askQuestion(request: JSONObject): Pair<Int, JSONObject> {
        val all = storeList(request.optString("appId"), "questions") ?: return 404 to failure("Invalid store")
        if (request.optString("question").isBlank()) return 422 to failure("Empty question")
        all.put(JSONObject().put("id", all.length() + 1).put("productId", request.optString("productId")).put("question", request.optString("question"))
            .put("customerName", request.optString("customerName")).put("answers", JSONArray()))
        return 200 to JSONObject().put("status", "success").put("message", "Question posted")
    }

    /** One vote per email on an answer: an upvote adds one, a downvote takes one, a cancel removes the vote. */
    private fun voteAnswer(appId: String?, answerId: Int, request: JSONObject): Pair<Int, JSONObject> {
        val question = storeList(appId, "questions").objects()
            .firstOrNull { q -> q.optJSONArray("answers").objects().any { it.getInt("id") == answerId } } ?: return 404 to failure("Unknown answer")
        val answer = question.getJSONArray("answers").objects().first { it.getInt("id") == answerId }
        val voters = answer.optJSONObject("voters") ?: JSONObject().also { answer.put("voters", it) }
        val email = request.optString("email").ifBlank { return 422 to failure("Sign in to vote") }
        if (request.optString("voteType").endsWith("cancel")) voters.remove(email) else voters.put(email, if (request.optString("voteType").contains("down")) -1 else 1)
        answer.put("votes", voters.keys().asSequence().sumOf { voters.getInt(it) })
        return questions(appId, question.optString("productId"))
    }

    /** The customers' messages to their stores ({"email", "message"} with the store's appId), in order. */
    val messages = mutableListOf<JSONObject>()

    private fun postMessage(appId: String?, request: JSONObject): Pair<Int, JSONObject> {
        if (!stores.has(appId.orEmpty())) return 404 to failure("Invalid store")
        if (request.optString("message").isBlank()) return 422 to failure("Empty message")
        messages.add(JSONObject(request.toString()).put("appId", appId))
        return 200 to JSONObject().put("status", "success").put("message", "Thanks, we got your message")
    }

    private fun areas(appId: String?) = stores.optJSONObject(appId.orEmpty())?.optJSONArray("deliveryAreas").objects()

    /** Whether the store delivers to a zipcode: one of its enabled delivery areas has it. */
    private fun zipcodeCheck(appId: String?, zipcode: String): Pair<Int, JSONObject> {
        val area = areas(appId).firstOrNull { it.getBoolean("enabled") && it.getString("zipcode") == zipcode }
        return 200 to JSONObject().put("status", "success").put("valid", area != null).put("area", area?.getString("name"))
    }

    /** Whether productid can be delivered to pincode: the store delivers there and has it in stock. */
    private fun pincodeCheck(query: Map<String, String>): Pair<Int, JSONObject> {
        val product = products(query).firstOrNull { it.getString("productId") == query["productid"] } ?: return 404 to failure("Unknown product")
        val area = zipcodeCheck(query["appid"], query["pincode"].orEmpty()).second
        return 200 to area.put("deliverable", area.getBoolean("valid") && product.optInt("availableQty") > 0)
    }

    /** The store's delivery areas in country (all of them without one), with its delivery config. */
    private fun deliveryAreas(query: Map<String, String>): Pair<Int, JSONObject> {
        val store = store(query) ?: return 200 to failure("Invalid store")
        val country = query["country"].orEmpty()
        val areas = areas(query["appid"]).filter { country.isEmpty() || it.optString("country") == country }
        return 200 to JSONObject().put("status", "success").put("areas", JSONArray(areas)).put("config", store.optJSONObject("deliveryConfig") ?: JSONObject())
    }

    /** The slots of day (yyyy-MM-dd)'s weekday in the enabled area of zipcode (in all of them without one). */
    private fun deliverySlots(query: Map<String, String>): Pair<Int, JSONObject> {
        val weekday = LocalDate.parse(query["day"]).dayOfWeek.name.lowercase()
        val slots = areas(query["appid"]).filter { it.getBoolean("enabled") && (query["zipcode"] == null || it.getString("zipcode") == query["zipcode"]) }
            .flatMap { it.getJSONObject("slots").optJSONArray(weekday).strings() }.distinct()
        return 200 to JSONObject().put("status", "success").put("slots", JSONArray(slots))
    }

    /** The payment checkouts started with Razorpay or ShopFlo ({"provider", "appId", "amount", ...}), in order. */
    val checkouts = mutableListOf<JSONObject>()

    /** What the payment providers answer for a checkout: unpaid, unless a test sets it. */
    var paymentStatus = "unpaid"

    /** A Razorpay checkout of the cart's lineItems for orderTotal: its page shows the amount to pay. */
    private fun razorpayCheckout(appId: String?, request: JSONObject): Pair<Int, JSONObject> {
        if (!stores.has(appId.orEmpty())) return 404 to failure("Invalid store")
        if (request.optJSONArray("lineItems").objects().isEmpty()) return 422 to failure("No line items")
        val amount = "%s %.2f".format(Locale.ROOT, request.optString("currency"), request.getDouble("orderTotal"))
        checkouts.add(JSONObject().put("provider", "razorpay").put("appId", appId).put("cartId", request.optString("cartId")).put("amount", amount))
        return 200 to JSONObject().put("status", paymentStatus).put("htmlContent", "<html><body><p>Pay $amount</p><button>Pay</button></body></html>")
    }

    /** A ShopFlo checkout of the items: each item's subTotal less its discounts, times its quantity. */
    private fun shopFloCheckout(appId: String?, request: JSONObject): Pair<Int, JSONObject> {
        if (!stores.has(appId.orEmpty())) return 404 to failure("Invalid store")
        val items = request.optJSONArray("items").objects().ifEmpty { return 422 to failure("No items") }
        val amount = items.sumOf { item ->
            val price = item.getJSONObject("linePrice")
            (price.getString("subTotal").toDouble() - price.optJSONArray("discounts").objects().sumOf { it.getString("amount").toDouble() }) * item.getInt("quantity")
        }
        checkouts.add(JSONObject().put("provider", "shopflo").put("appId", appId).put("amount", amount))
        return 200 to JSONObject().put("status", paymentStatus).put("checkoutUrl", "$baseUrl/shopflo/checkouts/${checkouts.size}")
    }

    /** Whether a slot is open on date (yyyy-MM-dd): any delivery slot that weekday, or the pickup_time among its pickup slots. */
    private fun validateSlot(query: Map<String, String>): Pair<Int, JSONObject> {
        val weekday = LocalDate.parse(query["date"]).dayOfWeek.name.lowercase()
        val delivery = query["service_option"] == "delivery"
        val slots = if (delivery) areas(query["appid"]).filter { it.getBoolean("enabled") }.flatMap { it.getJSONObject("slots").optJSONArray(weekday).strings() }.distinct()
            else store(query)?.optJSONObject("pickupSlots")?.optJSONArray(weekday).strings()
        val valid = if (delivery) slots.isNotEmpty() else query["pickup_time"] in slots
        return 200 to JSONObject().put("status", "success").put("valid", valid).put("slots", JSONArray(slots))
    }

    /** The store's Route shipping protection for a cart of subtotal: its rate of the subtotal, at least its minimum. */
    private fun routeProtection(appId: String?, request: JSONObject): Pair<Int, JSONObject> {
        val route = stores.optJSONObject(appId.orEmpty())?.optJSONObject("routeProtection") ?: return 404 to failure("No Route protection")
        val price = maxOf(route.getDouble("minimum"), route.getDouble("rate") * request.getDouble("subtotal"))
        return 200 to JSONObject().put("status", "success").put("price", "%.2f".format(Locale.ROOT, price)).put("currency", request.optString("currency"))
    }

    /**
     * Stacks the store's discount codes (each a percentage of the subtotal or an amount off) on a
     * cart; an unknown code is not applied and its error is given. The checkout URL takes the
     * applied codes.
     */
    private fun stackDiscounts(appId: String?, request: JSONObject): Pair<Int, JSONObject> {
        val known = storeList(appId, "discountCodes").objects().associateBy { it.getString("code") }
        val subtotal = request.getDouble("subtotal")
        val codes = request.optJSONArray("discountCodes").strings().distinct()
        val applied = codes.filter { it in known }
        val discount = applied.sumOf { code -> known.getValue(code).let { it.optDouble("amount", 0.0) + subtotal * it.optDouble("percentage", 0.0) / 100 } }
        val data = JSONObject().put("applied_discounts", JSONArray(applied)).put("automatic_discounts", JSONArray())
            .put("checkout_url", request.getString("checkoutUrl") + "?discount=" + applied.joinToString(","))
            .put("discount_value", discount).put("subtotal_value", subtotal).put("total_value", maxOf(0.0, subtotal - discount))
            .put("error_message", codes.firstOrNull { it !in known }?.let { "Unknown discount code $it" })
        return 200 to JSONObject().put("status", "success").put("data", data)
    }

    /**
     * Tags one of the store's orders (order_id, plain or the Base64 of its gid) as placed in the
     * app, from device_id, and by a guest when is_guest; answers its customer.
     */
    private fun tagOrder(query: Map<String, String>): Pair<Int, JSONObject> {
        val id = query["order_id"].orEmpty()
        val gid = runCatching { String(Base64.getDecoder().decode(id)) }.getOrNull()?.takeIf { "shopify/Order/" in it }
        val orderId = gid?.substringAfterLast('/') ?: id
        val customer = customers(query["appid"]).firstOrNull { it.optJSONArray("orders").objects().any { order -> order.getString("orderId") == orderId } }
            ?: return 404 to failure("Unknown order")
        val order = customer.getJSONArray("orders").objects().first { it.getString("orderId") == orderId }.put("deviceId", query["device_id"])
        val tags = list(order, "tags")
        for (tag in listOf("app-order") + if (query["is_guest"] == "true") listOf("guest") else emptyList()) {
            if (tag !in tags.strings()) tags.put(tag)
        }
        return 200 to JSONObject().put("status", "success").put("tags", tags).put("customerId", customer.getString("id"))
            .put("customerEmail", customer.optString("email")).put("customerFirstName", customer.optString("firstName")).put("customerPhone", customer.optString("phone"))
    }

    /**
     * The customer account GraphQL API of the store's customers, known by the access token their
     * login gives: customerAddressCreate, customerAddressUpdate (an address's territoryCode and zoneCode become its
     * country and province; a defaultAddress argument of true makes it the default), customerAddressDelete; any other
     * query answers the customer with addresses, default address and orders.
     */
    private fun customerAccount(appId: String, exchange: HttpExchange): Pair<Int, JSONObject> {
        val token = exchange.requestHeaders.getFirst("Authorization")
        val customer = customers(appId).firstOrNull { it.optString("accessToken") == token }
            ?: return 401 to JSONObject().put("errors", JSONArray().put(JSONObject().put("message", "Invalid access token")))
        val request = JSONObject(exchange.requestBody.reader().readText())
        val addresses = customer.getJSONArray("addresses")
        val query = request.getString("query")
        // Mutations are told apart by a plain substring search of the query text and read from
        // variables named address and addressId. The first match is answered at once, so a query
        // naming both runs only the create. Shopify's Customer Account API parses the GraphQL
        // document instead, so there the client names its own variables, and a query that merely
        // mentions a mutation does not run it.
        for (mutation in listOf("customerAddressCreate", "customerAddressUpdate").filter { it in query }) {
            val fields = request.getJSONObject("variables").getJSONObject("address")
            val address = if (mutation == "customerAddressCreate") JSONObject().put("id", UUID.randomUUID().toString()).also { addresses.put(it) }
                else addresses.objects().firstOrNull { it.getString("id") == request.getJSONObject("variables").getString("addressId") }
                ?: return 200 to JSONObject().put("data", JSONObject().put(mutation, JSONObject().put("userErrors", JSONArray().put(JSONObject().put("message", "Address does not exist")))))
            for (key in fields.keys()) address.put(key, fields.get(key))
            address.put("country", fields.optString("territoryCode")).put("province", fields.optString("zoneCode"))
            // Only this literal argument text, with a variable named defaultAddress, makes the
            // address the default. An inline true or a variable under another name is passed over,
            // which a GraphQL server would accept.
            if ("defaultAddress: \$defaultAddress" in query && request.getJSONObject("variables").optBoolean("defaultAddress")) customer.put("defaultAddressId", address.getString("id"))
            return 200 to JSONObject().put("data", JSONObject().put(mutation, JSONObject().put("customerAddress", address).put("userErrors", JSONArray())))
        }
        if ("customerAddressDelete" !in request.getString("query")) {
            // Every query that is not a mutation gets the same whole customer, with orders in
            // reverse of their stored order, whatever fields it selects. A real GraphQL server
            // answers only the selected fields.
            val data = JSONObject().put("firstName", customer.optString("firstName")).put("lastName", customer.optString("lastName"))
                .put("addresses", JSONObject().put("nodes", addresses))
                .put("defaultAddress", customer.optString("defaultAddressId").takeIf { it.isNotEmpty() }?.let { JSONObject().put("id", it) })
                .put("id", customer.getString("id")).put("emailAddress", JSONObject().put("emailAddress", customer.getString("email")))
                .put("phoneNumber", JSONObject().put("phoneNumber", customer.optString("phoneNumber")))
                .put("orders", JSONObject().put("nodes", JSONArray(customer.optJSONArray("orders").objects().reversed().map {
                    JSONObject().put("id", it.getString("orderId")).put("name", it.getString("orderNumber")).put("createdAt", it.getString("orderDate"))
                        .put("financialStatus", it.getString("orderStatus")).put("totalPrice", JSONObject().put("amount", it.getDouble("totalPrice")))
                })))
            return 200 to JSONObject().put("data", JSONObject().put("customer", data))
        }
        val id = request.getJSONObject("variables").getString("addressId")
        val index = addresses.objects().indexOfFirst { it.getString("id") == id }
        val payload = if (index < 0) {
            JSONObject().put("userErrors", JSONArray().put(JSONObject().put("field", JSONArray().put("addressId")).put("message", "Address does not exist")))
        } else {
            addresses.remove(index)
            JSONObject().put("deletedAddressId", id).put("userErrors", JSONArray())
        }
        return 200 to JSONObject().put("data", JSONObject().put("customerAddressDelete", payload))
    }
    /** The customer of the store [appId] that [match] picks; its JSON keeps the points, credits and wishlist. */
    private fun customer(appId: String?, match: (JSONObject) -> Boolean): JSONObject? {
        val customers = stores.optJSONObject(appId.orEmpty())?.optJSONArray("customers") ?: return null
        return (0 until customers.length()).map { customers.getJSONObject(it) }.firstOrNull(match)
    }

    private fun byEmail(email: String?) =
        { customer: JSONObject -> customer.getString("email").equals(email, ignoreCase = true) }

    private fun pointsCustomer(query: Map<String, String>) = customer(query["appid"], byEmail(query["email"]))

    private fun list(customer: JSONObject, key: String) =
        customer.optJSONArray(key) ?: JSONArray().also { customer.put(key, it) }

    /** The store's reward rules: "earn" (rule type to points given) or "redeem" (rule id to {"title", "points"}). */
    private fun rewardRules(query: Map<String, String>, kind: String) =
        stores.getJSONObject(query["appid"].orEmpty()).getJSONObject("rewards").getJSONObject(kind)

    /** The customer's points, birthdate and points history, with the store's earning rules, after [update]. */
    private fun pointsAccount(query: Map<String, String>, update: (JSONObject) -> Unit = {}): Pair<Int, JSONObject> {
        val customer = pointsCustomer(query) ?: return 404 to failure("Unknown customer")
        update(customer)
        return 200 to JSONObject().put("status", "success").put("points", customer.optInt("rewardPoints"))
            .put("birthdate", customer.opt("birthdate")).put("history", list(customer, "pointsHistory"))
            .put("rules", rewardRules(query, "earn"))
    }

    /** Spends the points of the reward rule_id on a discount code. */
    private fun redeemReward(query: Map<String, String>): Pair<Int, JSONObject> {
        val reward = rewardRules(query, "redeem").optJSONObject(query["rule_id"].orEmpty())
            ?: return 404 to failure("Unknown rule")
        val code = "RW" + UUID.randomUUID().toString().take(8).uppercase()
        return changePoints(query, reward.getString("title"), -reward.getInt("points"), code)
    }

    /** Gives the points of the earning rule rule_type. */
    private fun earnPoints(query: Map<String, String>): Pair<Int, JSONObject> {
        val ruleType = query["rule_type"].orEmpty()
        val points = rewardRules(query, "earn").optInt(ruleType).takeIf { it > 0 }
            ?: return 404 to failure("Unknown rule")
        return changePoints(query, ruleType, points, null)
    }

    /** Adds [points] (spent when negative) to the customer's balance and history; never below zero. */
    private fun changePoints(query: Map<String, String>, title: String, points: Int, code: String?): Pair<Int, JSONObject> {
        val customer = pointsCustomer(query) ?: return 404 to failure("Unknown customer")
        val balance = customer.optInt("rewardPoints") + points
        if (balance < 0) return 422 to failure("Not enough points")
        customer.put("rewardPoints", balance)
        list(customer, "pointsHistory").put(JSONObject().put("title", title).put("points", points).put("code", code))
        return 200 to JSONObject().put("status", "success").put("points", balance).put("code", code)
    }

    /**
     * The store credits of customer_id (the id, or its SHA-256 hex; with the request's email, if
     * sent): each one given or spent, and the total (also as current_points).
     */
    private fun storeCredits(query: Map<String, String>, request: JSONObject? = null): Pair<Int, JSONObject> {
        val customer = customer(query["appid"]) {
            val id = it.getString("id")
            query["customer_id"] in listOf(id, MessageDigest.getInstance("SHA-256").digest(id.toByteArray()).toHex()) &&
                (request == null || byEmail(request.optString("email"))(it))
        } ?: return 404 to failure("Unknown customer")
        val history = list(customer, "storeCredits")
        val entries = (0 until history.length())
            .map { JSONObject(history.getJSONObject(it).toString()).put("customerId", customer.getString("id")) }
        val total = entries.sumOf { it.optInt("credits") }
        return 200 to JSONObject().put("status", "success").put("credits", total).put("current_points", total)
            .put("data", JSONArray(entries))
    }

    /** Adds the request's products ({"productId", "variantId"}) not yet in the customer's wishlist; answers it. */
    private fun addToWishlist(request: JSONObject): Pair<Int, JSONObject> {
        val customer = customer(request.optString("appid"), byEmail(request.optString("email")))
            ?: return 404 to failure("Unknown customer")
        val wishlist = list(customer, "wishlist")
        val products = request.optJSONArray("products") ?: JSONArray()
        for (i in 0 until products.length()) {
            val product = products.getJSONObject(i)
            val key = { item: JSONObject -> item.optString("productId") to item.optString("variantId") }
            val held = (0 until wishlist.length()).any { key(wishlist.getJSONObject(it)) == key(product) }
            if (!held) wishlist.put(product)
        }
        return 200 to JSONObject().put("status", "success").put("data", wishlist)
    }

    /** Removes the request's products ({"productId", "variantId"}) from the customer's wishlist; answers it. */
    private fun removeFromWishlist(request: JSONObject): Pair<Int, JSONObject> {
        val customer = customer(request.optString("appid"), byEmail(request.optString("email")))
            ?: return 404 to failure("Unknown customer")
        val removed = request.optJSONArray("products").objects().map { it.optString("productId") to it.optString("variantId") }
        customer.put("wishlist", JSONArray(list(customer, "wishlist").objects().filter { (it.optString("productId") to it.optString("variantId")) !in removed }))
        return 200 to success().put("data", customer.getJSONArray("wishlist"))
    }

    /** The store's live selling ("liveSelling"): whether it takes reservations, its lives with their products, and replays of them. */
    private fun liveSelling(appId: String?): JSONObject? = stores.optJSONObject(appId.orEmpty())?.optJSONObject("liveSelling")

    private fun lives(selling: JSONObject) = selling.optJSONArray("lives").objects()

    /** A live's campaign; a store taking reservations names it so, as the app tells reserved cart items by it. */
    private fun campaignId(selling: JSONObject, live: JSONObject) =
        (if (selling.optBoolean("reservationEnable")) "blynk_mobile_reservation_live_video_" else "blynk_mobile_live_video_") + live.getString("id")

    private fun lives(query: Map<String, String>): Pair<Int, JSONObject> {
        val selling = liveSelling(query["appid"]) ?: return 404 to failure("Invalid store")
        val lives = lives(selling).map { JSONObject().put("id", it.getString("id")).put("title", it.getString("title")).put("campaignId", campaignId(selling, it)) }
        return 200 to success().put("data", JSONObject().put("reservationEnable", selling.optBoolean("reservationEnable")).put("liveVideos", JSONArray(lives)))
    }

    /** The stream of live_id: its video on this server, its campaign and its products. */
    private fun liveStream(query: Map<String, String>): Pair<Int, JSONObject> {
        val selling = liveSelling(query["appid"]) ?: return 404 to failure("Invalid store")
        val live = lives(selling).firstOrNull { it.getString("id") == query["live_id"] } ?: return 404 to failure("Unknown live")
        return 200 to success().put("data", JSONObject().put("id", live.getString("id")).put("title", live.getString("title"))
            .put("streamUrl", "$baseUrl/media/${live.getString("video")}").put("campaignId", campaignId(selling, live))
            .put("products", live.getJSONArray("products")))
    }

    /** A category's replays (every one without a category) newest first: limit of those started before start_time, other than video_id. */
    private fun replays(query: Map<String, String>): Pair<Int, JSONObject> {
        val selling = liveSelling(query["appid"]) ?: return 404 to failure("Invalid store")
        val page = selling.optJSONArray("replays").objects()
            .filter { query["category"].isNullOrEmpty() || it.getString("category") == query["category"] }
            .filter { query["start_time"].isNullOrEmpty() || it.getString("startTime") < query.getValue("start_time") }
            .filter { it.getString("id") != query["video_id"] }
            .sortedByDescending { it.getString("startTime") }
            .take(query["limit"]?.toIntOrNull() ?: 20)
        return 200 to success().put("data", JSONArray(page.map { JSONObject(it.toString()).apply { remove("liveId") } }))
    }

    /** Replay id: its live's video and products, under the replay's own campaign. */
    private fun replay(query: Map<String, String>): Pair<Int, JSONObject> {
        val selling = liveSelling(query["appid"]) ?: return 404 to failure("Invalid store")
        val replay = selling.optJSONArray("replays").objects().firstOrNull { it.getString("id") == query["id"] } ?: return 404 to failure("Unknown replay")
        val live = lives(selling).first { it.getString("id") == replay.getString("liveId") }
        return 200 to success().put("id", replay.getString("id")).put("title", replay.getString("title"))
            .put("videoUrl", "$baseUrl/media/${live.getString("video")}").put("campaignId", "blynk_mobile_rewynd_video_" + replay.getString("id"))
            .put("reservationEnable", selling.optBoolean("reservationEnable")).put("products", live.getJSONArray("products"))
    }

    /** The reservations made in lives: claimed, then checked out (a removed one is dropped). */
    val reservations = mutableListOf<JSONObject>()

    private fun claimedReservations(appId: String?, email: String?) =
        reservations.filter { it.getString("appId") == appId && it.getString("email").equals(email, ignoreCase = true) && it.getString("state") == "claimed" }

    /** Claims (POST /claim), checks out (POST /checkout), removes (DELETE /id) reservations, or lists a viewer's claimed ones. */
    private fun reservations(query: Map<String, String>, exchange: HttpExchange): Pair<Int, JSONObject> {
        val path = exchange.requestURI.path.removePrefix("/api/v1/reservations")
        if (exchange.requestMethod == "DELETE") {
            val held = reservations.firstOrNull { "/" + it.getString("id") == path && it.getString("state") == "claimed" } ?: return 404 to failure("Unknown reservation")
            reservations.remove(held)
            return 200 to success().put("message", "Reservation removed")
        }
        return when (path) {
            "/claim" -> claimReservation(requestJson(exchange))
            "/checkout" -> checkoutReservations(requestJson(exchange))
            else -> 200 to success().put("data", JSONArray(claimedReservations(query["appid"], query["email"])))
        }
    }

    /** Holds quantity of a variant of the campaign's live for the viewer, while its stock not yet reserved covers it (or it sells on when out). */
    private fun claimReservation(request: JSONObject): Pair<Int, JSONObject> {
        val selling = liveSelling(request.optString("appId")) ?: return 404 to failure("Invalid store")
        val live = lives(selling).firstOrNull { campaignId(selling, it) == request.optString("campaignId") } ?: return 404 to failure("Unknown live")
        val product = live.getJSONArray("products").objects().firstOrNull { it.get("id").toString() == request.optString("productId") }
        val variant = product?.getJSONArray("variants").objects().firstOrNull { it.getString("id") == request.optString("variantId") }
            ?: return 404 to failure("Unknown variant")
        val quantity = request.optInt("quantity")
        val reserved = reservations.filter { it.getString("variantId") == variant.getString("id") }.sumOf { it.getInt("quantity") }
        val limited = variant.optString("inventoryPolicy") != "continue"
        if (quantity < 1 || limited && reserved + quantity > variant.optInt("inventoryQuantity")) return 422 to failure("Sold out")
        val id = UUID.randomUUID().toString()
        reservations.add(JSONObject().put("id", id).put("appId", request.getString("appId")).put("email", request.getString("email"))
            .put("productId", request.getString("productId")).put("variantId", variant.getString("id"))
            .put("title", product!!.getString("title") + " - " + variant.getString("title")).put("quantity", quantity)
            .put("price", variant.getString("price").toDouble()).put("state", "claimed"))
        return 200 to success().put("message", "Reserved").put("reservationId", id)
    }

    /** Checks out every reservation the viewer holds: a checkout of their total. */
    private fun checkoutReservations(request: JSONObject): Pair<Int, JSONObject> {
        val held = claimedReservations(request.optString("appId"), request.optString("email")).ifEmpty { return 422 to failure("No reservations") }
        held.forEach { it.put("state", "checkedOut") }
        return 200 to success().put("checkoutUrl", "$baseUrl/checkouts/${UUID.randomUUID()}")
            .put("totalPrice", held.sumOf { it.getDouble("price") * it.getInt("quantity") })
    }

    /** The OTPs issued and not yet used, by store, list and e-mail or phone number; the sessions synced. */
    val otps = mutableMapOf<String, String>()
    val sessions = mutableListOf<JSONObject>()

    /** Issues an OTP for the customer (or admin) of the store whose [field] is [to]; it is kept, not sent. */
    private fun sendOtp(appId: String?, to: String, field: String, list: String = "customers"): Pair<Int, JSONObject> {
        member(appId, list) { it.optString(field).equals(to, ignoreCase = true) } ?: return 404 to failure("Unknown customer")
        otps["$appId/$list/${to.lowercase()}"] = (100000 + SecureRandom().nextInt(900000)).toString()
        return 200 to JSONObject().put("status", "success")
    }

    /** Checks {"email" (the e-mail or phone the OTP went to), "otp"}; a right one is used up and signs in. */
    private fun verifyOtp(appId: String?, request: JSONObject, list: String = "customers"): Pair<Int, JSONObject> {
        val to = request.optString("email")
        val key = "$appId/$list/${to.lowercase()}"
        if (otps[key] == null || otps[key] != request.optString("otp")) return 401 to failure("Invalid OTP")
        otps.remove(key)
        val customer = member(appId, list) { it.optString("email").equals(to, true) || it.optString("phoneNumber") == to }
            ?: return 404 to failure("Unknown customer")
        return session(customer)
    }

    /** The member of the store's [list] ("customers" or "admins") that [match] picks. */
    private fun member(appId: String?, list: String, match: (JSONObject) -> Boolean) =
        stores.optJSONObject(appId.orEmpty())?.optJSONArray(list).objects().firstOrNull(match)

    private fun session(customer: JSONObject) =
        200 to JSONObject().put("status", "success").put("data", JSONObject(customer.toString()).apply { remove("password") })

    /** Adds a customer with a new id and access token and the store's signup points; an e-mail already held is refused. */
    private fun register(appId: String?, request: JSONObject): Pair<Int, JSONObject> {
        val customers = stores.optJSONObject(appId.orEmpty())?.optJSONArray("customers") ?: return 404 to failure("Invalid store")
        if (customer(appId, byEmail(request.optString("email"))) != null) return 409 to failure("E-mail already registered")
        return session(addCustomer(appId!!, customers, request))
    }

    private fun addCustomer(appId: String, customers: JSONArray, fields: JSONObject): JSONObject {
        val id = (customers.objects().maxOfOrNull { it.getString("id").toInt() } ?: 500) + 1
        val customer = JSONObject(fields.toString()).put("id", id.toString()).put("accessToken", UUID.randomUUID().toString())
            .put("addresses", JSONArray()).put("orders", JSONArray())
            .put("rewardPoints", stores.getJSONObject(appId).optJSONObject("rewards")?.optJSONObject("earn")?.optInt("signup") ?: 0)
        customers.put(customer)
        return customer
    }

    /** Signs in the customer a social provider's sign-in names, registering a new one. */
    private fun socialLogin(appId: String?, request: JSONObject): Pair<Int, JSONObject> {
        val customers = stores.optJSONObject(appId.orEmpty())?.optJSONArray("customers") ?: return 404 to failure("Invalid store")
        if (request.optString("provider") !in listOf("google", "facebook") || request.optString("token").isEmpty()) return 401 to failure("Invalid sign-in")
        return session(customer(appId, byEmail(request.optString("email")))
            ?: addCustomer(appId!!, customers, JSONObject().put("email", request.getString("email")).put("name", request.optString("name"))))
    }

    /** The store's countries with their phone dialling codes. */
    private fun countryCodes(query: Map<String, String>): Pair<Int, JSONObject> {
        val codes = store(query)?.optJSONArray("countries") ?: return 404 to failure("Invalid store")
        val data = JSONArray()
        for (code in List(codes.length()) { codes.getString(it) }) {
            data.put(JSONObject().put("code", code).put("name", Locale("", code).getDisplayCountry(Locale.ENGLISH))
                .put("dialCode", "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(code)))
        }
        return 200 to JSONObject().put("status", "success").put("data", data)
    }

    private fun requestJson(exchange: HttpExchange) = JSONObject(exchange.requestBody.reader().readText())

    private fun failure(message: String) = JSONObject().put("status", "failure").put("message", message)

    private fun ByteArray.toHex() = joinToString("") { "%02x".format(it) }

    private fun parseQuery(raw: String?): Map<String, String> =
        raw.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            val parts = it.split("=", limit = 2)
            URLDecoder.decode(parts[0], "UTF-8") to URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
        }

    companion object {
        const val HOME_PAGE_SIZE = 5

        fun defaultStores(): JSONObject =
            JSONObject(BackendStub::class.java.getResourceAsStream("stores.json")!!.reader().readText())
    }
}
