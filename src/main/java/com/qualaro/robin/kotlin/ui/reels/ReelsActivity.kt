/*
 * Hosts the reels screen. It sets the toolbar title and adds a single ReelsFragment into the
 * frReels container on first creation.
 */
package com.qualaro.robin.kotlin.ui.reels

import android.os.Bundle
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.qualaro.utils.ColorUtils
import com.qualaro.robin.R
import uf.ReelsViewModel
import xa.ReelsActivityBinding

class ReelsActivity : AppCompatActivity() {

    private lateinit var binding: ReelsActivityBinding

    /**
     * Created by the activity's ViewModel store; ReelPageFragment instances reach this same
     * instance through ViewModelProvider(activity).
     */
    private val viewModel: ReelsViewModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ReelsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        ColorUtils.setToolbarTitle(this, getString(R.string.title_reels))
        // A re-created activity gets its ReelsFragment back from the fragment manager.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            add(R.id.frReels, ReelsFragment())
        }.commit()
    }
}
