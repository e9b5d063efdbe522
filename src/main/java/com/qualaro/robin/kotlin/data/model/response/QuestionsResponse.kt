/*
 * Maps a product's questions; each question carries its own answerCount beside its answers list,
 * which defaults to empty.
 */
package com.qualaro.robin.kotlin.data.model.response

/** A product's questions with their answers. */
data class QuestionsResponse(val status: String? = null, val questions: List<Question> = emptyList()) {
    data class Question(val id: Int, val question: String?, val customerName: String?, val answerCount: Int, val answers: List<Answer> = emptyList())
    data class Answer(val id: Int, val answer: String?, val votes: Int)
}
