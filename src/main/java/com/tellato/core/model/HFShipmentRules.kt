/*
 * Guesses a carrier key from a tracking number and builds that carrier's tracking link; any
 * carrier key it does not recognize gets a web search link instead.
 */
package com.tellato.core.model

import java.net.URLEncoder

object HFShipmentRules {
  fun trackingUrl(carrier: String, number: String): String {
    // Trimmed and encoded so spaces or symbols cannot break the URL query.
    val n = URLEncoder.encode(number.trim(), "UTF-8")
    return when (carrier) {
      "ups" -> "https://www.ups.com/track?tracknum=$n"
      "usps" -> "https://tools.usps.com/go/TrackConfirmAction?tLabels=$n"
      "fedex" -> "https://www.fedex.com/fedextrack/?trknbr=$n"
      "dhl" -> "https://www.dhl.com/us-en/home/tracking/tracking-express.html?tracking-id=$n"
      else -> "https://www.google.com/search?q=${n}+tracking"
    }
  }

  fun guessCarrier(raw: String): String {
    // Spaces are removed and letters uppercased so that spaced or lowercase input still matches
    // the patterns below.
    val s = raw.replace("\\s".toRegex(), "").uppercase()
    if (s.startsWith("1Z") && s.length == 18) return "ups"
    if (Regex("^(9[1-5]\\d{18,24}|82\\d{8})$").matches(s)) return "usps"
    if (Regex("^[A-Z]{2}\\d{9}US$").matches(s)) return "usps"
    if (Regex("^\\d{10}$").matches(s)) return "dhl"
    if (Regex("^(\\d{12}|\\d{15}|\\d{20}|\\d{22})$").matches(s)) return "fedex"
    // Input that matches no rule above also falls back to fedex.
    return "fedex"
  }
}
