/*
 * Shows the installed apps in a grid and lets the user pick which ones to block. Taps on apps,
 * switch toggles and lock requests go to a MainPresenter, which answers through the
 * MainContract.View methods below. onCreate sets things up in a fixed order: preferences before
 * the previously-selected switch that reads them, and the adapter before the presenter that is
 * built with it. A lock click freezes touches on the window until the presenter answers with a
 * toast or the confirmation dialog. Accepting the lock either sends the user to grant usage access
 * or lets the presenter carry on with the lock.
 */
package uy.com.branovio.blockapp.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.SwitchCompat
import android.util.DisplayMetrics
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton

import com.google.android.gms.ads.AdView
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import kotlinx.android.synthetic.main.activity_main.*

import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.adapters.AppsAdapter
import uy.com.branovio.blockapp.constants.AMOUNT_OF_APPS_TO_BLOCK
import uy.com.branovio.blockapp.constants.APPS_TO_BLOCK
import uy.com.branovio.blockapp.difficulty.DifficultyLevelActivity
import uy.com.branovio.blockapp.main.dialogs.confirmation.ConfirmationDialog
import uy.com.branovio.blockapp.models.App
import uy.com.branovio.blockapp.service.LockService
import uy.com.branovio.blockapp.unlock.UnlockActivity
import uy.com.branovio.blockapp.utils.FirebaseAnalyticsManager
import uy.com.branovio.blockapp.utils.AppInfoManager
import uy.com.branovio.blockapp.utils.PermissionManager
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import uy.com.branovio.blockapp.utils.ToastManager
import uy.com.branovio.blockapp.utils.isLollipopVersionOrNewer
import uy.com.branovio.blockapp.utils.loadBannerAd

@SuppressLint("NewApi")
class MainActivity : AppCompatActivity(), MainContract.View {
    
