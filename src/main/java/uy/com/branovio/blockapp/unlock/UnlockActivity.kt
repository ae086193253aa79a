/*
 * Shows the apps that are currently locked and lets the user start unlocking them, with a banner
 * ad and an optional interstitial ad on the way. The activity acts as the passive view. onCreate
 * sets up both ads and the button, then creates the presenter and calls onStart, which either
 * fills the list or leaves for the main screen. A click passes the interstitial's loaded state to
 * the presenter, which replies with showInterstitialAd or goToQuestionView. Closing that ad also
 * leads to the question screen.
 */
package uy.com.branovio.blockapp.unlock

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.adapters.AppNamesAdapter
import uy.com.branovio.blockapp.main.MainActivity
import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.question.QuestionActivity
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import uy.com.branovio.blockapp.utils.loadBannerAd

class UnlockActivity : AppCompatActivity(), UnlockContract.View {

    private lateinit var mInterstitialAd: InterstitialAd

    private lateinit var unlockPresenter: UnlockContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_unlock)

        val adView = findViewById<AdView>(R.id.adView)
        loadBannerAd(adView)

        val adRequest = AdRequest.Builder().build()

        mInterstitialAd = InterstitialAd(this)
        mInterstitialAd.adUnitId = getString(R.string.unlock_interstitial_id)
        mInterstitialAd.loadAd(adRequest)
        // Closing the ad is the only way the interstitial path reaches the question screen; the
        // presenter picks the next view.
        mInterstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                unlockPresenter.onInterstitialAdClosed()
            }
        }

        // isLoaded is read at click time, so a click before loading finishes skips the ad. The
        // lambda uses unlockPresenter, which is assigned below, but it can only run after onCreate
        // returns.
        findViewById<Button>(R.id.unlockButton).setOnClickListener({
            unlockPresenter.onUnlockClicked(mInterstitialAd.isLoaded)
        })

        unlockPresenter = UnlockPresenter(this, SharedPreferencesManager(this))
        // onStart may call goToMainView, which finishes this activity while onCreate is still
        // running.
        unlockPresenter.onStart()
    }

    override fun setAppsInformation(apps: List<App>) {
        findViewById<TextView>(R.id.blockedApps).apply {
            // The plural form follows the count: one app selects the singular text, two or more
            // the plural.
            text = resources.getQuantityString(R.plurals.following_apps_are_blocked, apps.size)
        }

        val appNamesAdapter = AppNamesAdapter(apps)

        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@UnlockActivity)
        }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = appNamesAdapter
    }

    override fun showInterstitialAd() {
        mInterstitialAd.show()
    }

    override fun goToMainView() {
        startActivity(Intent(this, MainActivity::class.java))
        // Finishing removes this screen from the back stack, so Back does not return to the unlock
        // screen.
        finish()
    }

    override fun goToQuestionView() {
        startActivity(Intent(this, QuestionActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The presenter drops its view reference, so later ad callbacks reaching it do nothing.
        unlockPresenter.onDestroy()
    }
}
