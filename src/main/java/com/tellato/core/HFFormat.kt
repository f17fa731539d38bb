package com.tellato.core

import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.absoluteValue
import kotlin.math.floor

object HFFormat {
    /** Numeric string: integral values print bare ("3"), other values are rounded to six
     * decimals with trailing zeros stripped; non-finite values print as an empty string. */
    fun num(v: Double): String {
        // This check has to come first. Infinity equals its own floor and would saturate toLong,
        // and BigDecimal(Double) throws on NaN or infinity.
        if (v.isInfinite() || v.isNaN()) return ""
        // Doubles stay whole and exact well past 1e15. Larger values skip this path and print in
        // full from the BigDecimal path. -0.0 prints "0".
        if (v == floor(v) && v.absoluteValue < 1e15) return v.toLong().toString()
        // BigDecimal(v) takes the exact binary value, so 0.1 becomes 0.1000000000000000055… and
        // then "0.1" after rounding. toPlainString stops stripTrailingZeros from yielding "1E+16".
        return BigDecimal(v).setScale(6, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    }
}
