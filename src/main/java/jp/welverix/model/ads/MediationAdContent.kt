/*
 * Wraps a mediated UnifiedNativeAd as AdContent, taking the network type and the call-to-action
 * text from the caller.
 */
package jp.welverix.model.ads

import com.google.android.gms.ads.formats.UnifiedNativeAd

import jp.welverix.model.content.AdContent

class MediationAdContent(var nativeAd: UnifiedNativeAd, placementId: String, override val callToActionText: String, types: AdTypes) : AdContent(types, placementId), CallToActionAd
