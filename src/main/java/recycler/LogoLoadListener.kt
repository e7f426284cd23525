/*
 * Hides a channel row's initials once its logo has loaded and shows.
 */
package recycler

import android.view.View
import app.channels.ChannelViewHolder
import coil.request.ImageRequest
import coil.request.SuccessResult

class LogoLoadListener(private val holder: ChannelViewHolder) : ImageRequest.Listener {
    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
        holder.initialsView.visibility = View.GONE
    }
}
