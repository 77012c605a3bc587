/*
 * Shows the image at MainActivity.contentUri and lets the user share or edit it. Sharing passes
 * the URI to a system chooser through ACTION_SEND. Editing opens MainActivity2 for a result under
 * request code 12. A successful edit stores the returned URI in the static editedImageUri and,
 * when the result carries extras, opens ShareActivity.
 */
package com.di.zoomhdcamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.di.zoomhdcamera.R;

public class Gallery_Activity extends Activity implements View.OnClickListener {
    LinearLayout shareButton,editButton;
    ImageView galleryImage;
    /**
     * Static, so it outlives this activity. It is set only from an edit result and otherwise keeps
     * its earlier value.
     */
    public static Uri editedImageUri;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity);
        galleryImage = findViewById(R.id.gallery_img);
        editButton = findViewById(R.id.edit_img);
        shareButton = findViewById(R.id.share_img);
        Glide.with(this).load(MainActivity.contentUri).into(galleryImage);
        shareButton.setOnClickListener(this);
        editButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_img: {
                Intent intentAbout = new Intent(Intent.ACTION_SEND);
                intentAbout.setType("image/*");
                intentAbout.putExtra(Intent.EXTRA_STREAM, MainActivity.contentUri);
                Log.e("QQQQQQQQQQQQQQ", "QQQQQQQQQQQQQQQQQQQQQ" + MainActivity.contentUri);
                startActivity(Intent.createChooser(intentAbout, "Share Image using"));
                break;
            }
            case R.id.edit_img: {
                Intent intent = new Intent(this, MainActivity2.class);
                intent.setData(MainActivity.contentUri);
                // Request code 12 is matched in onActivityResult below; other codes are ignored
                // there.
                startActivityForResult(intent, 12);
                break;

            }
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 12) {
            if (resultCode == Activity.RESULT_OK && data != null){
                editedImageUri = data.getData();
                // ShareActivity starts only when the result has extras; a result with only a URI
                // is stored and this screen stays open.
                if(data.getExtras() != null){
                    startActivity( new Intent(this,ShareActivity.class));
                }
            }
        }
    }
}
