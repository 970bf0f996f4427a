// Stand-in for the MagicIndicator tab-strip library (net.lucode.hackware.magicindicator): a small
// working replacement written from this app's callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A selection marker drawn behind the titles. An implementation that is a View is laid over the
 * whole navigator and told which page is selected.
 */
public interface IPagerIndicator {

    void onPageSelected(int position);
}
