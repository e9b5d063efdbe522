/*
 * Binds the reels screen layout, whose only bound view is its FrameLayout root. inflate looks up
 * no ids, so only a root of another type makes it fail.
 */
package xa

import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.viewbinding.ViewBinding
import com.qualaro.robin.R

/** View binding of layout/reels_activity.xml. */
class ReelsActivityBinding private constructor(private val rootView: FrameLayout) : ViewBinding {

    override fun getRoot(): FrameLayout = rootView

    companion object {
        /**
         * JvmStatic lets Java callers write ReelsActivityBinding.inflate without going through
         * Companion.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ReelsActivityBinding =
            ReelsActivityBinding(inflater.inflate(R.layout.reels_activity, null, false) as FrameLayout)
    }
}
