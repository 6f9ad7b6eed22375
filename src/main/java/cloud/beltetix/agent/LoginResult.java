/*
 * Empty marker type passed to LoginResultListener callbacks.
 */
package cloud.beltetix.agent;

public interface LoginResult {
}
