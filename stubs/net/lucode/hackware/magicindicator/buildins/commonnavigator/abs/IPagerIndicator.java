// Stand-in for the MagicIndicator tab-strip library (net.lucode.hackware.magicindicator): a small
// working replacement written from this app's callers.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * A selection marker behind the titles; this app's adapter supplies none.
 */
public interface IPagerIndicator {
}
