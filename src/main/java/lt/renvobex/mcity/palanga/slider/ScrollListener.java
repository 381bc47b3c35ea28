/*
 * Callback the scroll view uses to report which side a swipe settled on.
 */
package lt.renvobex.mcity.palanga.slider;

public interface ScrollListener{
	void onSwipeToSide();
	void onSwipeToMain();
}
