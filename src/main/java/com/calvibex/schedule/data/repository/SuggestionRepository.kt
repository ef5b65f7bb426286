/*
 * Filters seeded growth suggestions by age in months, optionally capped in count.
 */
package com.calvibex.schedule.data.repository

import com.calvibex.schedule.data.model.GrowthSuggestion

object SuggestionRepository {
    /**
     * If no suggestion matches the age, returns those matching age 0 instead.
     */
    fun forAgeMonths(ageMonths: Int): List<GrowthSuggestion> =
        SeedData.growthSuggestions.filter { it.matches(ageMonths) }
            .ifEmpty { SeedData.growthSuggestions.filter { it.matches(0) } }

    fun forAgeMonths(ageMonths: Int, limit: Int): List<GrowthSuggestion> =
        forAgeMonths(ageMonths).take(limit)
}
