/*
 * Checks product reviews and questions end to end: view models over real Retrofit clients call the
 * test backend, while the review list fragment and review detail activity are rendered under
 * Robolectric. upload PNG-encodes a one-colour bitmap, sends it as Base64 and returns the stored
 * path, which submit attaches to a review. The call helper turns ok/error callbacks into a Result.
 * The screen test submits three reviews, hosts ReviewFragmentKt in a bare activity, waits for rows
 * and loaded photos, saves a rendered screenshot, then pages in a fourth review and checks that
 * one customer's vote counts once. Other tests cover points redemption, a refused rating, the
 * detail screen's view-more link and questions with answer votes.
 */
package app.review

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClientFactory
import app.payload.AppImageRequest
import app.payload.AskQuestionRequest
import app.payload.ProductReviewBody
import app.payload.VoteAnswerRequest
import app.repository.FileUploadRepository
import app.repository.ProductDetailRepository
import app.repository.ProductReviewRepository
import app.viewmodel.QnaViewModel
import app.viewmodel.ReviewViewModel
import com.qualaro.model.AppConstants
import com.qualaro.robin.R
import com.qualaro.robin.kotlin.data.network.FileUploadApi
import com.qualaro.robin.kotlin.data.network.ProductDetailApi
import com.qualaro.robin.kotlin.ui.reviewdetail.activity.ReviewDetailActivity
import com.qualaro.robin.kotlin.ui.reviewlist.fragment.ReviewFragmentKt
import com.qualaro.robin.kotlin.ui.splash.activity.BackendTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest
import com.qualaro.robin.kotlin.ui.splash.activity.SplashRoutingTest.Companion.idleUntil
import com.qualaro.robin.kotlin.ui.splash.activity.call
import com.qualaro.robin.kotlin.ui.splash.activity.startApp
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.HttpException
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

