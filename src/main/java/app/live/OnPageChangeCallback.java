/*
 * Receives page scroll-state changes, scroll progress and page selection by position.
 */
package app.live;

public interface OnPageChangeCallback {
    void onPageScrollStateChanged(int state);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}
