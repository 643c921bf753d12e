/*
 * Builds the HTTP body for the upsertInstallation GraphQL mutation from a ParseInstallation. Each
 * installation field goes into a variables map under a MutationKey. createRequestBody, from
 * GraphQLQuery, then pairs that map with the fixed mutation text. The mutation requests only the
 * ok field in its reply.
 */
package jp.welverix.api

import jp.welverix.model.ParseInstallation
import jp.welverix.model.graphql.GraphQLQuery
import jp.welverix.model.graphql.GraphQLVariableBuilder
import jp.welverix.model.graphql.MutationKey
import okhttp3.RequestBody

/**
 * ${'$'} puts a literal dollar sign into the raw string, so each $name is a GraphQL variable
 * rather than Kotlin interpolation. Types ending in ! are required, so those variables need
 * non-null values; gender and age may be null.
 */
private val query = """mutation Query(
  ${'$'}uuid:String!,
  ${'$'}appIdentifier:String!,
  ${'$'}deviceType:OS!,
  ${'$'}appName:String!,
  ${'$'}localeIdentifier:String!,
  ${'$'}appVersion:String!,
  ${'$'}timeZone:String!,
  ${'$'}instanceId:String!,
  ${'$'}schedules:[String!]!,
  ${'$'}channels:[String!]!,
  ${'$'}prefectures:[Int!]!,
  ${'$'}trainCodes:[Int!]!,
  ${'$'}cities:[String!]!,
  ${'$'}tabs:[Int!]!,
  ${'$'}gender:Gender,
  ${'$'}age:Age) {
  upsertInstallation(
    uuid: ${'$'}uuid,
    appIdentifier: ${'$'}appIdentifier,
    deviceType: ${'$'}deviceType,
    appName: ${'$'}appName,
    localeIdentifier: ${'$'}localeIdentifier,
    appVersion: ${'$'}appVersion,
    timeZone: ${'$'}timeZone,
    instanceId: ${'$'}instanceId,
    schedules: ${'$'}schedules,
    channels: ${'$'}channels,
    prefectures: ${'$'}prefectures,
    trainCodes: ${'$'}trainCodes,
    cities: ${'$'}cities,
    tabs: ${'$'}tabs,
    gender: ${'$'}gender,
    age: ${'$'}age) {
    ok
  }
}"""

class InstallationUpsertQuery : GraphQLQuery {
  fun upsertInstallation(installation: ParseInstallation): RequestBody {
    // GraphQL matches variables by name, so each MutationKey must name a variable declared above.
    // PREFECTURES is filled from installation.areas, so the field name and the variable name
    // differ.
    val variables = GraphQLVariableBuilder.create()
        .with(MutationKey.DEVICE_TYPE, installation.deviceType)
        .with(MutationKey.UUID, installation.uuId)
        .with(MutationKey.APP_IDENTIFIER, installation.appIdentifier)
        .with(MutationKey.APP_NAME, installation.appName)
        .with(MutationKey.LOCALE_IDENTIFIER, installation.localeIdentifier)
        .with(MutationKey.APP_VERSION, installation.appVersion)
        .with(MutationKey.TIME_ZONE, installation.timeZone)
        .with(MutationKey.INSTANCE_ID, installation.instanceId)
        .with(MutationKey.SCHEDULES, installation.schedules)
        .with(MutationKey.CHANNELS, installation.channels)
        .with(MutationKey.PREFECTURES, installation.areas)
        .with(MutationKey.TRAIN_CODES, installation.trainCodes)
        .with(MutationKey.CITIES, installation.cities)
        .with(MutationKey.TABS, installation.tabs)
        .with(MutationKey.GENDER, installation.gender)
        .with(MutationKey.AGE, installation.age)
        .build()

    // query is the file-level mutation text declared above.
    return createRequestBody(query, variables)
  }
}
