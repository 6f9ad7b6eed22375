/*
 * Exposes a fixed set of generated layout resource ids as constants in the agent package, so
 * callers use these names instead of R.layout directly.
 */
package cloud.beltetix.agent;

/**
 * Layout ids inflated or set as content views by the activities and dialogs.
 */
public final class ResLayout {
    public static final int activity_login = R.layout.activity_login;
    public static final int ibox_login_dialog = R.layout.ibox_login_dialog;
    public static final int login_dialog = R.layout.login_dialog;
    public static final int printer_select = R.layout.printer_select;
    public static final int test_purchase_dialog = R.layout.test_purchase_dialog;
}
