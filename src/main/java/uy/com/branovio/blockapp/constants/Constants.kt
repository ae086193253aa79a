package uy.com.branovio.blockapp.constants

/**
 * Intent extra and dialog argument keys; the sender and the reader must use the same string.
 */
const val AMOUNT_OF_APPS_TO_BLOCK = "amount_of_apps_to_block"
const val APPS_TO_BLOCK = "apps_to_block"
