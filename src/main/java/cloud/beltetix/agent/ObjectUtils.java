/*
 * Null-tolerant equality: two nulls are equal, one null is not.
 */
package cloud.beltetix.agent;

public class ObjectUtils {
  public static boolean equal(Object a, Object b) {
    return a == b || (a != null && a.equals(b));
  }
}
