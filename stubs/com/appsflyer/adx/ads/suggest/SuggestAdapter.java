// Stand-in for the in-house cross-promotion adapter com.appsflyer.adx.ads.suggest.SuggestAdapter: one cell per
// suggested app, labelled with its package name.
package com.appsflyer.adx.ads.suggest;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SuggestAdapter extends BaseAdapter {
    private final List<AppSuggest> apps;

    public SuggestAdapter(List<AppSuggest> apps) {
        this.apps = apps;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public AppSuggest getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        view.setGravity(Gravity.CENTER);
        view.setMaxLines(2);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setText(getItem(position).getPackageName());
        return view;
    }
}
