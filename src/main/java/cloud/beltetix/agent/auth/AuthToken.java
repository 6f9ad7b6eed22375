/*
 * Holder for a token string that getToken returns.
 */
package cloud.beltetix.agent.auth;

public class AuthToken {
  private String token;

  public AuthToken(String scheme, String token) {
    this.token = token;
  }

  public String getToken() {
    return token;
  }
}
