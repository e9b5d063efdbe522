package com.qualaro.robin.kotlin.data.model.response

/** The customer's points and the points each earning rule type (such as "review") gives. */
data class GrowaveEarnResponse(
    val status: String? = null,
    val points: Int = 0,
    val rules: Map<String, Int> = emptyMap(),
)