/** A product's reviews with photos, writing one, and its questions, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
class ReviewsAndQuestionsTest : BackendTest() {
    /**
     * The one customer email used for every review, vote and redemption.
     */
    private val ada = "ada@example.com"
    private val app get() = RuntimeEnvironment.getApplication()
    private val detailApi get() = ApiClientFactory.retrofit.create(ProductDetailApi::class.java)
    /**
     * A getter, so every use builds a new view model over a new API instance.
     */
    private val reviews get() = ReviewViewModel(ProductReviewRepository.create(app, detailApi))

    @Before
    fun online() {
        startApp("robin-demo")
    }

    /** Uploads a photo of one colour through FileUploadRepository; gives its path. */
    private fun upload(color: Int): String {
        // A 40 × 40 bitmap filled with one colour and PNG-encoded; PNG is lossless, so the quality
        // argument of 100 has no effect.
        val bytes = ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // NO_WRAP keeps the Base64 text on a single line, without line breaks.
        val request = AppImageRequest().apply { image = Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP); imageType = "png" }
        val files = FileUploadRepository.create(app, ApiClientFactory.retrofit.create(FileUploadApi::class.java))
        // The upload's response body is read as JSON, and its path field is what submit later
        // attaches to a review.
        return JSONObject(call { ok, error -> files.uploadFile(request).subscribe(error, ok) }.getOrThrow().string()).getString("path")
    }

    /**
     * Only the product, name, rating and photos vary; the title and text are fixed.
     */
    private fun submit(productId: String, name: String, rating: Int, photos: List<String> = emptyList()) = call { ok, error ->
        reviews.submitReview(ProductReviewBody(AppConstants.APP_ID, productId, name, ada, rating, "Title", "Fits well and feels good.", photos), ok, error)
    }

    @Test
    fun redeemPointsAndARefusedSubmit() {
        // Each answer's points is a running total, so the difference between two redemptions in a
        // row, 50, is what one review redemption adds.
        val points = List(2) { call { ok, error -> reviews.redeemPoints(ada, "review", ok, error) }.getOrThrow().points }
        assertEquals(50, points[1] - points[0])
        // A rating of 0 is refused with HTTP 422; the exception is cast to HttpException to read
        // the status code.
        assertEquals(422, (submit("103", "Ada Lovelace", 0).exceptionOrNull() as HttpException).code())
    }

    @Test @Config(qualifiers = "w360dp-h900dp")
    fun reviewScreenShowsStarsAndPhotosTakesAFourthAndCountsAVoteOnce() {
        // Only the first review carries photos, one red and one blue.
        submit("101", "Ada Lovelace", 5, listOf(upload(Color.RED), upload(Color.BLUE)))
        submit("101", "Grace Hopper", 4)
        submit("101", "Alan Turing", 3)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = ReviewFragmentKt().apply { arguments = Bundle().apply { putString("productId", "101"); putString("email", ada) } }
        // commitNow attaches the fragment synchronously, so its view exists when the next line
        // looks for it.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = activity.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as RecyclerView
        // Waits until the row at that position has a view holder and then returns the row's view;
        // a row that is never laid out would make the wait run out.
        val row = { position: Int -> idleUntil { list.findViewHolderForAdapterPosition(position) != null }; list.findViewHolderForAdapterPosition(position)!!.itemView }
        idleUntil { fragment.adapter.itemCount == 3 }
        val photos = row(0).findViewById<RecyclerView>(R.id.media_recycler_view)
        // Waits until both photo views hold a loaded image, that is, until their drawable is no
        // longer a ColorDrawable.
        idleUntil { photos.childCount == 2 && (0..1).all { photos.getChildAt(it).findViewById<ImageView>(R.id.iv_review_file).drawable !is ColorDrawable } }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The ratings come back in submission order: 5, 4, 3.
        assertEquals(listOf(5f, 4f, 3f), fragment.adapter.reviews.map { it.rating })
        // The second photo's right edge lies within the row's width, so both photos sit side by
        // side.
        assertTrue("the second photo is beside the first", photos.getChildAt(1).right <= photos.width)
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // the photos' cross-fade starts on the first draw
        view.draw(Canvas(bitmap))
        File("target/reviews/reviews.png").apply { parentFile?.mkdirs() }.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        submit("101", "Edsger Dijkstra", 4, listOf(upload(Color.GREEN)))
        // Loads the next page; the fourth review appears at the end of the adapter's list with its
        // single photo.
        fragment.fetchNextPage(true)
        assertEquals(listOf("Edsger Dijkstra", 1), fragment.adapter.reviews.last().let { listOf(it.customerName, it.images!!.size) })
        // Two clicks by the same customer on the first row's up-vote raise votesUp by only one.
        repeat(2) { row(0).findViewById<View>(R.id.up_vote_button).performClick() }
        assertEquals(1, fragment.adapter.reviews[0].votesUp)
    }

    @Test
    fun reviewDetailShowsTheReviewWhoseViewMoreOpensIt() {
        // single() requires the new product to have exactly this one review after the submit.
        val review = submit("104", "Ada Lovelace", 5).getOrThrow().reviews.single()
        val intent = Intent(app, ReviewDetailActivity::class.java).putExtra("productId", "104").putExtra("reviewId", review.id)
        val detail = Robolectric.buildActivity(ReviewDetailActivity::class.java, intent).setup().get()
        val holder = (detail.findViewById<FrameLayout>(android.R.id.content).getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0) as ReviewListAdapter.ReviewViewHolder
        assertEquals(review.content, holder.contentView.text.toString())
        holder.viewMoreView.performClick()
        // View more starts an activity whose intent carries the same reviewId the detail screen
        // was opened with.
        assertEquals(review.id, shadowOf(app).nextStartedActivity.getStringExtra("reviewId"))
    }

    @Test
    fun questionsAskVoteAndRedeem() {
        val qna = QnaViewModel(ProductDetailRepository.create(app, detailApi))
        call { ok, error -> qna.askQuestion(AskQuestionRequest(AppConstants.APP_ID, "101", "Is it washable?", "Ada", ada), ok, error) }.getOrThrow()
        val questions = call { ok, error -> qna.loadQuestions("101", ok, error) }.getOrThrow().questions
        // The new question comes after an existing one that has one answer, and it has no answers
        // yet.
        assertEquals(listOf("Does it run large?" to 1, "Is it washable?" to 0), questions.map { it.question to it.answerCount })
        // Two up-votes on answer 11 by the same customer; the reload shows votes at 1.
        repeat(2) { call { ok, error -> qna.voteAnswer(11, VoteAnswerRequest(ada, "upvote"), ok, error) }.getOrThrow() }
        val answer = call { ok, error -> qna.loadQuestions("101", ok, error) }.getOrThrow().questions[0].answers[0]
        assertEquals(1, answer.votes)
        // redeemEarnPoints adds the same 50 points per redemption as redeemPoints.
        val points = List(2) { call { ok, error -> qna.redeemEarnPoints(ada, "review", ok, error) }.getOrThrow().points }
        assertEquals(50, points[1] - points[0])
    }
}
