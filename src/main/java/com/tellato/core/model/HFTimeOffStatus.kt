/*
 * Possible states of a time-off request, with lowercase constant names.
 */
package com.tellato.core.model

enum class HFTimeOffStatus { pending, approved, denied }
