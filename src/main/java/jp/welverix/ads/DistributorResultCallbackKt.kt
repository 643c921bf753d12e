package jp.welverix.ads
