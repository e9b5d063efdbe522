package res

import com.qualaro.robin.R

/** The app's string resources, as callers name them: `getString(StringRes.retry)`. */
typealias StringRes = R.string

/** The app's view ids, as callers name them: `IdRes.parent_productList`. */
typealias IdRes = R.id

/** The app's animations, as callers name them: `AnimationUtils.loadAnimation(context, AnimationResources.slide_up)`. */
typealias AnimationResources = R.anim

/** The app's style resources, as callers name them: `AlertDialog.Builder(context, StyleRes.customAlert)`. */
typealias StyleRes = R.style
