/*
 * Builds the sort choices from the "sort" section of AppConfig.addonConfigJson, translating each
 * title through TranslationUtils. When that key is missing it returns four built-in defaults.
 * createSortOption fills every SortOption, both from config and for the defaults.
 */
package com.qualaro.robin.kotlin.utility

import com.qualaro.model.AppConfig
import com.qualaro.model.SortOption
import com.qualaro.utils.TranslationUtils
import org.json.JSONArray
import org.json.JSONException

class SortOptionsProvider {
    fun loadSortOptions(categoryID: String?, handle: String?): ArrayList<SortOption> {
        val tempList = ArrayList<SortOption>()
        try {
            // Defaults are used only when the key is absent. A malformed section gives an empty or
            // partial list instead.
            if (!(AppConfig.addonConfigJson.has("sort"))) {
                return defaultSortOptions()
            }
            var jsonArray: JSONArray
            try {
                // The qvalues list is used only when both categoryID and handle are null. For
                // example, a null categoryID with handle "shoes" still uses values.
                jsonArray = if ((categoryID == null) && (handle == null) && (AppConfig.addonConfigJson.getJSONObject("sort").has("qvalues"))) {
                    AppConfig.addonConfigJson.getJSONObject("sort").getJSONArray("qvalues")
                } else {
                    AppConfig.addonConfigJson.getJSONObject("sort").getJSONArray("values")
                }
            } catch (_: JSONException) { // Capture Json Parsing Exception
                // If qvalues exists but isn't an array, this falls back to values. If values is
                // missing too, the outer catch returns whatever was collected, which here is
                // nothing.
                jsonArray = AppConfig.addonConfigJson.getJSONObject("sort").getJSONArray("values")
            }
            for (i in 0..<jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                if (jsonObject != null) {
                    // A missing alias throws into the outer catch, so options added before that
                    // entry are kept and later ones are lost.
                    val alias = jsonObject.getString("alias")
                    val title = TranslationUtils.fetchTranslation(
                        jsonObject.optString("translate_key"),
                        jsonObject.optString("title")
                    )
                    tempList.add(createSortOption(alias, title))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return tempList
    }

    fun defaultSortOptions(): ArrayList<SortOption> {
        val list = ArrayList<SortOption>()
        list.add(createSortOption("recent", "What's New"))
        list.add(createSortOption("pricea", "Price - Low to High"))
        list.add(createSortOption("priced", "Price - High to Low"))
        list.add(createSortOption("relevance", "Relevance"))
        return list
    }

    fun createSortOption(alias: String, title: String): SortOption {
        val item = SortOption()
        item.setAlias(alias)
        item.setTitle(title)
        return item
    }
}
