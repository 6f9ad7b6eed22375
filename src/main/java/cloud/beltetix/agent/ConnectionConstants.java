/*
 * Holds one default port value, 443.
 */
package cloud.beltetix.agent;

/**
 * Connection information.
 */
public final class ConnectionConstants {
  public static final Integer DEFAULT_PORT = 443;
}
