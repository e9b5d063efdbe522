package api

import com.qualaro.model.Product
import org.json.JSONObject

/** Reads the backend's product page answer (/api/v2/product) into the model. */
object ProductDetailParser {

    /**
     * The product of {"product": {...}} (see [ProductParser] for its keys), with its options and
     * variants; null when the answer has no product, such as a failure.
     */
    @JvmStatic
    fun parseProductDetail(result: JSONObject): Product? =
        result.optJSONObject("product")?.let { ProductParser.readProduct(it) }
}
