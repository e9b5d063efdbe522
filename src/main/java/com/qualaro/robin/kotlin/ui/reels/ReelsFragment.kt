/*
 * A vertical ViewPager2 over the reels held by an activity-scoped ReelsViewModel. The page count
 * is read from the view model's list, and the pager is redrawn whenever the loaded LiveData emits.
 */
package com.qualaro.robin.kotlin.ui.reels

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.qualaro.robin.R
import uf.ReelsViewModel

/** The reels, one [ReelPageFragment] a page, swiped vertically. */
class ReelsFragment : Fragment() {
    /**
     * Shared with the activity, so the loaded reels survive this fragment's view being recreated.
     */
    private val viewModel: ReelsViewModel by activityViewModels()
    lateinit var pager: ViewPager2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        pager = ViewPager2(requireContext()).apply { orientation = ViewPager2.ORIENTATION_VERTICAL }
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = viewModel.reels.size
            // Each page is created from its position alone.
            override fun createFragment(position: Int) = ReelPageFragment.newInstance(position)
        }
        // A null emission shows the error toast; any other emission redraws every page.
        viewModel.loaded.observe(viewLifecycleOwner) { reels ->
            if (reels == null) Toast.makeText(requireContext(), R.string.reels_error, Toast.LENGTH_SHORT).show()
            else pager.adapter?.notifyDataSetChanged()
        }
        // The first load runs only when nothing is held yet, so coming back to the fragment reuses
        // the reels already loaded.
        if (viewModel.reels.isEmpty()) viewModel.load(1, "")
        return pager
    }
}
