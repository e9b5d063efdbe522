/*
 * Shows one styled button per supported language during onboarding and, on a tap, stores the
 * chosen code and routes the user onward. The route is the country list, the pre-landing screen,
 * or straight to home after a store-data fetch. The click handler, loadTranslationsAndOpenHome and
 * the dialog helpers share the progressDialog field. The dialog must be shown before the fetch
 * starts, and each callback path dismisses it. The context must be an Activity, because every tap
 * path casts it to one.
 */
package app.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pnikosis.materialishprogress.ProgressWheel
import api.CartCallback
import api.ListParser
import api.StoreApi
import com.qualaro.model.AppConfig
import com.qualaro.model.AppConstants
import com.qualaro.robin.activity.HomeActivity
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.CrashReporter
import com.qualaro.robin.kotlin.ui.countrylistpage.activity.CountryListActivity
import com.qualaro.robin.kotlin.ui.prelandingpage.activity.PreLandingActivity
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.robin.kotlin.utility.UtilityConstants
import com.qualaro.utils.ColorUtils
import com.qualaro.utils.SessionUtils
import com.qualaro.utils.TranslationUtils
import com.qualaro.widget.other.FontTextView
import org.json.JSONObject
import com.qualaro.robin.R
import language.SupportedLanguage
import flags.FlagStore

/**
 * A null language list is allowed and yields an empty list; the context is cast to Activity on
 * every click and for navigation.
 */
class OnboardingLanguageAdapter(private val languages: List<SupportedLanguage>?, val context: Context)  : RecyclerView.Adapter<OnboardingLanguageAdapter.LanguageViewHolder>() {


