/*
 * Checked exception with no message, thrown by addAuthHeaders without a token.
 */
package cloud.beltetix.agent.api;

public class AuthException extends Exception {
}
