/*
 * Checks the divide extensions on Double and String operands.
 */
package com.galvalio.imagesearch

import com.galvalio.imagesearch.utils.divide
import org.junit.Assert.assertEquals
import org.junit.Test

/** The decimal helpers of utils/KotlinExtUtil.kt. */
class KotlinExtUtilTest {

    @Test
    fun divisionWithoutAnEndingDecimalGivesARoundedQuotient() {
        assertEquals(1.0 / 3, 1.0.divide(3.0), 0.0)
        // A repeating quotient is cut to a fixed number of digits, while 1/4 comes out as 0.25
        // with no trailing zeros.
        assertEquals("0.3333333333333333333333333333333333", "1".divide("3"))
        assertEquals("0.25", "1".divide("4"))
    }
}
