/*
 * Three-valued outcome whose constants carry no data: OK, DENIED or FAIL.
 */
package app.channels;

public enum LoadResult {
    OK,
    DENIED,
    FAIL
}
