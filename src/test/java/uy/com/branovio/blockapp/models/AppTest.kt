/*
 * Checks that App equality and hash code depend only on the package name. The label and the third
 * argument are ignored, so collections match apps by package.
 */
package uy.com.branovio.blockapp.models

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class AppTest {

    @Test
    fun appsAreEqualByPackageOnly() {
        assertEquals(App("Mail", "com.example.mail"), App("Other", "com.example.mail", true))
        assertEquals(App("Mail", "com.example.mail").hashCode(), App("Other", "com.example.mail", true).hashCode())
        assertNotEquals(App("Mail", "com.example.mail"), App("Mail", "com.example.maps"))
    }
}
