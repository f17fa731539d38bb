package com.tellato.core

/** View of a synced time entry, what the "today" tile needs, with the date as an epoch day. */
data class HFTimeEntryView(val userId: String?, val userName: String, val epochDay: Long, val minutesWorked: Int)
