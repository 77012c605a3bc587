/*
 * Feeds a ListView of saved photo paths, one row per path with a thumbnail and share,
 * set-as-wallpaper and delete buttons. getView inflates or reuses a row, rebinds every listener
 * with the row's position on each call, and loads the thumbnail with Glide. Tapping the thumbnail
 * opens the photo in a full-screen dialog, and share sends it through the system chooser. Set-as
 * decodes a screen-sized bitmap into the wallpaper, and delete removes the file and its entry
 * after a confirmation. The path list is the caller's own, so deletions change it for the caller
 * too.
 */
package com.di.zoomhdcamera.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.di.zoomhdcamera.R;
import com.di.zoomhdcamera.utils.Glob;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CreationAdapter extends BaseAdapter {
    ArrayList<String> photoPaths = new ArrayList<>();

    private Activity activity;
    private static LayoutInflater inflater = null;

    SparseBooleanArray selection;

    public CreationAdapter(Activity activity, ArrayList<String> photoPaths) {
        this.activity = activity;
        this.photoPaths = photoPaths;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selection = new SparseBooleanArray(this.photoPaths.size());
    }

    public int getCount() {

        return photoPaths.size();
    }

    public Object getItem(int position) {

        // Returns the index, boxed, not the path; the path itself is read from photoPaths.
        return position;
    }

    public long getItemId(int position) {

        return position;
    }

    static class ViewHolder {
        ImageView imageIcon, shareButton, setAsButton, deleteButton;
        public FrameLayout frame;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows span the full screen width in pixels, e.g. 1080 on a display 1080 pixels wide.
        int width = activity.getResources().getDisplayMetrics().widthPixels;

        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.gridphoto, parent, false);
            viewHolder = new ViewHolder();

            convertView.setLayoutParams(new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT));
            // These padding values are raw pixels, not dp.
            convertView.setPadding(8, 8, 8, 8);


            viewHolder.frame = convertView.findViewById(R.id.frm);
            viewHolder.imageIcon = convertView.findViewById(R.id.imgIcon);
            // setClipToOutline exists from API 21, so older devices skip the clipping.
            if (Build.VERSION.SDK_INT >= 21) {
                viewHolder.imageIcon.setClipToOutline(true);
            }

            viewHolder.deleteButton = convertView.findViewById(R.id.imgDelete);
            viewHolder.shareButton = convertView.findViewById(R.id.imgShare);
            viewHolder.setAsButton = convertView.findViewById(R.id.imgSetAs);

            // The tag holds the holder so that a reused row skips the lookups above.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // bound on every call so a recycled row opens its current photo
        viewHolder.imageIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent);

                DisplayMetrics dm = new DisplayMetrics();

                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

                int screenHeight = dm.heightPixels;
                int screenWidth = dm.widthPixels;

                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.fullscreenimage);
                // The dialog window is sized to the full display in pixels.
                dialog.getWindow().setLayout(screenWidth, screenHeight);
                dialog.setCanceledOnTouchOutside(true);

                ImageView img = dialog.findViewById(R.id.imgDisplay);
                img.setClipToOutline(true);

                // Reads Glob.resultPaths rather than photoPaths. MyCreationActivity passes that
                // same list, so in that screen both give the row's path.
                img.setImageURI(Uri.parse(Glob.resultPaths.get(position)));

                dialog.show();
            }
        });

        viewHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sharingIntent;
                sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("image/*");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, activity.getResources().getString(R.string.app_name) + " Created By : market://details?id=" + activity.getPackageName());
                // The stream is a file URI to the row's photo. The text adds the app name and a
                // market link built from this package's name.
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(photoPaths.get(position))));
                activity.startActivity(Intent.createChooser(sharingIntent, "Share Image using"));
            }
        });

        viewHolder.setAsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper("Example Studio", photoPaths.get(position));
            }
        });

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder aDialog = new AlertDialog.Builder(activity);
                aDialog.setMessage("Do you want to delete this photo?");
                aDialog.setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        File fileToDelete = new File(photoPaths.get(position));
                        if (fileToDelete.exists()) {
                            fileToDelete.delete();// delete image from sdcard
                        }
                        // The entry is removed even when the file was already gone, so the row
                        // disappears either way.
                        photoPaths.remove(position);
                        // The scan request for the deleted file's URI lets the media store drop
                        // its record.
                        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(fileToDelete)));
                        // Redraws the list from the shortened photoPaths. Later rows move up one
                        // position and are rebound with their new indexes.
                        notifyDataSetChanged();
                        if (photoPaths.size() == 0) {
                            Toast.makeText(activity, "No Image Found..", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                aDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                aDialog.create().show();
            }
        });
        Glide.with(activity).load(photoPaths.get(position))
                .into(viewHolder.imageIcon);
        // Only a hint; the runtime may run a collection or ignore it.
        System.gc();
        return convertView;
    }

    private void setWallpaper(String title, String resultPath) {
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(activity);
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // Decodes at ARGB_8888, which is 4 bytes per pixel, halving the size while the long
            // and short sides stay at least the screen's. A 4000 x 3000 photo on a 1080 x 1920
            // screen decodes at 2000 x 1500 (12,000,000 bytes) instead of 48,000,000 bytes.
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
            // outHeight. For a file that can't be decoded both come back as -1, the loop never
            // runs, and the full decode below returns null.
            BitmapFactory.decodeFile(resultPath, options);
            int longSide = Math.max(options.outWidth, options.outHeight);
            int shortSide = Math.min(options.outWidth, options.outHeight);
            options.inSampleSize = 1;
            // Doubling stops as soon as one more halving would drop either side below the matching
            // side of the screen.
            while (longSide / (options.inSampleSize * 2) >= Math.max(screenWidth, screenHeight)
                    && shortSide / (options.inSampleSize * 2) >= Math.min(screenWidth, screenHeight)) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(resultPath, options);
            if (bitmap == null) {
                // Turning a failed decode into an IOException routes it to the same Wallpaper Not
                // Set toast as a setBitmap failure.
                throw new IOException("Can't decode " + resultPath);
            }
            myWallpaperManager.setBitmap(bitmap);
            // Asks for half the screen size, e.g. 540 x 960 on a 1080 x 1920 screen.
            myWallpaperManager.suggestDesiredDimensions(screenWidth / 2, screenHeight / 2);
            Toast.makeText(activity, "Wallpaper Set", Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity, "Wallpaper Not Set", Toast.LENGTH_LONG).show();
        }
    }

}
