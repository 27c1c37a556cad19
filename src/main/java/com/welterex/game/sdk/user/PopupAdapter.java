/*
 * Rows of the saved-account drop-down on the login screen: the account's login name and a delete
 * button whose tag is the row position.
 */
package com.welterex.game.sdk.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welterex.game.sdk.config.AppConfig;
import com.welterex.game.sdk.utils.HySdkLocalCache;

import java.util.List;

public class PopupAdapter extends BaseAdapter {

	/** Told when a row's delete button is clicked; the view's tag is the row position (Integer). */
	public interface MyClickListener {
		void clickListener(View v);
	}

	private Context mContext;
	private List mItems;
	private MyClickListener mListener;

	public PopupAdapter(Context context, List accounts, MyClickListener listener) {
		mContext = context;
		mItems = accounts;
		mListener = listener;
	}

	@Override
	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext)
					.inflate(AppConfig.resourceId(mContext, "hysdk_pop_win_item", "layout"), parent, false);
		}
		TextView tvAccount = (TextView) convertView.findViewById(AppConfig.resourceId(mContext, "tv_account", "id"));
		ImageView ivDelete = (ImageView) convertView.findViewById(AppConfig.resourceId(mContext, "iv_delete", "id"));
		tvAccount.setText(getItemText(position));
		ivDelete.setTag(Integer.valueOf(position));
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.clickListener(v);
				}
			}
		});
		return convertView;
	}

	/** The text of a row: the saved account's login name. */
	protected String getItemText(int position) {
		Object name = HySdkLocalCache.getUserInfo("" + mItems.get(position)).get("loginAcctName");
		return name == null ? "" : name.toString();
	}
}
