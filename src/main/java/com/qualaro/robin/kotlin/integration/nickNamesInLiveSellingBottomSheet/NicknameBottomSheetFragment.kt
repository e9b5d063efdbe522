/*
 * Bottom sheet that collects a chat nickname stored under the "NICK NAME" preference. onCreate
 * sets the sheet theme, onCreateView inflates the binding, and onViewCreated fills the texts and
 * then wires the buttons, so both steps find the binding ready. Save rejects whitespace-only input
 * with a toast and otherwise stores the text before calling onComplete; skip calls onComplete
 * without storing anything.
 */
package com.qualaro.robin.kotlin.integration.nickNamesInLiveSellingBottomSheet

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.qualaro.model.AppConstants
import com.qualaro.robin.kotlin.data.manager.PreferenceManager
import com.qualaro.robin.kotlin.utility.AppUtils
import com.qualaro.utils.TranslationUtils
import app.text.ReservationLabels
import com.qualaro.robin.R
import databinding.FragmentNicknameBottomSheetBinding
import callbacks.NameInterface

/**
 * Asks for a chat nickname. nameInterface.onComplete runs after either a save or a skip. A sheet
 * the system re-creates (after a rotation) has no caller to tell, so its save only stores the name.
 */
class NicknameBottomSheetFragment(private var nameInterface:NameInterface = NameInterface {}) : BottomSheetDialogFragment() {
    // Assigned in onCreateView; bindTexts and setupListeners read it, so calling either of them
    // earlier throws UninitializedPropertyAccessException.
    lateinit var binding : FragmentNicknameBottomSheetBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.AppBottomSheetDialogTheme)
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val inflaterContext = LayoutInflater.from(context)
        // Inflated with no parent and attachToRoot false; the fragment places the returned root in
        // the dialog itself.
        binding = DataBindingUtil.inflate<FragmentNicknameBottomSheetBinding>(
            inflaterContext,
            R.layout.fragment_nickname_bottom_sheet,
            null,
            false
        )
        return binding.root
    }
    fun bindTexts(){
        // Each label uses the translation and falls back to the bundled string resource.
        binding.tvTitle.text=TranslationUtils.fetchTranslation(ReservationLabels.whatShouldWeCallYou(),
                 this.resources.getString(R.string.live_sale_page_what_should_we_call_you))
        binding.etNickname.hint=TranslationUtils.fetchTranslation(ReservationLabels.hintNickName(),
                this.resources.getString(R.string.live_sale_page_hint_nick_name))
        binding.tvAlternativeName.text=TranslationUtils.fetchTranslation(ReservationLabels.alternativeNameLabel(),
                this.resources.getString(R.string.live_sale_page_lable_alternative_name_for_chat))
        binding.btnSave.setBackgroundColor(Color.parseColor(AppConstants.BUY_BUTTON_COLOR))

        binding.btnSave.text=TranslationUtils.fetchTranslation(ReservationLabels.saveAndContinue(),
                this.resources.getString(R.string.live_sale_page_button_save_and_continue))
        binding.btnSkip.text=TranslationUtils.fetchTranslation(ReservationLabels.skip(),
                this.resources.getString(R.string.live_sale_page_button_skip))
        // Replaces the flat color set above with the bg_varient_selected drawable tinted in the
        // same color; with no context the background becomes null.
        val myDrawable: Drawable? = context?.let {
            ContextCompat.getDrawable(it, R.drawable.bg_varient_selected)
        }
        myDrawable?.setTint(Color.parseColor(AppConstants.BUY_BUTTON_COLOR))
        binding.btnSave.background=myDrawable


        // Same key the save button writes; an empty stored value leaves the field empty so its
        // hint shows.
        val nickname = PreferenceManager.getOrDefault("NICK NAME", AppConstants.EMPTY_STRING) as String
        if (nickname.isNotEmpty()) {
            binding.etNickname.setText(nickname)
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindTexts()
        setupListeners()
    }
    fun setupListeners(){
        binding.btnSave.setOnClickListener {
            // Whitespace-only input counts as empty: the hint text is shown as a toast, and
            // nothing is stored or reported.
            if (binding.etNickname.text.toString().trim().isEmpty()) {
                context?.let { context ->
                    AppUtils.showToast(
                        context,
                        TranslationUtils.fetchTranslation(ReservationLabels.hintNickName(),
                                this.resources.getString(R.string.live_sale_page_hint_nick_name))
                    )
                }
                return@setOnClickListener
            }

            // Stores the untrimmed text, so " ab " keeps its spaces.
            PreferenceManager
                .put("NICK NAME", binding.etNickname.text.toString())
            nameInterface.onComplete()
        }
        binding.btnSkip.setOnClickListener {
            // Leaves any stored nickname unchanged.
            nameInterface.onComplete()
        }
    }
}
