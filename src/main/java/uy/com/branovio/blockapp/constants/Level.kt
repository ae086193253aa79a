/*
 * Difficulty levels; the activity matches on number, not the constant.
 */
package uy.com.branovio.blockapp.constants

enum class Level(val number: Int) {
    EASY(0),
    MEDIUM(1),
    HARD(2),
    EXTRA_HARD(3)
}
