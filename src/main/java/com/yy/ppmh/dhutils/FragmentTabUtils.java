/*
 * Ties a ViewPager to a RadioGroup: the pager gets a FragmentPagerAdapter over the given list, and
 * two listeners mirror each other, a checked button moving the pager to its page and a selected
 * page checking its button. Buttons are matched to pages by their order among the group's
 * RadioButton children, ignoring other child views, so the n-th button stands for fragment n. Each
 * listener acts only when the other side differs, which stops the two updates from feeding back
 * into each other.
 */
package com.yy.ppmh.dhutils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.List;

/**
 * Pages the fragments in the pager and keeps the n-th radio button of the group and page n in step.
 */
public class FragmentTabUtils implements RadioGroup.OnCheckedChangeListener, ViewPager.OnPageChangeListener {
    private final ViewPager viewPager;
    private final RadioGroup radioGroup;

    public FragmentTabUtils(ViewPager viewPager, FragmentManager fragmentManager, final List<Fragment> fragments,
                            RadioGroup radioGroup) {
        this.viewPager = viewPager;
        this.radioGroup = radioGroup;
        // getItem and getCount read the fragments list live, so it must keep its size while the
        // pager uses it.
        viewPager.setAdapter(new FragmentPagerAdapter(fragmentManager) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Counts only RadioButton children, so children [button, divider, button] give index 1 the
     * third child; null when there are fewer buttons than the index needs.
     */
    private RadioButton radioButtonAt(int index) {
        int n = 0;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            View child = radioGroup.getChildAt(i);
            if (child instanceof RadioButton) {
                if (n == index) {
                    return (RadioButton) child;
                }
                n++;
            }
        }
        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (child.getId() == checkedId) {
                    // setCurrentItem fires onPageSelected, which finds this button already checked
                    // and stops, so the two listeners cannot loop.
                    if (viewPager.getCurrentItem() != n) {
                        viewPager.setCurrentItem(n);
                    }
                    return;
                }
                n++;
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        RadioButton button = radioButtonAt(position);
        // setChecked fires onCheckedChanged, which finds the pager already on this page and
        // returns.
        if (button != null && !button.isChecked()) {
            button.setChecked(true);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
