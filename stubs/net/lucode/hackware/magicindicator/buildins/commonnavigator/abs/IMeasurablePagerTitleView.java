// Stand-in for net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IMeasurablePagerTitleView of
// MagicIndicator 1.6 (not served by the registry): a title that tells where its content (text) lies inside it.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IMeasurablePagerTitleView extends IPagerTitleView {

    int getContentLeft();

    int getContentTop();

    int getContentRight();

    int getContentBottom();
}
