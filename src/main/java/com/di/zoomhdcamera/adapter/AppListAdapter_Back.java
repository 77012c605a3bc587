/*
 * Binds AppList entries into RecyclerView rows inflated from list_appstore_back. Each row shows an
 * app name and its icon loaded by Glide. Tapping the icon opens the entry's application link with
 * ACTION_VIEW, or shows a toast when nothing can open it. Each new holder also reads the current
 * display size into the adapter's screenWidth and screenHeight fields.
 */
package com.di.zoomhdcamera.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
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

public class AppListAdapter_Back extends RecyclerView.Adapter {

    Context context;
    View currentView;
    LayoutInflater inflater;
    private int screenWidth, screenHeight;

    class AppListViewHolder extends RecyclerView.ViewHolder {


        ImageView logo;
        TextView title;

        public AppListViewHolder(final View itemView) {
            super(itemView);


            // Read once per created holder, so the two fields hold the size seen by the most
            // recent holder.
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;

            title = itemView.findViewById(R.id.txtname);
            logo = itemView.findViewById(R.id.imglogo);

            logo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // The position is looked up at tap time, so a recycled holder opens the
                        // entry it now shows.
                        context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(items.get(getAdapterPosition()).getApplicationLink())));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                    }

                }
            });


        }

    }

    /**
     * Declared after the inner class, but still set before the constructor body runs, which then
     * replaces it with the caller's list.
     */
    ArrayList<AppList> items = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppListViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createAppListViewHolder makes every holder this adapter uses.
        bindItem((AppListViewHolder) holder, position);
    }

    public AppListAdapter_Back(Context context, ArrayList<AppList> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(context);
    }

    public AppListViewHolder createAppListViewHolder(ViewGroup parent, int viewType) {
        currentView = inflater.inflate(R.layout.list_appstore_back, parent, false);
        return new AppListViewHolder(currentView);
    }

    public void bindItem(AppListViewHolder holder, int position) {
        holder.title.setText(items.get(position).getApplicationName());
        // The launcher icon is shown until Glide finishes loading the icon link.
        Glide.with(context).load(items.get(position).getIconLink()).placeholder(R.mipmap.ic_launcher).into(holder.logo);
    }

    @Override
    public int getItemCount() {

        return items.size();
    }


}
