/*
 * Dialog that shows a QR image decoded from the Base64 "qrCode" argument, with an optional title
 * from "name" and a close button that dismisses it.
 */
package com.qualaro.robin.kotlin.customWidget

import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.qualaro.model.AppConstants
import databinding.QrDialogBinding

class QRDialogFragment : DialogFragment() {
    lateinit var binding: QrDialogBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Binding must be set here, because onViewCreated reads the lateinit field right after
        // this returns.
        binding = QrDialogBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.closeButton.setOnClickListener(this::dismissOnClick)
        val qrCodeBase64 = arguments?.getString("qrCode")
        val title = arguments?.getString("name", AppConstants.EMPTY_STRING)
        // The title is hidden when "name" is missing or empty, so no blank label takes space above
        // the image.
        binding.nameText.visibility = if (!title.isNullOrEmpty()) View.VISIBLE else View.GONE
        binding.nameText.text = title ?: ""
        // With no "qrCode" argument the image stays empty. Glide loads the decoded bytes as image
        // data. Text that is not valid Base64 makes decode throw IllegalArgumentException.
        qrCodeBase64?.let {
            val decodedString: ByteArray = Base64.decode(qrCodeBase64, Base64.DEFAULT)
            Glide.with(binding.qrImage.context)
                .load(decodedString)
                .into(binding.qrImage)
        }

    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }
}
