/*
 * Keeps a local rolling log of session entries and sends error and event payloads to
 * EngineeringMetrics. logSession timestamps an entry and appendLog adds it to a JSON array file
 * capped at 50 entries. sendLogs later sends each stored entry and deletes the file. getLogFile
 * gives all three the same path. The other helpers build a payload with the API name, screen name,
 * message and the current user's email and id (empty strings when null), then pass it to
 * EngineeringMetrics.log with a level and tracker type.
 */
package com.qualaro.robin.kotlin.utility

import com.qualaro.engineeringmetrics.EngineeringMetrics
import com.qualaro.model.User2
import tracking.TrackerType
import logging.LogLevel
import org.json.JSONObject

class DatadogLogs {
    companion object {
        /**
         * Adds the timestamp to the caller's own object. Any exception is printed and swallowed,
         * so a failed write loses the entry.
         */
        fun logSession(context: android.content.Context, data: org.json.JSONObject) {
            try {
                data.put("timestamp", TimeUtils.currentTimestampString())
                val log = JSONObject().put("session", data)
                println("timestamp: ${TimeUtils.currentTimestampString()}")
                appendLog(context, log)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        /**
         * Reads, changes and rewrites the whole file on each call. An empty or unparsable file
         * starts a fresh array, which drops the old entries.
         */
        fun appendLog(context: android.content.Context, log: org.json.JSONObject) {
            val file = getLogFile(context)
            var logs = org.json.JSONArray()

            if (file.exists()) {
                val existing = file.readText()
                logs = if (existing.isNotEmpty()) {
                    try {
                        org.json.JSONArray(existing)
                    } catch (e: Exception) {
                        org.json.JSONArray()
                    }
                } else {
                    org.json.JSONArray()
                }
            }

            // Add new log
            logs.put(log)

            // Keep the newest 50 logs: past 50, drop the oldest one
            if (logs.length() > 50) {
                // Only one entry is removed per call. For example, 50 stored plus 1 new gives 51,
                // and copying indices 1 to 50 leaves the newest 50.
                val newArray = org.json.JSONArray()
                for (i in 1..<logs.length()) {
                    newArray.put(logs.getJSONObject(i))
                }
                logs = newArray
            }

            file.writeText(logs.toString())
        }

        fun sendLogs(context: android.content.Context) {
            val file = getLogFile(context)
            if (!file.exists()) {
                return
            }
            val existing = file.readText()
            var logs = org.json.JSONArray()
            try {
                // Unparsable content becomes an empty array. The file is still deleted below, so
                // that content is discarded.
                logs = org.json.JSONArray(existing)
            } catch (e: Exception) {
                logs = org.json.JSONArray()
            }
            for (i in 0..<logs.length()) {
                val log = logs.getJSONObject(i)
                // Entries are sent one at a time in file order, oldest first.
                EngineeringMetrics.sendEvent(log)
            }
            android.widget.Toast.makeText(context, "Logs sent successfully", android.widget.Toast.LENGTH_SHORT).show()
            // Reached only if every send and read above finished without throwing. An exception
            // leaves the file for a later attempt.
            file.delete() // Clear the log file after sending
        }

        fun getLogFile(context: android.content.Context): java.io.File {
            return java.io.File(context.getExternalFilesDir(null), "datadog_logs.json")
        }

        /**
         * Takes the message as a string, unlike the Throwable variants. User fields are added only
         * when a current user exists.
         */
        fun logApiError(pageName: String, apiName: String, error: String) {
            EngineeringMetrics.log(
                "",
                org.json.JSONObject().apply {
                    put("name", apiName)
                    put("errorMessage", error)
                    put("screenName", pageName)
                    User2.getCurrentUser()?.let { user ->
                        put("userEmail", user.email ?: "")
                        put("userId", user.id ?: "")
                    }
                },
                LogLevel.ERROR,
                TrackerType.ERROR_TRACKER
            )
        }

        fun logApiThrowable(pageName: String, apiName: String, error: Throwable) {
            EngineeringMetrics.log(
                "",
                org.json.JSONObject().apply {
                    put("name", apiName)
                    // A Throwable with a null message leaves errorMessage out, because org.json
                    // drops a key that is put with null.
                    put("errorMessage", error.message)
                    put("screenName", pageName)
                    User2.getCurrentUser()?.let { user ->
                        put("userEmail", user.email ?: "")
                        put("userId", user.id ?: "")
                    }
                },
                LogLevel.ERROR,
                TrackerType.ERROR_TRACKER
            )
        }

        /** The other name callers use for [logApiThrowable]. */
        fun logError(pageName: String, apiName: String, error: Throwable) = logApiThrowable(pageName, apiName, error)

        /**
         * Same payload as logApiThrowable; only the tracker type passed differs.
         */
        fun logShopifyError(pageName: String, apiName: String, error: Throwable) {
            EngineeringMetrics.log(
                "",
                org.json.JSONObject().apply {
                    put("name", apiName)
                    put("errorMessage", error.message)
                    put("screenName", pageName)
                    User2.getCurrentUser()?.let { user ->
                        put("userEmail", user.email ?: "")
                        put("userId", user.id ?: "")
                    }
                },
                LogLevel.ERROR,
                TrackerType.SHOPIFY_SDK
            )
        }

        /**
         * Changes the caller's jsonObject in place and overwrites any name, screenName, userEmail
         * or userId already in it.
         */
        fun logEvent(pageName: String, apiName: String, jsonObject: org.json.JSONObject, logType: LogLevel, metricsFlag: TrackerType) {
            if (jsonObject.has("x-request-id")) {
                // getString turns a non-string value into text, so a numeric request id is stored
                // back as a string.
                jsonObject.put("x-request-id", jsonObject.getString("x-request-id"))
            }
            jsonObject.put("name", apiName)
            jsonObject.put("screenName", pageName)
            User2.getCurrentUser()?.let { user ->
                jsonObject.put("userEmail", user.email ?: "")
                jsonObject.put("userId", user.id ?: "")
            }
            EngineeringMetrics.log(
                "data",
                jsonObject,
                logType,
                metricsFlag,
                "session"
            )
        }

        /** The other name callers use for [logEvent]. */
        fun log(pageName: String, apiName: String, jsonObject: org.json.JSONObject, logType: LogLevel, metricsFlag: TrackerType) =
            logEvent(pageName, apiName, jsonObject, logType, metricsFlag)

        /**
         * Uses the key exceptionMessage instead of errorMessage, and passes "data" where the error
         * helpers pass "".
         */
        fun logException(pageName: String, apiName: String, exception: Throwable) {
            EngineeringMetrics.log(
                "data",
                org.json.JSONObject().apply {
                    put("name", apiName)
                    put("exceptionMessage", exception.message)
                    put("screenName", pageName)
                    User2.getCurrentUser()?.let { user ->
                        put("userEmail", user.email ?: "")
                        put("userId", user.id ?: "")
                    }
                },
                LogLevel.ERROR,
                TrackerType.ERROR_TRACKER
            )
        }
    }
}
