/*
 * Shows one comic's details and its chapter grid. onCreate reads the "detail_id" extra, starts a
 * GET request for that id and builds the grid adapter. When a parsed CartoonDetailBean arrives,
 * its chapter list is appended to listBean and initData fills the header views. Both the grid
 * adapter and the click total read listBean. Tapping a chapter opens ReadActivity with that
 * chapter's id, and tapping the type text opens SortListActivity for this comic's id and name.
 */
package com.yy.ppmh.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.yy.ppmh.R;
import com.yy.ppmh.alibaba.fastjson.JSON;
import com.yy.ppmh.entity.CartoonDetailBean;
import com.yy.ppmh.entity.CommonCartoonBean;
import com.yy.ppmh.framework.net.exception.DataException;
import com.yy.ppmh.framework.net.fgview.Action;
import com.yy.ppmh.framework.net.fgview.BaseParser;
import com.yy.ppmh.framework.net.fgview.OnResponseListener;
import com.yy.ppmh.framework.net.fgview.Request;
import com.yy.ppmh.framework.net.fgview.Response;
import com.yy.ppmh.view.MyDialog;
import com.yy.ppmh.xutils.view.ViewUtils;
import com.yy.ppmh.xutils.view.annotation.ViewInject;
import com.yy.ppmh.yinzldemo.VehicleNoSwipbackActivity;

import java.util.ArrayList;

public class CartoonDetailsActivity extends VehicleNoSwipbackActivity {

	/**
	 * These fields are bound from the layout by ViewUtils.inject in onCreate, so none of them may
	 * be used before that call.
	 */
	@ViewInject(R.id.ibtn_details_back)
	private ImageButton ibtn_details_back;
	@ViewInject(R.id.ibtn_details_share)
	private ImageButton ibtn_details_share;
	@ViewInject(R.id.iv_details_pic)
	private SimpleDraweeView iv_details_pic;
	@ViewInject(R.id.tv_detail_name)
	private TextView tv_detail_name;
	@ViewInject(R.id.tv_detail_type)
	private TextView tv_detail_type;
	@ViewInject(R.id.tv_detail_writer)
	private TextView tv_detail_writer;
	@ViewInject(R.id.tv_detail_qianyue)
	private TextView tv_detail_qianyue;
	@ViewInject(R.id.tv_detail_click)
	private TextView tv_detail_click;
	@ViewInject(R.id.gv_details_list)
	private GridView gv_details_list;
	@ViewInject(R.id.ll_detail_conter)
	private LinearLayout ll_detail_conter;
	@ViewInject(R.id.iv_detail_vip)
	private ImageView iv_detail_vip;

