/*
 * Holds integer identifiers for array resources used by the agent's settings screens.
 * PrinterDeviceDialog passes printer_model_values to Resources.getStringArray to get the printer
 * model names it stores.
 */
package cloud.beltetix.agent;

public final class ArrayResources
{
    public static final int default_nds = 2130837504;
    public static final int default_place_entries = 2130837505;
    public static final int default_place_values = 2130837506;

    public static final int ecash_provider_entries;

    public static final int ecash_provider_values;

    public static final int mode_values = 2130837509;
    public static final int nds;
    public static final int nds_values = 2130837511;
    public static final int oldNds;

    public static final int printer_charset_entries = 2130837513;

    public static final int printer_model_entries = 2130837514;

    public static final int printer_model_values;

    public static final int tax_system_entries = 2130837516;

    public static final int tax_system_values = 2130837517;

    /**
     * Fields assigned here instead of at their declaration are not compile-time constants. Other
     * classes therefore read them at run time rather than inlining the values, and they cannot be
     * used as switch case labels.
     */
    static
    {
        ecash_provider_entries = 2130837507;
        ecash_provider_values = 2130837508;
        nds = 2130837510;
        oldNds = 2130837512;
        printer_model_values = 2130837515;
    }
}
