/*
 * Supplies the tabs for a MagicIndicator CommonNavigator linked to a ViewPager, one tab per
 * TabInfoEntity in the list given to the constructor. getTitleView builds each tab from a layout
 * holding an icon and a label, starts it in the unselected colors, and wires a click to switch the
 * ViewPager page. The navigator then calls the tab's listener: onSelected and onDeselected swap
 * the icon resource, the icon tint, the label color and the highlight background. Both colors are
 * read once in the constructor and shared by every tab.
 */
package com.lanrania.module_host.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanrania.module_host.R;
import com.lanrania.module_host.entity.TabInfoEntity;

import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

public class MainTabAdapter extends CommonNavigatorAdapter {

    /**
     * Tab data in display order. Its size is the tab count, and tab i selects page i when clicked.
     */
    private List<TabInfoEntity> tabTitleList;
    private FragmentActivity activity;
    private ViewPager viewPager;
    private final int selectColor;
    private final int unselectColor;
    private IPagerIndicator iPagerIndicator;

    public MainTabAdapter(FragmentActivity activity, ViewPager viewPager, List<TabInfoEntity> tabTitleList) {
        this.activity = activity;
        this.tabTitleList = tabTitleList;
        this.viewPager = viewPager;
        // Colors are resolved once from the activity, and each tab uses them both as the icon tint
        // and as the text color.
        unselectColor = ContextCompat.getColor(activity, R.color.main_nav_unselected_color);
        selectColor = ContextCompat.getColor(activity, R.color.main_nav_selected_color);
    }

    @Override
    public int getCount() {
        return tabTitleList.size();
    }

    @Override
    public IPagerTitleView getTitleView(Context context, int index) {
        CommonPagerTitleView commonPagerTitleView = new CommonPagerTitleView(context);
        commonPagerTitleView.setContentView(R.layout.module_host_tab_item_layout);
        ImageView ivTabIcon = commonPagerTitleView.findViewById(R.id.ivTabIcon);
        TextView tvTabName = commonPagerTitleView.findViewById(R.id.tvTabName);
        // Fetched once per view and captured by both listeners below, so each tab keeps using the
        // entry it was built from.
        TabInfoEntity tabInfo = tabTitleList.get(index);
        ivTabIcon.setImageResource(tabInfo.getUnSelIcon());
        ivTabIcon.setColorFilter(unselectColor);
        tvTabName.setText(tabInfo.getName());
        tvTabName.setTextColor(unselectColor);
        commonPagerTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager != null) {
                    // Passing false switches pages without the scroll animation. The null check
                    // covers an adapter built without a pager.
                    viewPager.setCurrentItem(index, false);
                }
            }
        });
        commonPagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
            @Override
            public void onSelected(int selectedIndex, int totalCount) {
                ivTabIcon.setImageResource(tabInfo.getSelIcon());
                ivTabIcon.setColorFilter(selectColor);
                tvTabName.setTextColor(selectColor);
                commonPagerTitleView.setBackgroundResource(R.drawable.main_nav_item_selected_bg);
            }

            @Override
            public void onDeselected(int deselectedIndex, int totalCount) {
                ivTabIcon.setImageResource(tabInfo.getUnSelIcon());
                ivTabIcon.setColorFilter(unselectColor);
                // Clearing the background removes the highlight set in onSelected.
                commonPagerTitleView.setBackground(null);
                tvTabName.setTextColor(unselectColor);
            }

            // Left empty, so swipe progress does not blend colors. The tab's look changes only in
            // onSelected and onDeselected.
            @Override
            public void onLeave(int leavingIndex, int totalCount, float leavePercent, boolean leftToRight) {

            }

            @Override
            public void onEnter(int enteringIndex, int totalCount, float enterPercent, boolean leftToRight) {

            }
        });
        return commonPagerTitleView;
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        return iPagerIndicator;
    }

}
