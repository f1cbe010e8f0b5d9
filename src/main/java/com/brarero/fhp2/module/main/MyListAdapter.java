/*
 * Shows each TitleDTO as a row with its icon and title. New rows are inflated once and then
 * reused: a holder with the two views is kept in the row's tag. Each new row gets a fixed height
 * of 250 pixels and the parent's full width.
 */
package com.brarero.fhp2.module.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarero.fhp2.R;

import java.util.List;

public class MyListAdapter extends BaseAdapter {

  private List<TitleDTO> titleDTOS;
  private Context mContext;
  private LayoutInflater layoutInflater;

  public MyListAdapter(Context context, List<TitleDTO> titleDTOS) {
    mContext = context;
    this.titleDTOS = titleDTOS;
    layoutInflater = LayoutInflater.from(context);
  }

  @Override public int getCount() {
    return titleDTOS.size();
  }

  @Override public Object getItem(int position) {
    return titleDTOS.get(position);
  }

  @Override public long getItemId(int position) {
    // Every item reports id 0, so ids cannot tell items apart.
    return 0;
  }

  @Override public View getView(int position, View view, ViewGroup viewGroup) {
    TitleDTO dto = titleDTOS.get(position);
    ViewHolder holder;
    if (view == null) {
      // Inflated without a parent, so the layout params are set explicitly below.
      view = layoutInflater.inflate(R.layout.layout_item, null);
      holder = new ViewHolder();
      holder.icIV = view.findViewById(R.id.ic_iv);
      holder.titleTV = view.findViewById(R.id.title_tv);
      AbsListView.LayoutParams params = new AbsListView.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, 250);
      view.setLayoutParams(params);
      view.setTag(holder);
    }else {
      // A reused row keeps its earlier holder; only the icon and the text are rebound below.
      holder = (ViewHolder) view.getTag();
    }

    holder.icIV.setImageResource(dto.ic);
    holder.titleTV.setText(dto.title);
    return view;
  }

  public class ViewHolder{
    ImageView icIV;
    TextView titleTV;
  }
}
