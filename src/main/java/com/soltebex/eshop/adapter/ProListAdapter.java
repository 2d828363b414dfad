/*
 * ArrayAdapter that shows each ProBean's name in one TextView per row. getCount and getItem read
 * the list held in mList, which setList can replace, instead of ArrayAdapter's own copy of the
 * data. Rows are reused through a ProView tag that holds the name view and the bean bound to the
 * row.
 */
package com.soltebex.eshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltebex.eshop.R;
import com.soltebex.eshop.entity.ProBean;

import java.util.List;

public class ProListAdapter extends ArrayAdapter<ProBean> {
    /**
     * ProView is the per-row tag: it caches the name view so it is not looked up again, and it
     * records which bean the row shows.
     */
    public static class ProView {
        public LinearLayout content_view;
        public TextView name;
        public ProBean proBean;
    }

    private List<ProBean> mList;
    private Context mContext;
    private int mResource;
    private int mSelected = 0;

    public ProListAdapter(Context context, int resourceId,
                          List<ProBean> objects) {
        super(context, resourceId, objects);
        mContext = context;
        mResource = resourceId;
        mList = objects;
    }

    @Override
    public int getCount() {
        // A null list gives an empty adapter instead of throwing.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public ProBean getItem(int position) {
        return mList.get(position);
    }

    /**
     * Swaps in the new list reference without copying it and redraws; ArrayAdapter's own data
     * stays as given to the constructor.
     */
    public void setList(List<ProBean> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ProView proview;
        // A null list or a null bean at this position falls back to ArrayAdapter's default row for
        // that position.
        if (mList != null) {
            ProBean proBean = mList.get(position);
            if (proBean != null) {
                if (convertView != null) {
                    view = convertView;
                    proview = (ProView) view.getTag();
                } else {
                    proview = new ProView();
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(mResource, null);
                    proview.name = (TextView) view.findViewById(R.id.name);
                    view.setTag(proview);
                }
                proview.name.setText(proBean.name);
                // Storing the bean lets code that only holds the row view find the item it shows.
                proview.proBean = proBean;
                view.setTag(proview);
                return view;
            }
        }
        return super.getView(position, convertView, parent);
    }
}
