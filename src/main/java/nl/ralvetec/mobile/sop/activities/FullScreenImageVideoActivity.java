/*
 * Shows one SOP picture or video full screen, chosen by the intent extras "type" and "url", and
 * closes when either view is tapped. The view holder is bound first. Then getDataFromIntent hides
 * the unused view and fills the other one. Videos stream directly, either from a MediaStore
 * content path resolved to a file path or from the user's file server through HttpHelper. Pictures
 * from content URIs are decoded at once, while server pictures are fetched by LoadDataTask through
 * ApplicationData and set on the image view once loaded.
 */
package nl.ralvetec.mobile.sop.activities;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import eu.triodor.activity.BaseActivity;
import eu.triodor.device.DeviceData;

import java.io.FileNotFoundException;
import java.io.IOException;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.http.HttpHelper;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.constants.MediaType;
import nl.ralvetec.mobile.sop.data.ApplicationData;

/**
 * Activity responsible for maximizing pictures or navigating through movies
 * <p/>
 */
public class FullScreenImageVideoActivity extends BaseActivity {

    ViewHolder mViewHolder;

    /**
     * initializeViewHolder must run before getDataFromIntent, which dereferences both views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.full_screen_image_video_layout);
        //Steps to initialize activity
        //Construction means initializing viewholder and viewdata
        initializeViewHolder();

        //Create activity means getting data, reading, using and creating objects
        getDataFromIntent();
    }

    /**
     * Initializes viewholder
     */
    private void initializeViewHolder() {
        if (mViewHolder == null)
            mViewHolder = new ViewHolder();

        mViewHolder.mFullImageView = (ImageView) findViewById(R.id.FullScreenImageVideoActivityImageView);
        mViewHolder.mFullVideoView = (VideoView) findViewById(R.id.FullScreenImageVideoActivityVideoView);

        //Assign listeners
        mViewHolder.mFullImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Just go back
                finish();
            }
        });

        mViewHolder.mFullVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Just go back
                finish();
            }
        });
    }

    /**
     * get data from intent
     */
    private void getDataFromIntent() {

        int typeId;
        String imageUrl;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 when "type" is absent; a type matching neither MediaType value
            // leaves both views as the layout defines them.
            typeId = bundle.getInt("type");
            imageUrl = bundle.getString("url");

            if (typeId == MediaType.VIDEO.getValue()) {
                mViewHolder.mFullImageView.setVisibility(View.GONE);
                mViewHolder.mFullVideoView.setVisibility(View.VISIBLE);

                // The "content:" test ignores case. Other paths are appended to the user's
                // FileServerURL after a slash and passed through HttpHelper.refreshUrl. Any
                // failure, including in the path lookup, is only printed, and the video does not
                // start.
                try {
                    //display the movie
                    String url = (!imageUrl.toLowerCase().startsWith("content:"))
                            ? new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/" + imageUrl).refreshUrl(): getUrlFromContentPath(imageUrl);

                    mViewHolder.mFullVideoView.setVideoURI(Uri.parse(url));
                    // The media controller gives the user play, pause and seek controls over the
                    // video view.
                    mViewHolder.mFullVideoView.setMediaController(new MediaController(this));
                    mViewHolder.mFullVideoView.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if (typeId == MediaType.PICTURE.getValue()) {
                mViewHolder.mFullImageView.setVisibility(View.VISIBLE);
                mViewHolder.mFullVideoView.setVisibility(View.GONE);
                // Content URIs are decoded on the main thread. Server pictures are loaded in the
                // background by LoadDataTask.
                if (imageUrl.toLowerCase().startsWith("content:")) {
                    try {
                        // Decoded synchronously; a missing or unreadable URI only logs the stack
                        // trace and leaves the image empty.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(),
                                Uri.parse(imageUrl));
                        mViewHolder.mFullImageView.setImageBitmap(bitmap);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    LoadDataTask task = new LoadDataTask();
                    // The argument order, type then url, must match params[0] and params[1] in
                    // LoadDataTask.
                    task.execute(typeId, imageUrl);
                }
            }
        }
    }

    /**
     * Queries the MediaStore DATA column for the content URI with an activity-managed cursor and
     * returns the first row's value. A missing column throws IllegalArgumentException, and an
     * empty result makes getString throw; the video branch catches both.
     */
    private String getUrlFromContentPath(String imageUrl) {
        Uri contentUri = Uri.parse(imageUrl);
        String[] proj = {MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Loading video or image async
     */
    public class LoadDataTask extends AsyncTask<Object, Void, Object[]> {
        @Override
        protected Object[] doInBackground(Object... params) {
            Object[] result = null;
            Bitmap bitmap = null;
            int typeValue = (Integer) params[0];
            String imageUrl = (String) params[1];
            // Runs off the UI thread, so the network or cache work in getSOPPictures does not
            // block the screen.
            if (typeValue == MediaType.PICTURE.getValue()) { // PICTURE
                bitmap = ApplicationData.getSOPPictures(imageUrl, false);
                // The result pairs the type with its payload so that onPostExecute knows which
                // view receives it.
                result = new Object[]{typeValue, bitmap};
            }
            else if (typeValue == MediaType.VIDEO.getValue()) { // MOVIES
                try {
                    DeviceData deviceData = new DeviceData();
                    // Unlike the video path in getDataFromIntent, this URL puts the device's
                    // screen density name between the server URL and the file path.
                    String url = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL
                            + "/"
                            + deviceData.getScreenDensityDpiName()
                            + "/"
                            + imageUrl).refreshUrl();

                    result = new Object[]{typeValue, url};
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Stays null when the type matches neither value or when building the URL threw.
            return result;
        }

        @Override
        protected void onPostExecute(Object[] result) {
            super.onPostExecute(result);
            // Back on the UI thread, result[0] decides what is done with result[1]; for a picture,
            // the bitmap goes to the image view.
            int type = (Integer) result[0];

            if (type == MediaType.PICTURE.getValue())// PICTURES
                mViewHolder.mFullImageView.setImageBitmap((Bitmap) result[1]);
            else if (type == MediaType.VIDEO.getValue()) {// VIDEOS
            }
        }
    }

    /**
     * Holds both views so that getDataFromIntent can switch visibility between them.
     */
    private static class ViewHolder {
        ImageView mFullImageView;
        VideoView mFullVideoView;
    }
}
