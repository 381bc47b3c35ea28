/*
 * Told by MyWheelView each time a scroll settles, after any snap-back.
 */
package lt.renvobex.mcity.palanga.TimePicker;

public interface WheelMovedListener {
    void onWheelMoved(MyWheelView wheel);
}
