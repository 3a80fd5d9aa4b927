/*
 * Shows a swipeable series of onboarding or release-notes pages with a dot indicator, a back
 * button and skip/get-started buttons, after first trying to hand the user off to another app.
 * onCreate runs the hand-off attempt, reads two boolean extras, then calls setViews, which sizes
 * both the pages and the dots from the same string-array length. The page-change callback keeps
 * the dots and buttons in step with the current page. onSkipClicked decides whether to mark
 * onboarding done and open LoginActivity before finishing.
 */
package com.lorvarix.connect.rapide.onboarding

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager2.widget.ViewPager2
import com.lorvarix.connect.rapide.BuildConfig
import com.lorvarix.connect.rapide.R
import com.lorvarix.connect.rapide.databinding.ActivityOnBoardingBinding
import com.lorvarix.connect.rapide.login.ui.LoginActivity
import com.lorvarix.connect.rapide.onboarding.adapter.OnBoardingAdapter
import com.lorvarix.connect.rapide.onboarding.com.lorvarix.connect.rapide.fragment.OnBoardingFragment
import org.koin.android.ext.android.inject

class OnBoardingActivity : AppCompatActivity() {

    private lateinit var binding: ActivityOnBoardingBinding
    private lateinit var onBoardingAdapter: OnBoardingAdapter
    private var showReleaseNotes: Boolean = false
    private var startLoginActivity: Boolean = false

    /**
     * Injected by Koin on first access, and written only when leaving towards login.
     */
    private val prefs: SharedPreferences by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)

        // Runs before the layout is inflated; a successful launch calls finishAndRemoveTask, but
        // that does not return from onCreate, so the rest of setup still runs on the finishing
        // activity.
        checkForMichelinAppAndLaunchIt()

        binding = ActivityOnBoardingBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        // A missing extra yields false, so a plain launch shows onboarding and then goes to login.
        showReleaseNotes = if (intent.hasExtra(OnBoardingFragment.SHOW_RELEASE_NOTES)) {
            intent.getBooleanExtra(OnBoardingFragment.SHOW_RELEASE_NOTES, false)
        } else {
            false
        }
        startLoginActivity = if (intent.hasExtra(OnBoardingFragment.START_LOGIN_ACTIVITY)) {
            intent.getBooleanExtra(OnBoardingFragment.START_LOGIN_ACTIVITY, false)
        } else {
            false
        }
        setViews()
    }

    private fun setViews() {
        // The page count is the length of the chosen titles array; passing the same count to the
        // adapter and to generateCircles keeps one dot per page.
        val onBoardingItems = if (showReleaseNotes) {
            resources.getStringArray(R.array.release_notes_titles).size
        } else {
            resources.getStringArray(R.array.on_boarding_titles).size
        }

        generateCircles(onBoardingItems)

        binding.bOnBoardGetStarted.setOnClickListener(onSkipClicked)
        binding.skipButton.setOnClickListener(onSkipClicked)
        // Moves one page back with smooth scrolling; updateCircleMarker hides this button on the
        // first page.
        binding.backButton.setOnClickListener { binding.onBoardingViewPager.setCurrentItem(binding.onBoardingViewPager.getCurrentItem() - 1, true) }

        onBoardingAdapter = OnBoardingAdapter(this, onBoardingItems, showReleaseNotes)
        binding.onBoardingViewPager.setAdapter(onBoardingAdapter)
        binding.onBoardingViewPager.registerOnPageChangeCallback(onBoardingPageChangeCallback)
    }

    private fun generateCircles(numberOfScreens: Int) {
        // Clearing first keeps the dot count equal to the page count if this runs again.
        binding.onBoardingMarkerContainer.removeAllViews()
        for (i in 0 until numberOfScreens) {
            val icon = layoutInflater.inflate(R.layout.include_onboarding_circle, null)
            binding.onBoardingMarkerContainer.addView(icon)
        }
    }

    private val onBoardingPageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            updateCircleMarker(position)
        }
    }

    private fun updateCircleMarker(position: Int) {
        // Show start button
        if (position == onBoardingAdapter.itemCount - 1) {
            binding.bOnBoardGetStarted.visibility = View.VISIBLE
        } else {
            binding.bOnBoardGetStarted.visibility = View.INVISIBLE
        }

        // Onboard circle indicator
        val childCount: Int = binding.onBoardingMarkerContainer.childCount
        // Fills only the dot whose index equals position, e.g. position 1 of 3 gives empty, full,
        // empty; the guard skips the loop when there are no dots.
        if (childCount - 1 >= 0) {
            for (i in 0..childCount - 1) {

                if (position == i) {
                    val imageView = binding.onBoardingMarkerContainer.getChildAt(i)
                        .findViewById<AppCompatImageView>(R.id.on_boarding_circle)
                    imageView.setImageResource(R.drawable.onboarding_full_circle)
                } else {
                    val imageView = binding.onBoardingMarkerContainer.getChildAt(i)
                        .findViewById<AppCompatImageView>(R.id.on_boarding_circle)
                    imageView.setImageResource(R.drawable.onboarding_empty_circle)
                }
            }
        }

        // Back button
        if (position == 0) binding.backButton.visibility = View.INVISIBLE else binding.backButton.visibility =
            View.VISIBLE
    }

    private val onSkipClicked: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // Onboarding mode always stores show_onboarding as false and opens login;
            // release-notes mode does so only when START_LOGIN_ACTIVITY was true, and otherwise
            // just closes and returns to the screen beneath.
            if (!(showReleaseNotes) || startLoginActivity) {
                prefs.edit().putBoolean("show_onboarding", false).apply()
                val intent = Intent(this@OnBoardingActivity, LoginActivity::class.java)
                startActivity(intent)
            }
            // Finishing in every case keeps this screen off the back stack.
            finish()
        }
    }

    override fun onDestroy() {
        // Unregisters the callback added in setViews so the pager no longer calls into this
        // destroyed activity.
        binding.onBoardingViewPager.unregisterOnPageChangeCallback(onBoardingPageChangeCallback)
        super.onDestroy()
    }

    private fun checkForMichelinAppAndLaunchIt() {
        val packageName = BuildConfig.APPLICATION_ID
        // Case-sensitive check: builds whose application id contains that package prefix never
        // attempt the hand-off.
        val contains = packageName.contains("com.michelinconnectedfleet", ignoreCase = false)
        if (!contains) {
            try {
                val michelinIntent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("com.michelinconnectedfleet.mconnect.launch:/app")
                )
                michelinIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                // On API 30 and above, FLAG_ACTIVITY_REQUIRE_NON_BROWSER makes startActivity throw
                // ActivityNotFoundException when only a browser could open the URI, so the
                // hand-off succeeds only if a dedicated app handles it.
                michelinIntent.setFlags(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER
                    else Intent.FLAG_ACTIVITY_NEW_TASK
                )
                startActivity(michelinIntent)
                // Closes this activity and removes its task so the user lands in the other app; if
                // no handler exists, the catch below leaves onboarding in place.
                finishAndRemoveTask()
            } catch (exception: ActivityNotFoundException) {
                // returns to the onboarding screen on catch
            }
        }
    }
}
