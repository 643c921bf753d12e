package jp.welverix.adapter.feed
