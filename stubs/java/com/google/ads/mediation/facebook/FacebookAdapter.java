// Stand-in for the Facebook Audience Network mediation adapter's FacebookAdapter class: the app
// only names it as the key of its network extras; no Facebook ad is served.
package com.google.ads.mediation.facebook;

public final class FacebookAdapter {
}
