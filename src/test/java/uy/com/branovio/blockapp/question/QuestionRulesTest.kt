/*
 * Robolectric tests for question generation per difficulty level, for
 * QuestionInteractor.calculate, and for how Question prints itself. One shared preferences manager
 * holds the level. Each generation check sets the level first, then builds a seeded interactor
 * that reads it.
 */
package uy.com.branovio.blockapp.question

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.models.Question
import uy.com.branovio.blockapp.utils.SharedPreferencesManager
import java.util.Random

@RunWith(RobolectricTestRunner::class)
class QuestionRulesTest {

    private val prefs = SharedPreferencesManager(RuntimeEnvironment.getApplication())

    @Test
    fun eachLevelDrawsItsCountOfNumbersFromItsRange() {
        // Each level maps to its number count and value range. For HARD, every question must have
        // 4 numbers and 3 operators, with values drawn from 6..19.
        mapOf(Level.EASY to (3 to 1..11), Level.MEDIUM to (3 to 4..16),
                Level.HARD to (4 to 6..19), Level.EXTRA_HARD to (4 to 20..60)).forEach { (level, expected) ->
            prefs.setLevel(level)
            val interactor = QuestionInteractor(prefs, Random(7))
            val questions = (1..300).map { interactor.getQuestion() }
            assertEquals(setOf(expected.first), questions.map { it.numbers.size }.toSet())
            assertEquals(setOf(expected.first - 1), questions.map { it.operators.size }.toSet())
            // The drawn values must cover the whole range exactly, so 300 seeded draws must hit
            // every value and none outside it.
            assertEquals(expected.second.toSet(), questions.flatMap { it.numbers }.toSet())
            questions.forEach { assertEquals(it.numbers.sum(), it.result) }
        }
    }

    @Test
    fun calculateSubtractsOnMinus() {
        val interactor = QuestionInteractor(prefs)
        // Operators apply left to right: 2 + 9 - 4 = 7.
        assertEquals(2 + 9 - 4, interactor.calculate(listOf(2, 9, 4), listOf('+', '-')))
    }

    @Test
    fun questionPrintsOnlyWithOneOperatorFewerThanNumbers() {
        assertEquals("2 + 3 - 4", Question(mutableListOf(2, 3, 4), mutableListOf('+', '-'), 1).toString())
        // Two numbers with two operators breaks the one-fewer rule, so nothing is printed.
        assertEquals("", Question(mutableListOf(2, 3), mutableListOf('+', '-'), 5).toString())
        assertEquals("", Question().toString())
    }
}
