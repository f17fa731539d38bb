package com.tellato.core.model

/** A work log's status, as the [HFStatusFilter] entries group it. */
enum class HFWorkLogStatus { Open, InProgress, WaitingOnParts, Done, Review }
