/*
 * Extends the framework list preference with only the constructor used for XML inflation and a
 * public alias for the label of the selected entry.
 */
package cloud.beltetix.common.view;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * A list preference whose values are numbers.
 */
public class IntListPreference extends ListPreference {
    public IntListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The text of the selected entry.
     */
    public CharSequence getSelectedEntry() {
        return getEntry();
    }
}