    /**
     * Built in initializePresenter at the end of onCreate; the click and switch listeners set up
     * earlier only read it when they fire, which happens after onCreate returns.
     */
    internal lateinit var presenter: MainContract.Presenter
    /**
     * Stays null below Lollipop, where initializePresenter creates no PermissionManager, and is
     * handed to the presenter as it is.
     */
    private var permissionManager: PermissionManager? = null
    /**
     * Same AppsAdapter instance that backs gridView; the presenter gets it so it can mark grid
     * cells as selected or not.
     */
    private lateinit var adapter: MainContract.View.Adapter
    private lateinit var sharedPreferences: SharedPreferencesManager
    private lateinit var toastManager: ToastManager
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)
        // Must be assigned before setPreviouslySelectedAppsSwitch and initializePresenter, which
        // both use it.
        sharedPreferences = SharedPreferencesManager(this)
        setLockButtonListener()
        setSwitchButtonListener()
        setPreviouslySelectedAppsSwitch()
        val adView = findViewById<AdView>(R.id.adView)
        loadBannerAd(adView)
        // The adapter has to exist before initializePresenter, which passes it into MainPresenter.
        setAdapter()
        initializeToastManager()
        // Runs after the other setup steps because it may already forward an app list from the
        // launching intent to the presenter.
        initializePresenter()
        printDensityOfScreen()
    }

    override fun onResume() {
        super.onResume()
        setSupportActionBar(toolbar)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.set_difficulty) {
            val intent = Intent(this, DifficultyLevelActivity::class.java)
            startActivity(intent)
        }
        return false
    }

    private fun setLockButtonListener() {
        lockButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Touches stay blocked until showNoAppsHaveBeenSelected or showConfirmationDialog
                // clears the flag, so further taps are ignored while the lock request is being
                // handled.
                prohibitUserInteraction()
                presenter.onLockClicked()
            }
        })
    }

    private fun setSwitchButtonListener() {
        switchButton.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                // Checked asks the presenter to select every app, and unchecked asks it to clear
                // the selection.
                if (isChecked) {
                    presenter.onSelectAll()
                } else {
                    presenter.onUnselectAll()
                }
            }
        })
    }

    private fun setPreviouslySelectedAppsSwitch() {
        val previouslySelectedApps = sharedPreferences.getPreviouslySelectedApps()
        // The switch is only made visible and given a listener when a saved selection exists and
        // is non-empty; a null or empty list leaves it untouched.
        previouslySelectedApps?.let { newPreviouslySelectedApps ->
            if (newPreviouslySelectedApps.isNotEmpty()) {
                val previouslySelectedAppsSwitch = findViewById<SwitchCompat>(R.id.previouslySelectedAppsSwitch)
                previouslySelectedAppsSwitch.visibility = View.VISIBLE
                previouslySelectedAppsSwitch.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
                        if (isChecked) {
                            presenter.onPreviouslySelectedAppsChecked()
                        } else {
                            presenter.onPreviouslySelectedAppsUnchecked()
                        }
                    }
                })

            }
        }
    }

    private fun setAdapter() {
        // Starts with an empty list; the apps arrive later through loadInstalledApps.
        val newAdapter = AppsAdapter(this, this, ArrayList())
        adapter = newAdapter
        gridView.adapter = newAdapter
    }

    private fun initializeToastManager() {
        toastManager = ToastManager(this)
    }

    private fun initializePresenter() {
        val installedAppsManager = AppInfoManager(this)
        val interactor = MainInteractor(installedAppsManager)
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val firebaseAnalyticsManager = FirebaseAnalyticsManager(firebaseAnalytics)

        // Usage access is only managed on Lollipop or newer; on older versions the presenter is
        // built with a null manager.
        if (isLollipopVersionOrNewer()) {
            permissionManager = PermissionManager(this)
        }
        presenter = MainPresenter(this, sharedPreferences, permissionManager, interactor, adapter, firebaseAnalyticsManager)

        // A non-empty string under APPS_TO_BLOCK is passed to presenter.onSelectApps. This is the
        // same key showConfirmationDialog uses for its Gson payload. A missing or empty extra is
        // ignored.
        val appsToBlockReceived = intent.getStringExtra(APPS_TO_BLOCK)
        if (appsToBlockReceived != null && appsToBlockReceived.isNotEmpty()) {
            presenter.onSelectApps(appsToBlockReceived)
        }
    }

    private fun prohibitUserInteraction() {
        // Passing FLAG_NOT_TOUCHABLE as both value and mask sets only that bit, so the window
        // drops touch events while its other flags stay as they were.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    private fun allowUserInteraction() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun finishActivity() {
        finish()
    }

    override fun startLockService() {
        val intent = Intent(this, LockService::class.java)
        startService(intent)
    }

    override fun loadInstalledApps(apps: List<App>) {
        // Same object as the adapter field, cast back to AppsAdapter because updateInstalledApps
        // is not part of the Adapter interface.
        val appsAdapter = gridView.adapter as AppsAdapter
        appsAdapter.updateInstalledApps(apps)
    }

    override fun showNoAppsInstalled() {
        // With nothing installed, the selection group and the previously-selected switch are both
        // hidden, so only the empty message shows.
        noAppsInstalled.visibility = View.VISIBLE
        selectAppsGroup.visibility = View.GONE
        val previouslySelectedAppsSwitch = findViewById<SwitchCompat>(R.id.previouslySelectedAppsSwitch)
        previouslySelectedAppsSwitch.visibility = View.GONE
    }

    override fun onItemClicked(position: Int, app: App) {
        presenter.onItemClicked(position, app)
    }

    override fun showNoAppsHaveBeenSelected() {
        val shortToastText = this.getString(R.string.no_app_has_been_selected)
        toastManager.showShortToast(shortToastText)
        // Undoes the freeze set by the lock click, so the user can pick apps and try again.
        allowUserInteraction()
    }

    override fun showConfirmationDialog(apps: ArrayList<App>) {
        val confirmationDialog = ConfirmationDialog()

        val bundle = Bundle()
        // The dialog gets the count and a Gson JSON array of the chosen apps; for example, three
        // apps give AMOUNT_OF_APPS_TO_BLOCK = 3 and a three-element array.
        bundle.putInt(AMOUNT_OF_APPS_TO_BLOCK, apps.size)
        bundle.putString(APPS_TO_BLOCK, Gson().toJson(apps))
        confirmationDialog.arguments = bundle

        confirmationDialog.show(supportFragmentManager, "block_confirmation")
        // Touches come back once the dialog has been shown, ending the freeze started by the lock
        // click.
        allowUserInteraction()
    }

    override fun goToUnlock() {
        val intent = Intent(this, UnlockActivity::class.java)
        startActivity(intent)
        // finish() removes this screen, so going back from UnlockActivity does not return here.
        finish()
    }

    override fun goToSetPermission(apps: List<App>) {
        val longToastText = this.getString(R.string.allow_permission)
        toastManager.showFullToastBlue(longToastText)
        // The non-null assertion relies on permissionManager, which only exists when
        // initializePresenter ran on Lollipop or newer.
        permissionManager!!.handleUsagePermission(this, apps)
    }

    override fun onAcceptLock(apps: List<App>) {
        // On Lollipop or newer without usage access, access is asked for first; otherwise the lock
        // goes ahead straight away.
        if (isLollipopVersionOrNewer() && !PermissionManager(this).hasUsagePermission()) {
            val longToastText = this.getString(R.string.allow_permission)
            toastManager.showFullToastBlue(longToastText)
            PermissionManager(this).handleUsagePermission(this, apps)
        } else {
            presenter.onLockAccepted()
        }
    }

    override fun showAppsAreLocked() {
        val longToastText = this.getString(R.string.apps_are_blocked)
        toastManager.showFullToastBlue(longToastText)
    }

    // Sends the user to the home screen instead of the previous activity
    override fun onBackPressed() {
        val setIntent = Intent(Intent.ACTION_MAIN)
        setIntent.addCategory(Intent.CATEGORY_HOME)
        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK; the
        // finish() below also takes this activity off the back stack.
        setIntent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(setIntent)
        finish()
    }

    private fun printDensityOfScreen() {
        print("Mis display metrics: ")
        // Maps the screen's density bucket to a label and prints it after the prefix above; a
        // density with no match prints the fallback text.
        when (resources.displayMetrics.densityDpi) {
            DisplayMetrics.DENSITY_LOW       -> "ldpi"
            DisplayMetrics.DENSITY_560       -> "560"
            DisplayMetrics.DENSITY_HIGH      -> "hdpi"
            DisplayMetrics.DENSITY_MEDIUM    -> "mdpi"
            DisplayMetrics.DENSITY_XHIGH     -> "xhdpi"
            DisplayMetrics.DENSITY_XXHIGH    -> "xxhdpi"
            DisplayMetrics.DENSITY_XXXHIGH   -> "xxxhdpi"
            DisplayMetrics.DENSITY_400       -> "400"
            DisplayMetrics.DENSITY_340       -> "340"
            DisplayMetrics.DENSITY_TV   -> "tvdpi"
            DisplayMetrics.DENSITY_260   -> "260"
            DisplayMetrics.DENSITY_280   -> "280"
            DisplayMetrics.DENSITY_300   -> "300"
            DisplayMetrics.DENSITY_360   -> "360"
            DisplayMetrics.DENSITY_420   -> "420"
            DisplayMetrics.DENSITY_DEVICE_STABLE   -> "device_stable"
            else                             -> "No associated value"
        } .let {
            println(it)
        }
    }
}
