/*
 * Groups work log statuses into filter options with display labels; Active covers both Open and
 * InProgress, and All accepts every status.
 */
package com.tellato.core.model

enum class HFStatusFilter(val label: String) {
  All("All"),
  Active("Active"),
  Waiting("Waiting"),
  Done("Done"),
  Review("Review");

  fun matches(status: HFWorkLogStatus): Boolean = when (this) {
    All -> true
    Active -> status == HFWorkLogStatus.Open || status == HFWorkLogStatus.InProgress
    Waiting -> status == HFWorkLogStatus.WaitingOnParts
    Done -> status == HFWorkLogStatus.Done
    Review -> status == HFWorkLogStatus.Review
  }
}
