package uy.com.branovio.blockapp.constants

/**
 * Storage key strings; renaming one means values saved under the old string are no longer found.
 */
const val AMOUNT_OF_APPS_TO_BLOCK = "amount_of_apps_to_block"
const val APPS_TO_BLOCK = "apps_to_block"
