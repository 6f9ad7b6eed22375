/*
 * Wraps a stored cashier id string and converts it to a long.
 */
package cloud.beltetix.agent.tax;

/**
 * The stored cashier id; the registration request carries it as a number.
 */
public class CashierId {
    private final String id;

    public CashierId(String id) {
        this.id = id;
    }

    /**
     * An id that is not a number, such as the "unidentified" default, gives 0.
     */
    public long getNumber() {
        try {
            // A null id also gives 0, because parseLong throws NumberFormatException for null.
            return Long.parseLong(id);
        } catch (NumberFormatException nfExc) {
            return 0;
        }
    }
}
