/*
 * Supplies a ViewPager2 with a fixed number of pages, each built by OnBoardingFragment.getInstance
 * from its position and the shared release-notes flag.
 */
package com.lorvarix.connect.rapide.onboarding.adapter

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.lorvarix.connect.rapide.onboarding.com.lorvarix.connect.rapide.fragment.OnBoardingFragment

class OnBoardingAdapter(
    activity: AppCompatActivity,
    private val itemsCount: Int,
    private val showReleaseNotes: Boolean,
) :
    FragmentStateAdapter(activity) {
    override fun getItemCount(): Int = itemsCount

    override fun createFragment(position: Int): Fragment {
        // The position also serves as the index into the fragment's title, message and image
        // resources.
        return OnBoardingFragment.getInstance(position, showReleaseNotes)
    }
}
