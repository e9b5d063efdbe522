/*
 * Holds the translation keys for the review form, the reviews list and the photo popup. Each key
 * is a lookup name for the translation service.
 */
package app.text

/** Review submission and page strings. */
object ProductReviewStrings {
    /**
     * Labels for the review form fields and its post button.
     */
    val yourCommentKey = "product_review_your_comment"
    val nameKey = "product_review_name"
    val emailKey = "product_review_email"
    val titleKey = "product_review_title"
    val postButtonTitleKey = "product_review_post_button_title"
    /**
     * Keys for the reviews page header, counts, end-of-list text, and the photo source popup.
     */
    val pageTitleKey = "reviews_page_title"
    val noMoreViewsKey = "reviews_page_label_no_more_views"
    /**
     * Private, so it cannot be read outside this object.
     */
    private val writeReviewDescriptionKey = "reviews_page_label_write_review_description"
    val headerTitleKey = "reviews_page_label_header_title"
    val totalCountKey = "reviews_page_label_total_count"
    val takePhotoKey = "reviews_page_label_popup_take_photo"
    val chooseFromGalleryKey = "reviews_page_label_popup_choose_from_gallery"
    val popupTitleKey = "reviews_page_label_popup_title"
    val titleMessageKey = "reviews_page_title_message_text"
    /**
     * Validation messages shown when required fields or the rating are missing or the email is
     * invalid.
     */
    val fieldsCantEmptyKey = "reviews_page_fields_cant_empty_text"
    val ratingsCantEmptyKey = "reviews_page_ratings_cant_empty_text"
    val titleForReviewKey = "reviews_page_title_for_review"
    val emailForReviewKey = "reviews_page_email_for_review"
    val nameForReviewKey = "reviews_page_name_for_review"
    val validEmailForReviewKey = "reviews_page_valid_email_for_review"
    val enterCommentKey = "reviews_page_enter_comment_text"
}
