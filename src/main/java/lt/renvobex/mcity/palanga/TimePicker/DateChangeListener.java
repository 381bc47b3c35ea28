/*
 * Receives the date and time the picker's wheels currently select.
 */
package lt.renvobex.mcity.palanga.TimePicker;

import java.util.Calendar;

public interface DateChangeListener {
    void onDateChanged(Calendar calendar);
}
