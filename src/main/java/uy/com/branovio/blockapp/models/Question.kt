/*
 * Holds an arithmetic question as a list of operands and a list of operators plus its expected
 * result, built up by appending.
 */
package uy.com.branovio.blockapp.models

data class Question(var numbers: MutableList<Int>,
                    var operators: MutableList<Char>,
                    var result: Int) {

    constructor() : this(numbers = arrayListOf(), operators = arrayListOf(), result = 0)

    fun addNumber(number: Int) {
        numbers.add(number)
    }

    fun addOperator(operator: Char) {
        operators.add(operator)
    }

    override fun toString(): String {
        // Renders only when there is exactly one fewer operator than numbers; for example, [2,3,4]
        // with ['+','*'] gives "2 + 3 * 4", and anything else gives an empty string.
        if (numbers.size != 0 && operators.size != 0 && numbers.size - 1 == operators.size) {
            var output = numbers[0].toString()
            for (i in 1 until numbers.size) {
                output += " ${operators[i - 1]} ${numbers[i]}"
            }
            return output
        }
        return ""
    }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is Question) return false

        // Lists compare element by element, so both order and content must match.
        if (numbers == other.numbers && operators == other.operators && result == other.result)
            return true

        return false
    }
}
