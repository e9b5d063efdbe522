package res

import com.qualaro.robin.R

/** The app's string resources, as callers name them: `getString(StringRes.retry)`. */
typealias StringRes = R.string

/** The app's style resources, as callers name them: `AlertDialog.Builder(context, StyleRes.customAlert)`. */
typealias StyleRes = R.style

/** The app's animation resources, as callers name them: `loadAnimation(context, AnimationResources.icon_rotate)`. */
typealias AnimationResources = R.anim
