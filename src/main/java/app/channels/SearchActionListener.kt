/*
 * Handles the search field's editor action by hiding the soft keyboard and moving focus to the
 * activity's grid, and it returns true to consume every action id.
 */
package app.channels

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import ar.renvafen.MainActivity

class SearchActionListener(val activity: MainActivity) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
        activity.grid.requestFocus()
        return true
    }
}
