// Stand-in for androidx.browser's CustomTabsIntent: a VIEW intent (with the Custom Tabs session
// extra) and the start animation; a browser opens it as an ordinary link.
package androidx.browser.customtabs;

import android.content.Intent;
import android.os.Bundle;

public final class CustomTabsIntent {
    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public final Intent intent;
    public final Bundle startAnimationBundle;

    public CustomTabsIntent(Intent intent, Bundle startAnimationBundle) {
        this.intent = intent;
        this.startAnimationBundle = startAnimationBundle;
    }

    public static final class Builder {
        public CustomTabsIntent build() {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Bundle session = new Bundle();
            session.putBinder(EXTRA_SESSION, null);
            intent.putExtras(session);
            return new CustomTabsIntent(intent, null);
        }
    }
}