        /**
         * Looks up the button once per inflated row, so rebinding a recycled row skips
         * findViewById.
         */
        class LanguageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val button: Button = itemView.findViewById(R.id.languageButtonId)
        }
    /**
     * Null until the first showProgressDialog call. The same instance is then reused, so a second
     * show is skipped while it is still visible.
     */
    private var progressDialog: AlertDialog? = null
    /**
     * Inflated with attachToRoot false because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LanguageViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.layout_onboarding_button,
            parent,
            false
        )
        return LanguageViewHolder(view)
    }

    override fun onBindViewHolder(holder: LanguageViewHolder, position: Int) {
        // getItemCount reports 0 for a null list, so binding only runs when the list is non-null.
        val language = languages!![position]
        val onBoardPageJson = AppConfig.onBoardPage
        holder.button.text = language.title
        holder.button.typeface = AppConstants.TYPEFACE_BOLD
        // The font size is optional; when absent, the size from the layout stays in effect, and
        // when present it is applied in sp.
        language.font_size?.let {
            var fontSize: Int=it.toInt()
            holder.button.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontSize.toFloat())}
        // parseColor throws on a value that is not a color string, so the onboarding config must
        // supply a valid button_color.
        holder.button.backgroundTintList=
            Color.parseColor(onBoardPageJson.optString("button_color")).run { ColorStateList.valueOf(this) }
        // SRC_ATOP paints the tint over the button's background drawable.
        holder.button.backgroundTintMode = PorterDuff.Mode.SRC_ATOP
        holder.button.setOnClickListener {
            // Only acts while the host activity is alive; otherwise it shows an alert instead of
            // navigating.
            if (ColorUtils.isActivityAlive(context as Activity)){
                // The code is written to FlagStore before branching, so every route below sees the
                // chosen language.
                FlagStore.write("selected_language", language.languageCode)
                // With the country page hidden, new users without saved credentials go to
                // pre-landing when onboarding is enabled, and everyone else goes straight to home.
                if (AppConfig.hideOnBoardingCountryListPage) {
                    if(AppConfig.onboardPageEnabled && !AppUtils.helpers.hasSavedCredentials()){
                        PreferenceManager.put("ONBOARDING_PAGE_LANGUAGE_CODE", language.languageCode.toString())
                        var intent = Intent(context, PreLandingActivity::class.java)
                        // The slide transition is set up before startActivity, and the current
                        // activity is then finished so back does not return here.
                        AppUtils.helpers.transitionSlideInRight(context)
                        context.startActivity(intent)
                        (context as Activity).finish()
                    }else{
                        // The order matters: the dialog covers the wait, the locale is applied,
                        // the code is saved, and only then does the fetch start.
                        showProgressDialog()
                        TranslationUtils.applyLocale(context)
                        PreferenceManager.put("ONBOARDING_PAGE_LANGUAGE_CODE", language.languageCode.toString())
                        loadTranslationsAndOpenHome()
                    }
                } else {
                    // The selected language travels to the country list as an extra, and the
                    // source extra marks the onboarding origin.
                    var intent = Intent(context, CountryListActivity::class.java)
                    intent.putExtra(UtilityConstants.OnboardingKeys.countryListKey, language)
                    intent.putExtra("source", UtilityConstants.OnboardingKeys.onBoardingFlagKey)
                    TranslationUtils.applyLocale(context)
                    PreferenceManager.put("ONBOARDING_PAGE_LANGUAGE_CODE", language.languageCode.toString())
                    context.startActivity(intent)
                    (context as Activity).finish()
                }
            }else{
                ColorUtils.showAlert(context as Activity?,null,"")
            }
        }
    }

    override fun getItemCount(): Int = languages?.size ?: 0

    /**
     * Skips everything when the activity is already finishing. Otherwise it refreshes
     * translations, then fetches store data, and both callback paths dismiss the progress dialog.
     * Exceptions thrown here are printed and not rethrown.
     */
    private fun loadTranslationsAndOpenHome() {
        try {
            if (!(context as Activity).isFinishing) {
                TranslationUtils.refreshTranslations()
                StoreApi.fetchStoreData(object : CartCallback<JSONObject?> {
                    override fun onSuccess(jsonObject: JSONObject?) {
                        // Example: {"status":"failure","translationKey":"k"} shows the translation
                        // of k, falling back to the network_blocked_by_vpn string.
                        // {"status":"failure"} without a key, or a null response, takes the
                        // success path.
                        if (null != jsonObject && jsonObject.optString("status", AppConstants.EMPTY_STRING) == "failure"&&jsonObject.has("translationKey")) {
                            dismissProgressDialog()
                            ColorUtils.showToast(context, TranslationUtils.getTranslation(jsonObject.optString("translationKey"), context.getString(R.string.network_blocked_by_vpn)));
                        }else {
                            // Save Fetched Response
                            ListParser.validate(jsonObject, context)
                            // Save App Session
                            SessionUtils.saveSession(context)
                            // Dismiss Progress Bar
                            dismissProgressDialog()
                            // Redirect to Home Page
                            val intent = Intent(context, HomeActivity::class.java)
                            AppUtils.helpers.transitionSlideInRight(context as Activity)
                            context.startActivity(intent)
                            (context as Activity).finish()
                        }
                    }

                    // On error the dialog is dismissed and the user stays on this screen with no
                    // message.
                    override fun onError(errorMessage: String) {
                        dismissProgressDialog()
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Tolerates a never-created dialog; failures while dismissing are logged to the crash reporter
     * instead of propagating.
     */
    private fun dismissProgressDialog() {
        try {
            if (null != progressDialog) {
                if (progressDialog!!.isShowing) progressDialog!!.dismiss()
            }
        } catch (e: Exception) {
            CrashReporter.logException(e,true)
            e.printStackTrace()
        }
    }
    private fun showProgressDialog() {
        try {
            // Returns early if a dialog is already showing, so repeated taps do not stack dialogs.
            if (null != progressDialog) if (progressDialog!!.isShowing) return
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val layout = inflater.inflate(R.layout.template_progress_popup, null, false)
            val tvLoading = layout.findViewById<FontTextView>(R.id.loading_textview)
            // The loading label is hidden, so only the spinning wheel is visible.
            tvLoading.visibility = View.GONE
            try {
                val progressWheel = layout.findViewById<ProgressWheel>(R.id.template_progress_wheel)
                // The wheel uses the primary color when it is light, otherwise the primary text
                // color. The inner try means a bad color string only leaves the wheel's default
                // color, and the dialog still opens.
                if (ColorUtils.isLightColor(Color.parseColor(AppConstants.PRIMARY_COLOR))) {
                    progressWheel.barColor = Color.parseColor(AppConstants.PRIMARY_COLOR)
                } else {
                    progressWheel.barColor = Color.parseColor(AppConstants.PRIMARY_TEXT_COLOR)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val builder = AlertDialog.Builder(
                context, R.style.MyDialogTheme
            )
            builder.setView(layout)
            // Not cancelable, so back cannot close it mid-fetch; only dismissProgressDialog closes
            // it.
            builder.setCancelable(false)
            progressDialog = builder.create()
            progressDialog!!.show()
        } catch (e: java.lang.Exception) {
            CrashReporter.logException(e,true)
            e.printStackTrace()
        }
    }
}
