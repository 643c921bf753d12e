/*
 * Holds the infection counts that Gson reads from the listed JSON keys. Only the prefecture total
 * is declared nullable.
 */
package jp.welverix.model.map

import com.google.gson.annotations.SerializedName

data class MapStats(
    @SerializedName(value = "national_infected_people") val nationalInfectedPeople: Int,
    @SerializedName(value = "prefecture_infected_people") val prefectureInfectedPeople: Int?,
    @SerializedName(value = "prefecture_infected_people_a_week") val prefectureInfectedPeopleAWeek: Int,
    @SerializedName(value = "prefecture_infected_people_a_week_per_population") val prefectureInfectedPeopleAWeekPerPopulation: Double
)
