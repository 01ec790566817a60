/*
 * Shows the comics saved under "my_shelf_collect" in a GridView through ShelfAdapter, with a label
 * that gives their count. One button switches the adapter into delete mode and a cancel text
 * switches it back; each hides itself and shows the other. onResume leaves delete mode and reloads
 * the saved list, so comics stored by other screens while this one was hidden appear on return.
 */
package com.yy.ppmh.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.yy.ppmh.R;
import com.yy.ppmh.adapter.ShelfAdapter;
import com.yy.ppmh.dhutils.SaveUtil;
import com.yy.ppmh.entity.CommonCartoonBean;
import com.yy.ppmh.yinzldemo.VehicleFragment;

import java.util.ArrayList;
import java.util.List;

public class ShelfFragment extends VehicleFragment {
	private GridView gv_shelf;
	private List<CommonCartoonBean> list;
	private ShelfAdapter shelfAdapter;
	private List<CommonCartoonBean> savedList;
	private ImageButton ib_delete_collect;
	private TextView tv_recrder,tv_cancel_delete;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_shelf, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		list = new ArrayList<>();
		gv_shelf = (GridView)view.findViewById(R.id.gv_shelf);
		ib_delete_collect = (ImageButton)view.findViewById(R.id.ib_delete_collect);
		tv_recrder = (TextView)view.findViewById(R.id.tv_recrder);
		tv_cancel_delete = (TextView)view.findViewById(R.id.tv_cancel_delete);
		// The adapter is given the list that onResume clears and refills, and the count label.
		shelfAdapter = new ShelfAdapter(getActivity(), list,tv_recrder);
		gv_shelf.setAdapter(shelfAdapter);
		ib_delete_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shelfAdapter.showDeleteButton(true);
				ib_delete_collect.setVisibility(View.GONE);
				tv_cancel_delete.setVisibility(View.VISIBLE);
			}
		});
		tv_cancel_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				shelfAdapter.showDeleteButton(false);
				ib_delete_collect.setVisibility(View.VISIBLE);
				tv_cancel_delete.setVisibility(View.GONE);
			}
		});

	}

	@Override
	public void onResume() {
		// Every resume starts outside delete mode, whatever state the fragment was left in when it
		// was last shown.
		ib_delete_collect.setVisibility(View.VISIBLE);
		tv_cancel_delete.setVisibility(View.GONE);
		shelfAdapter.showDeleteButton(false);
		super.onResume();
		// The list is cleared first, so a saved list that is null or empty leaves the grid empty
		// with a count of 0. Three saved comics give a count of 3.
		list.clear();
		savedList = SaveUtil.getDataList("my_shelf_collect");
		if(savedList!=null&&savedList.size()>0){
			list.addAll(savedList);
			tv_recrder.setText("当前浏览记录"+savedList.size()+"本");
			shelfAdapter.notifyDataSetChanged();
		}else {
			tv_recrder.setText("当前浏览记录0本");
			shelfAdapter.notifyDataSetChanged();
		}

	}
}
