/*
 * Hosts three pages in a ViewPager, in the order Home, Template, Documents. A MagicIndicator tab
 * bar is bound to the same pager, so tapping a tab and swiping keep each other in step. Each
 * fragment is looked up in the FragmentManager before a new one is made. The template page is also
 * kept in a field, so switchToTemplateTab, the MainTabHost call, can both show that page and hand
 * it a doc type.
 */
package com.lanrania.module_host;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrania.module_custom.ui.HomeFragment;
import com.lanrania.module_custom.ui.MainTabHost;
import com.lanrania.module_custom.ui.OfficeDocumentFragment;
import com.lanrania.module_custom.ui.OfficeTemplateFragment;
import com.lanrania.module_host.adapter.MainTabAdapter;
import com.lanrania.module_host.entity.TabInfoEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * The start screen: Home, Template and Documents pages with the icon tab bar below them.
 */
public class MainActivity extends AppCompatActivity implements MainTabHost {

    /**
     * This is the template fragment's index in the fragments list and the index of the second tab
     * entry. Both orders must match this value.
     */
    private static final int TEMPLATE_PAGE = 1;

    private ViewPager viewPager;
    private OfficeTemplateFragment templateFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        MagicIndicator magicIndicator = findViewById(R.id.magicIndicator);

        templateFragment = restoredOr(OfficeTemplateFragment.class, new OfficeTemplateFragment());
        final List<Fragment> fragments = Arrays.asList(
                restoredOr(HomeFragment.class, new HomeFragment()),
                templateFragment,
                restoredOr(OfficeDocumentFragment.class, new OfficeDocumentFragment()));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        // A limit of 2 keeps both other pages alive from any position, so none of the three is
        // destroyed while swiping.
        viewPager.setOffscreenPageLimit(2);

        List<TabInfoEntity> tabs = new ArrayList<>();
        tabs.add(new TabInfoEntity("首页", R.mipmap.home_int, R.mipmap.home_nor));
        tabs.add(new TabInfoEntity("模板", R.mipmap.temp_int, R.mipmap.temp_nor));
        tabs.add(new TabInfoEntity("文档", R.mipmap.document_int, R.mipmap.document_nor));
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new MainTabAdapter(this, viewPager, tabs));
        magicIndicator.setNavigator(navigator);
        // Forwards pager scroll and selection to the indicator, so the highlighted tab follows
        // swipes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    /**
     * After a recreation the pager adapter reuses the fragments the FragmentManager restored, so
     * those instances, not fresh ones, are the pages on screen.
     */
    private <T extends Fragment> T restoredOr(Class<T> type, T created) {
        // Only the first match of the class is used. On a first start the manager holds none, so
        // created is returned.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return created;
    }

    @Override
    public void switchToTemplateTab(int docType) {
        // false jumps without the scroll animation. templateFragment is assigned in onCreate, so
        // this call needs onCreate to have run.
        viewPager.setCurrentItem(TEMPLATE_PAGE, false);
        templateFragment.selectDocType(docType);
    }
}
