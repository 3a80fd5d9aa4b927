/*
 * Skeleton patterns that getMCFDateString adapts to each locale. pattern is a var, so a change
 * affects every caller.
 */
package com.lorvarix.connect.rapide.common

enum class MCFDateFormat(var pattern: String) {
    FULL("EEEE MMMM dd, yyyy"),
    FULL_LESS_YEAR("EEEE, MMMM dd"),
    LONG("dd MMMM yyyy"),
    MONTH_YEAR("MMMM yyyy"),
    MEDIUM("dd/MM/yy"),
    SHORT("dd/MM")
}
