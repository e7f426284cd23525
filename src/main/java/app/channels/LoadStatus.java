/*
 * Two-value outcome, DONE or NO_NETWORK, with no further data.
 */
package app.channels;

public enum LoadStatus {
   DONE,
   NO_NETWORK;
}
