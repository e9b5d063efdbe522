/*
 * Sets a text view's text and line limit, then toggles the limit on each tap. The folded or open
 * state lives only in the view's own maxLines.
 */
package review

import android.widget.TextView

/** Folds a long text to a few lines; a tap unfolds it (and folds it again when foldBack). */
object ReadMoreHelper {
    @JvmStatic
    fun setReadMore(view: TextView, text: String, maxLines: Int, foldBack: Boolean, onToggle: ((Boolean) -> Unit)?) {
        view.text = text
        view.maxLines = maxLines
        view.setOnClickListener {
            // maxLines equal to the limit means the text is folded, so this tap opens it; with a
            // limit of 3, maxLines goes from 3 to Int.MAX_VALUE.
            val open = view.maxLines == maxLines
            // Open text without foldBack stays open, and onToggle is not called.
            if (!open && !foldBack) return@setOnClickListener
            view.maxLines = if (open) Int.MAX_VALUE else maxLines
            // onToggle receives true when the text opens and false when it folds.
            onToggle?.invoke(open)
        }
    }
}