	/**
	 * Holds an empty bean made in initView until a parsed response replaces it.
	 */
	private CartoonDetailBean detailBean;
	private DetailsChapterAdapter chapterAdapter;
	/**
	 * Chapters shown in the grid; initData also sums their click counts for the header.
	 */
	private ArrayList<CommonCartoonBean> listBean;
	/**
	 * Id passed by the launching intent and appended to the detail request's query string.
	 */
	private String detail_id;
	private MyDialog myDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cartoon_details);
		// Must run after setContentView so that the annotated views can be found in the inflated
		// layout.
		ViewUtils.inject(this);
		detail_id = getIntent().getStringExtra("detail_id");
		querydata();
		// Creates listBean and chapterAdapter, which the response handler fills and refreshes.
		initView();
	}

	private void initView() {
		detailBean = new CartoonDetailBean();
		listBean = new ArrayList<CommonCartoonBean>();
		// Both click registrations route to this activity's onClick, which switches on the view
		// id.
		ibtn_details_back.setOnClickListener(this);
		chapterAdapter = new DetailsChapterAdapter();
		gv_details_list.setAdapter(chapterAdapter);
		tv_detail_type.setOnClickListener(this);
	}

	private void initData() {
		// Called only after a non-null bean has arrived, so listBean already holds that bean's
		// chapters.
		if (detailBean != null) {
			if (!TextUtils.isEmpty(detailBean.getLitpic())) {
				iv_details_pic.setImageURI(Uri.parse(detailBean.getLitpic()));
			}
			tv_detail_name.setText(detailBean.getTypename());
			tv_detail_writer.setText(detailBean.getWriter());
			tv_detail_type.setText(detailBean.getInfo());
			int clicknum = 0;
			// Sums every chapter's click string. A value that does not parse ends the loop and
			// keeps the sum so far: clicks "10", "5", "x", "7" show 15.
			try {
				for (int i = 0; i < listBean.size(); i++) {
					clicknum += Integer.parseInt(listBean.get(i).getClick());
				}
			} catch (Exception e) {
			}
			// The count is wrapped in a font tag so that only the number shows in orange.
			tv_detail_click.setText(Html.fromHtml("点击：<font color=#fc6600>" + clicknum + "</font>"));
		}
	}

	/**
	 * Reads listBean directly, so it must be notified after listBean changes; getItem and
	 * getItemId both return the position itself, not the chapter.
	 */
	class DetailsChapterAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (listBean != null) {
				return listBean.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates a row only when no recycled view is given, and caches its child views in a
			// Holder tag so that later binds skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(CartoonDetailsActivity.this).inflate(
						R.layout.item_cartoon_details_chapter_list, null);
				holder = new Holder();
				holder.iv_item_detail_new = (ImageView) convertView.findViewById(R.id.iv_item_detail_new);
				holder.iv_item_detail_vip = (ImageView) convertView.findViewById(R.id.iv_item_detail_vip);
				holder.tv_item_detail_name = (TextView) convertView.findViewById(R.id.tv_item_detail_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Only the title is set; a null entry leaves the recycled row's old text in place.
			if (listBean != null && listBean.get(position) != null) {
				holder.tv_item_detail_name.setText(listBean.get(position).getTitle());
			}
			// A fresh listener is set on each bind, so a recycled row opens the chapter now at its
			// position rather than the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Chapters without an id are not opened.
					if (!TextUtils.isEmpty(listBean.get(position).getId())) {
						Intent intent = new Intent();
						intent.setClass(CartoonDetailsActivity.this, ReadActivity.class);
						intent.putExtra("detail_id", listBean.get(position).getId());
						startActivity(intent);
					}
				}
			});
			return convertView;
		}

		class Holder {
			ImageView iv_item_detail_new;
			ImageView iv_item_detail_vip;
			TextView tv_item_detail_name;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_details_back:
			onBackPressed();
			break;
		// Passes the id and name from detailBean as it stands at tap time, with "indexFlag" set to
		// "0".
		case R.id.tv_detail_type:
			Intent intent = new Intent();
			intent.setClass(this, SortListActivity.class);
			intent.putExtra("indexFlag", "0");
			intent.putExtra("typeId", detailBean.getId());
			intent.putExtra("sort_name", detailBean.getTypename());
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	// 获取详情页面数据
	public void querydata() {
		Request<CartoonDetailBean> req = new Request<CartoonDetailBean>();
		// A null body gives a null bean, and onResponseFinished then leaves the screen unchanged;
		// an unparsable one is a data error.
		req.setRequestMethod(Request.METHOD_GET);
		req.setBaseParser(new BaseParser<CartoonDetailBean>() {
			@Override
			public CartoonDetailBean parseResData(String resBody) throws DataException {
				// An empty string is treated the same as a null body.
				if (resBody != null && !resBody.equals("")) {
					try {
						return JSON.parseObject(resBody, CartoonDetailBean.class);
					} catch (Exception e) {
						throw new DataException(String.valueOf(e));
					}
				}
				return null;
			}
		});
		try {
			req.setUrl("http://203.0.113.10:8080/yycomic/loadSerialInfo?id=" + detail_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Action action = new Action(this);
		action.setDefaultLoadingTipOpen(true);
		action.setShowErrorDialog(true);
		action.execute(req, new OnResponseListener<CartoonDetailBean>() {

			@Override
			public void onResponseFinished(Request<CartoonDetailBean> request, Response<CartoonDetailBean> response) {
				// Only a non-null bean changes state: its chapters are appended to listBean rather
				// than replacing it, then the header is refreshed so that the click sum includes
				// them.
				if (response != null) {
					CartoonDetailBean bean = response.getT();
					if (bean != null) {
						detailBean = bean;
						if (detailBean.getArchivesList() != null) {
							listBean.addAll(detailBean.getArchivesList());
							chapterAdapter.notifyDataSetChanged();
						}
						initData();
					}
				}
			}

			// The error callbacks leave the screen as it is.
			@Override
			public void onResponseDataError(Request<CartoonDetailBean> request) {
			}

			@Override
			public void onResponseConnectionError(Request<CartoonDetailBean> request, int statusCode) {
			}

			@Override
			public void onResponseOtherError(Request<CartoonDetailBean> request, Response.ErrorMsg errorMsg) {
			}
		});
	}

}
