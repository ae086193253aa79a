/*
 * Moves the level between storage and the view: onInitView shows the stored level, and
 * onSetLevelClicked saves a new one before confirming and closing.
 */
package uy.com.branovio.blockapp.difficulty

import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.utils.interfaces.PersistentDataManager

class DifficultyLevelPresenter(private val difficultyLevelView: DifficultyLevelContract.View,
                               private val persistentDataManager: PersistentDataManager)
    : DifficultyLevelContract.Presenter {


    override fun onInitView() {
        difficultyLevelView.checkButtonByLevel(persistentDataManager.getLevel())
    }

    override fun onSetLevelClicked(level: Level) {
        // Saving happens before finishView, so the level is stored before the screen closes.
        persistentDataManager.setLevel(level)
        difficultyLevelView.showLevelHasBeenSet(level)
        difficultyLevelView.finishView()
    }
}
