/*
 * Binds a list of AppList entries into RecyclerView rows that show each app's name and icon. A tap
 * on the icon opens that entry's application link through ACTION_VIEW. onCreateViewHolder and
 * onBindViewHolder forward to createAppListViewHolder and bindItem, which inflate list_appstore
 * and fill the row. The click listener is set once per holder and looks up its item when tapped.
 */
package com.di.zoomhdcamera.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.parser.AppList;

import java.util.ArrayList;

public class AppListAdapter extends RecyclerView.Adapter {

    Context context;
    View currentView;
    LayoutInflater inflater;
    /**
     * Replaced by the constructor's list, which is kept by reference rather than copied.
     */
    ArrayList<AppList> items = new ArrayList<>();

    class AppListViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        TextView title;

        public AppListViewHolder(final View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.txtname);
            logo = itemView.findViewById(R.id.imglogo);
            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        // getAdapterPosition is read at tap time, so a recycled holder opens the
                        // entry it currently shows. When no app can handle ACTION_VIEW, the toast
                        // below appears instead.
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(items.get(getAdapterPosition()).getApplicationLink())));
                    }
                    catch (ActivityNotFoundException e)
                    {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppListViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAppListViewHolder makes every holder this adapter uses.
        bindItem((AppListViewHolder) holder, position);
    }

    public AppListAdapter(Context context, ArrayList<AppList> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    public AppListViewHolder createAppListViewHolder(ViewGroup parent, int viewType) {
        currentView = inflater.inflate(R.layout.list_appstore, parent, false);
        return new AppListViewHolder(currentView);
    }

    public void bindItem(AppListViewHolder holder, int position) {
        holder.title.setText(items.get(position).getApplicationName());
        // The launcher icon stays in place until the icon link has loaded.
        Glide.with(context).load(items.get(position).getIconLink()).placeholder(R.mipmap.ic_launcher).into(holder.logo);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
