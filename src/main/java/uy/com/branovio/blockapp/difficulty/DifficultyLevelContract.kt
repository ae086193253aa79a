/*
 * Splits the difficulty screen into a view that displays and closes, and a presenter that reads
 * and stores the level.
 */
package uy.com.branovio.blockapp.difficulty

import uy.com.branovio.blockapp.constants.Level

interface DifficultyLevelContract {
    interface View {
        fun showLevelHasBeenSet(level: Level)

        fun checkButtonByLevel(level: Level)

        fun finishView()
    }

    interface Presenter {
        fun onSetLevelClicked(level: Level)

        fun onInitView()
    }
}
