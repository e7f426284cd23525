/*
 * Process-wide static holder for a channel list and an int version.
 */
package app.channels;

import java.util.List;

public abstract class AppState {
   public static int version;
   public static List channels = M1.q_2.i;
}
