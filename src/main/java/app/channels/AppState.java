/*
 * Process-wide static holder for a channel list and the index of the channel last played in it.
 */
package app.channels;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class AppState {
   public static int index;
   public static List channels = CollectionsKt.emptyList();
}
