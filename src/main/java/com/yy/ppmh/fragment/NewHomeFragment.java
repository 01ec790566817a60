/*
 * Hosts the home tab's three child pages in a ViewPager: HomeFragment, SortFragment with argument
 * 1, and RankFragment. FragmentTabUtils ties the pager to the rg_tab RadioGroup, and a search
 * button opens SearchActiviry. Everything is set up in initview each time a view is created, after
 * ViewUtils.inject fills the annotated fields.
 */
package com.yy.ppmh.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.yy.ppmh.R;
import com.yy.ppmh.activity.SearchActiviry;
import com.yy.ppmh.dhutils.FragmentTabUtils;
import com.yy.ppmh.xutils.view.ViewUtils;
import com.yy.ppmh.xutils.view.annotation.ViewInject;
import com.yy.ppmh.yinzldemo.VehicleFragment;

import java.util.ArrayList;
import java.util.List;

public class NewHomeFragment extends VehicleFragment {
    @ViewInject(R.id.rg_tab)
    RadioGroup rg_tab;
    @ViewInject(R.id.imb_home_search)
    ImageButton imb_home_search;
    @ViewInject(R.id.viewPager)
    ViewPager viewPager;
    List<Fragment> fragments = new ArrayList<>();

    FragmentTabUtils fragmentTabUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_newhome, container, false);
        ViewUtils.inject(this, contentView);
        initview();
        return contentView;
    }

    private void initview() {
        fragments.add(new HomeFragment());
        fragments.add(new SortFragment(1));
        fragments.add(new RankFragment());
        // The child fragment manager is used because these pages are nested inside this fragment,
        // so their lifecycle follows its own.
        fragmentTabUtils = new FragmentTabUtils(viewPager, getChildFragmentManager(), fragments, rg_tab);
       imb_home_search.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               launch(SearchActiviry.class);
           }
       });
    }
}
