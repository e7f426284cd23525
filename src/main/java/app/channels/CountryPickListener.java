/*
 * Stores the country picked in the picker dialog and reloads the channel list for it.
 */
package app.channels;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import ar.renvafen.MainActivity;

import storage.PrefsStore;

import java.util.ArrayList;
import java.util.List;

public final class CountryPickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final List codes;

    public CountryPickListener(MainActivity activity, ArrayList codes) {
        this.activity = activity;
        this.codes = codes;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        List codes = this.codes;

        PrefsStore store = activity.prefs;
        // which is a dialog position, and it is valid here because codes was built in the same
        // order as the dialog labels.
        String code = (String) codes.get(which);
        String key = "country";
        SharedPreferences prefs = store.preferences;

        // The code is saved under "country" before the reload, so loadChannels reads the new
        // value. apply updates the in-memory preferences at once and writes to disk in the
        // background.
        prefs.edit().putString(key, code).apply();
        activity.updateCountryLabel();
        activity.loadChannels(false);
    }
}
