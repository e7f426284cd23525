/*
 * Keeps the main screen's search query equal to the search field text and refreshes the list after
 * every edit.
 */
package app.channels;

import android.text.Editable;
import android.text.TextWatcher;

import ar.renvafen.MainActivity;

public final class SearchTextWatcher implements TextWatcher {

    public final MainActivity activity;

    public SearchTextWatcher(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String res = "";
        MainActivity activity = this.activity;
        // A null editable is treated as an empty query.
        if (editable != null) {
            res = editable.toString();
        }
        activity.searchQuery = res;
        activity.refreshList();
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Only the final text matters, so the before and on hooks do nothing.
        return;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        return;
    }
}
