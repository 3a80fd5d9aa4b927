/*
 * Shows one onboarding or release-notes page made of an image, a title and a message, all chosen
 * by the page position. getInstance stores the position and the release-notes flag in the
 * arguments bundle. onViewCreated reads them back to choose between two pairs of string arrays and
 * an image-name prefix. The binding is created in onCreateView and cleared in onDestroyView, so it
 * can only be used between those two calls.
 */
package com.lorvarix.connect.rapide.onboarding.com.lorvarix.connect.rapide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.common.Utils
import com.lorvarix.connect.rapide.databinding.FragmentOnBoardingBinding

class OnBoardingFragment : Fragment() {

    companion object {
        private const val ARG_POSITION = "ARG_POSITION"
        const val START_LOGIN_ACTIVITY = "start_login_activity"
        const val SHOW_RELEASE_NOTES = "show_release_notes"

        fun getInstance(position: Int, showReleaseNotes: Boolean): OnBoardingFragment {
            val onBoardingFragment = OnBoardingFragment()
            val bundle = bundleOf(ARG_POSITION to position, SHOW_RELEASE_NOTES to showReleaseNotes)
            onBoardingFragment.arguments = bundle
            return onBoardingFragment
        }
    }

    private var _binding: FragmentOnBoardingBinding? = null
    /**
     * Throws if read before onCreateView or after onDestroyView, when the backing field is null.
     */
    private val binding: FragmentOnBoardingBinding
        get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        _binding = FragmentOnBoardingBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references, because the fragment can outlive its view.
        _binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Skips all setup when the fragment has no context.
        context?.let {
            val position = requireArguments().getInt(ARG_POSITION)
            val showReleaseNotes = requireArguments().getBoolean(SHOW_RELEASE_NOTES, false)
            val titles: Array<String> = requireContext().resources.getStringArray(
                if (showReleaseNotes) R.array.release_notes_titles else R.array.on_boarding_titles
            )
            val messages: Array<String> = requireContext().resources.getStringArray(
                if (showReleaseNotes) R.array.release_notes_msgs else R.array.on_boarding_msgs
            )
            // With release notes on and position 2, the image name passed to
            // Utils.getDrawableByName becomes release_notes_img_2.
            val imagePrefix = if (showReleaseNotes) "release_notes_img_" else "onboaring_img_"

            binding.onBoardingImage.setImageResource(
                Utils.getDrawableByName(
                    it,
                    imagePrefix + position
                )
            )
            // The position must lie within both arrays, or indexing throws.
            binding.onBoardingTextTitle.text = titles[position]
            binding.onBoardingTextMsg.text = messages[position]
        }
    }
}
