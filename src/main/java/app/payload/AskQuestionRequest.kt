/*
 * Carries a customer's product question with app and product ids.
 */
package app.payload

data class AskQuestionRequest(val appId: String, val productId: String, val question: String, val customerName: String, val email: String)
