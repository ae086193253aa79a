/*
 * Generates addition questions whose length and number range depend on the stored level, which is
 * read once at construction; calculate evaluates the operators from left to right.
 */
package uy.com.branovio.blockapp.question

import android.support.annotation.VisibleForTesting

import java.util.Random

import uy.com.branovio.blockapp.constants.Level
import uy.com.branovio.blockapp.models.Question
import uy.com.branovio.blockapp.utils.interfaces.PersistentDataManager

class QuestionInteractor(sharedPreferencesManager: PersistentDataManager,
                         private val rand: Random = Random()) : QuestionContract.Interactor {

    /**
     * These defaults stay in place when the stored level matches none of the four branches.
     */
    private var minAmountOfNumbers = 3
    private var maxAmountOfNumbers = 5
    private val plusSign = '+'
    /**
     * Works as the span passed to nextInt, not as an upper bound: numbers fall from min to min +
     * max - 1, so EASY gives 1..11 and EXTRA_HARD gives 20..60.
     */
    var max = 11
    private var min = 0

    init {
        val level = sharedPreferencesManager.getLevel().number

        if (level == Level.EASY.number) {
            minAmountOfNumbers = 3
            maxAmountOfNumbers = 4
            max = 11
            min = 1
        } else if (level == Level.MEDIUM.number) {
            minAmountOfNumbers = 3
            maxAmountOfNumbers = 4
            max = 13
            min = 4
        } else if (level == Level.HARD.number) {
            minAmountOfNumbers = 4
            maxAmountOfNumbers = 5
            max = 14
            min = 6
        } else if (level == Level.EXTRA_HARD.number) {
            minAmountOfNumbers = 4
            maxAmountOfNumbers = 5
            max = 41
            min = 20
        }
    }

    override fun getQuestion(): Question {
        val q = Question()

        // The bound of nextInt is exclusive, so the count runs from minAmountOfNumbers to
        // maxAmountOfNumbers - 1; for EASY, nextInt(1) is always 0, which gives 3 numbers.
        val randomAmountOfNumbers = rand.nextInt(maxAmountOfNumbers - minAmountOfNumbers) + minAmountOfNumbers

        for (i in 0 until randomAmountOfNumbers) {
            q.addNumber(rand.nextInt(max) + min)
            if (i != randomAmountOfNumbers - 1) {
                q.addOperator(plusSign)
            }
        }

        q.result = calculate(q.numbers, q.operators)

        return q
    }

    @VisibleForTesting
    internal fun calculate(numbers: List<Int>, operators: List<Char>): Int {
        var result = numbers[0]
        val size = numbers.size

        for (i in 1 until size) {
            if (operators[i - 1] == plusSign) {
                result += numbers[i]
            } else {
                result -= numbers[i]
            }
        }

        return result
    }

}
