/*
 * Process-wide static holder for a channel list and an int version.
 */
package app.channels;

import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class AppState {
   public static int version;
   public static List channels = CollectionsKt.emptyList();
}
