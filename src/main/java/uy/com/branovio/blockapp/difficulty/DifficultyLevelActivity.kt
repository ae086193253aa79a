/*
 * Screen for choosing the difficulty level. onCreate sets up the toolbar, banner and button
 * listener. It then creates the presenter with shared-preferences storage and calls onInitView, so
 * the stored level's button starts checked. Pressing the set button turns the checked option into
 * a Level. The presenter then saves the level, shows a toast and closes the screen.
 */
package uy.com.branovio.blockapp.difficulty

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_difficulty_level.*
import uy.com.branovio.blockapp.R
import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import uy.com.branovio.blockapp.utils.ToastManager
import uy.com.branovio.blockapp.utils.loadBannerAd

class DifficultyLevelActivity : AppCompatActivity(), DifficultyLevelContract.View {
    
    internal lateinit var presenter: DifficultyLevelContract.Presenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_difficulty_level)

        setToolbar()
        loadBannerAd(adView)
        setButtonListener()

        presenter = DifficultyLevelPresenter(this, SharedPreferencesManager(this))
        presenter.onInitView()
    }

    /**
     * Treats the toolbar up arrow like the back button.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun setToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
    }

    private fun setButtonListener() {
        // The listener reads presenter only when clicked, and by then onCreate has assigned it.
        setLevelButton.setOnClickListener {
            // MEDIUM is the fallback, so it is chosen both when its button is checked and when no
            // button is.
            val newLevel = when {
                easyButton.isChecked -> Level.EASY
                hardButton.isChecked -> Level.HARD
                extraHardButton.isChecked -> Level.EXTRA_HARD
                else -> Level.MEDIUM
            }
            presenter.onSetLevelClicked(newLevel)
        }
    }

    override fun showLevelHasBeenSet(level: Level) {

        // The else branch covers EXTRA_HARD and any other number.
        val levelString: String = when (level.number) {
            Level.EASY.number -> getString(R.string.easy)
            Level.MEDIUM.number -> getString(R.string.medium)
            Level.HARD.number -> getString(R.string.hard)
            else -> getString(R.string.extra_hard)
        }

        // Inserts the lowercased level name into the level_has_been_set format string, e.g.
        // "hard".
        ToastManager(this).showLongToast(getString(R.string.level_has_been_set,
                levelString.toLowerCase()))

    }

    override fun checkButtonByLevel(level: Level) {
        // Has no else branch, so a level number outside these four leaves every button unchanged.
        when (level.number) {
            Level.EASY.number -> easyButton.isChecked = true
            Level.MEDIUM.number -> mediumButton.isChecked = true
            Level.HARD.number -> hardButton.isChecked = true
            Level.EXTRA_HARD.number -> extraHardButton.isChecked = true
        }
    }

    override fun finishView() = finish()
}
