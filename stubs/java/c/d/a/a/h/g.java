package c.d.a.a.h;

import app.map.delegate.UiSettingsDelegate;

/**
 * Stand-in for the Play services client's UiSettings: holds the settings delegate (field a).
 */
public final class g {
    public final UiSettingsDelegate a;

    public g(UiSettingsDelegate delegate) {
        this.a = delegate;
    }
}
