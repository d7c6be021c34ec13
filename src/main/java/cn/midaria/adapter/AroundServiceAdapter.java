/*
 * Shows ServiceRecord entries as one text label each, with the service name, and opens WebActivity
 * with the record's URL when a label is tapped. The adapter keeps its own ArrayList: addItems
 * appends to it, setItems replaces its contents in place, and both then refresh every row.
 * onCreateViewHolder and onBindViewHolder simply forward to createHolder and bindHolder.
 * SpaceItemDecoration is a separate helper that puts a right-hand gap after every item except the
 * last.
 */
package cn.midaria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.midaria.R;
import cn.midaria.activity.WebActivity;
import cn.midaria.model.ServiceRecord;

import java.util.ArrayList;
import java.util.List;

public class AroundServiceAdapter extends RecyclerView.Adapter<AroundServiceAdapter.AroundServiceHolder> {

	private Context mContext;
	private LayoutInflater inflater;
	private List<ServiceRecord> items;

	@Override
	public void onBindViewHolder(AroundServiceHolder holder, int position) {
		bindHolder(holder,position);
	}

	@Override
	public AroundServiceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createHolder(parent, viewType);
	}

	public AroundServiceAdapter(Context context) {
		this(context,null);
	}

	public AroundServiceAdapter(Context context, List<ServiceRecord> list) {
		mContext = context;
		inflater = LayoutInflater.from(context);
		// Copies the given list, so later changes to the caller's list do not reach the adapter; a
		// null list gives an empty one and a count of 0.
		items = (list != null) ? new ArrayList<>(list) : new ArrayList<ServiceRecord>();

	}

	public void addItems(List<ServiceRecord> list) {
		// Null input is ignored, leaving the current items and display unchanged; setItems follows
		// the same rule.
		if (list != null) {
			items.addAll(list);
			notifyDataSetChanged();
		}
	}

	public void setItems(List<ServiceRecord> list) {
		if (list != null) {
			items.clear();
			items.addAll(list);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getItemCount() {
		return items.size();
	}

	public  AroundServiceHolder createHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.view_around_service_item,parent,false);
		AroundServiceHolder holder = new AroundServiceHolder(view);
		// The label is looked up once here and kept in the holder, so binding does not search the
		// view tree again.
		holder.valueView = (TextView) view.findViewById(R.id.tv_around_servise_value);
		return holder;
	}

	public void bindHolder(AroundServiceHolder holder, final int position) {
		holder.valueView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, WebActivity.class);
				// The URL is sent under the extra key "url" and is read from items when the tap
				// happens, not when the row is bound.
				intent.putExtra("url", items.get(position).getUrl());
				mContext.startActivity(intent);
			}
		});
		// The whole record is also kept as the label's tag.
		holder.valueView.setTag(items.get(position));
		holder.valueView.setText(items.get(position).getServiceName());
	}


	public static class AroundServiceHolder extends RecyclerView.ViewHolder {

		TextView valueView;

		public AroundServiceHolder(View itemView) {
			super(itemView);
		}
	}

	public static class SpaceItemDecoration extends RecyclerView.ItemDecoration{

		private int spacing;

		public SpaceItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
								   RecyclerView.State state) {
			super.getItemOffsets(outRect, view, parent, state);
			// Only the right edge gets spacing, which suits a horizontal row: with three items and
			// spacing 8, items 0 and 1 get 8 on their right and item 2 gets none, so there is no
			// trailing gap.
			if(parent.getChildPosition(view) != parent.getAdapter().getItemCount() - 1){
				outRect.set(0,0,spacing,0);
			}
		}
	}
	
}
