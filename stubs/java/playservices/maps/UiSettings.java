package playservices.maps;

import app.map.delegate.UiSettingsDelegate;

/**
 * Stand-in for the Play services client's UiSettings: holds the settings delegate.
 */
public final class UiSettings {
    public final UiSettingsDelegate delegate;

    public UiSettings(UiSettingsDelegate delegate) {
        this.delegate = delegate;
    }
}
