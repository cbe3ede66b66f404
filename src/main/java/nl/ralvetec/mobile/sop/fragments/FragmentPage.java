/*
 * Shows one step of an item as a page: a title, a description and, when the step has a media type,
 * either a picture or a video with play/pause and full-screen buttons. onCreateView inflates the
 * layout, fills the ViewHolder, attaches listeners and calls setData. setData shows or hides the
 * media area and starts a LoadDataTask. The task fetches a small bitmap or refreshes the video URL
 * off the main thread, and onPostExecute puts the result into the views. onPause, onDestroy and
 * the task all use the ViewHolder that onCreateView built.
 */
package nl.ralvetec.mobile.sop.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.http.HttpHelper;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.activities.FullScreenImageVideoActivity;
import nl.ralvetec.mobile.sop.constants.MediaType;
import nl.ralvetec.mobile.sop.data.ApplicationData;
import nl.ralvetec.mobile.sop.models.StepModel;

public class FragmentPage extends Fragment {
    /**
     * Caches the views found once in initializeViewHolder, so the callbacks and the task reuse
     * them without searching the layout again.
     */
    private static class ViewHolder {
        TextView mDescription;
        VideoView mVideo;
        ImageView mPicture;
        LinearLayout playerControl, mMediaLayout;
        Button playPauseButton, fullScreenButton;
        TextView mStepTitle;
        ProgressBar mProgressBarMedia;
        LinearLayout mDescriptionLayout;
    }

    private static class ViewData {
        StepModel mModelData;
        boolean mOnFullScreen = false;
    }

    public ViewHolder mViewHolder;
    public ViewData mViewData;
    /**
     * Used to load drawables and to build the full-screen Intent; set by newInstance or, for a
     * recreated fragment, to the activity in onCreate.
     */
    public Context mParentContext;
    /**
     * The latest media load, kept so that onDestroy can cancel it.
     */
    private LoadDataTask mLoadTask;

    /**
     * The index and the step go into the arguments Bundle, so that a fragment the system recreates
     * gets its step back in onCreate, with its activity as the context.
     */
    public static FragmentPage newInstance(int num, StepModel step, Context context, int orientation) {
        FragmentPage f = new FragmentPage();
        // The step is also set directly, so onCreate can skip reading it back from the arguments.
        f.mViewData = new ViewData();
        f.mViewData.mModelData = step;
        f.mParentContext = context;

        // Supply num input as an argument.
        Bundle args = new Bundle();
        args.putInt("index", num);
        args.putSerializable("step", step);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance from newInstance already has mViewData and a context, so only an instance
        // built without it takes this branch.
        if (mViewData == null) {
            mViewData = new ViewData();
            mViewData.mModelData = (StepModel) getArguments().getSerializable("step");
            mParentContext = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layoutView = inflater.inflate(R.layout.page_layout, container, false);
        // The order matters: the holder must be filled before listeners are attached and before
        // setData reads its views.
        initializeViewHolder(layoutView);
        initializeListeners();
        setData();
        return layoutView;
    }

    public int getIndex() {
        // -1 marks a fragment that has no arguments; newInstance always supplies an index.
        if (getArguments() != null)
            return getArguments().getInt("index");
        else return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses a playing video when the page leaves the foreground and puts back the play icon,
        // so the button matches the paused state on return.
        if (mViewHolder.mVideo != null && mViewHolder.mVideo.isPlaying()) {
            mViewHolder.playPauseButton.setBackgroundDrawable(mParentContext.getResources().getDrawable(R.drawable.play));
            mViewHolder.mVideo.pause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on onCreateView having run; the video reference is dropped so it is not held
        // after destroy, and a media load still under way is cancelled, as it would use it.
        if (mLoadTask != null)
            mLoadTask.cancel(true);
        mViewHolder.mVideo.destroyDrawingCache();
        mViewHolder.mVideo.setMediaController(null);
        mViewHolder.mVideo = null;
    }

    /**
     * Called only once LoadDataTask has produced a usable video URL. The play button toggles
     * between start and pause and switches its icon to show what the next tap will do. The
     * full-screen button opens the step's media, and the video URI is set last.
     */
    private void setVideoController(String videoUrl) {
        // STEP PART: Video play controller logic
        mViewHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the view's current playing state rather than a stored flag, so it
                // stays correct after completion or after onPause.
                if (mViewHolder.mVideo.isPlaying()) {
                    mViewHolder.playPauseButton.setBackgroundDrawable(mParentContext.getResources().getDrawable(R.drawable.play));
                    mViewHolder.mVideo.pause();
                } else {
                    mViewHolder.playPauseButton.setBackgroundDrawable(mParentContext.getResources().getDrawable(R.drawable.pause));
                    mViewHolder.mVideo.start();

                }
            }
        });
        mViewHolder.fullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startFullScreen(mViewData.mModelData.mediatype, mViewData.mModelData.mediaurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // setVideoURI prepares the stream but does not start playback; the user starts it with the
        // play button.
        mViewHolder.mVideo.setVideoURI(Uri.parse(videoUrl));
        mViewHolder.mVideo.requestFocus();
    }

    public void initializeViewHolder(View layoutView) {
        mViewHolder = new ViewHolder();
        mViewHolder.mDescription = (TextView) layoutView.findViewById(R.id.descriptionText);
        mViewHolder.mPicture = (ImageView) layoutView.findViewById(R.id.image1);
        mViewHolder.mVideo = (VideoView) layoutView.findViewById(R.id.video1);
        mViewHolder.mStepTitle = (TextView) layoutView.findViewById(R.id.TitleText);
        mViewHolder.playPauseButton = (Button) layoutView.findViewById(R.id.playPauseButton);
        mViewHolder.fullScreenButton = (Button) layoutView.findViewById(R.id.fullScreenButton);
        mViewHolder.playerControl = (LinearLayout) layoutView.findViewById(R.id.playerControl);
        mViewHolder.mMediaLayout = (LinearLayout) layoutView.findViewById(R.id.linearLayout2);
        mViewHolder.mProgressBarMedia = (ProgressBar) layoutView.findViewById(R.id.progressBarMediaPart);
        mViewHolder.mDescriptionLayout = (LinearLayout) layoutView.findViewById(R.id.linearLayout_FragmentPage_Description);
    }

    /**
     * Fills the title and description, then sizes the description by layout weight with a height
     * of 0. With media it gets weight 45 beside the media area; without media it gets 90 and the
     * media area is hidden. Picture and video each show their own views before the URL is checked,
     * so an empty URL leaves an empty media area and starts no load.
     */
    private void setData() {
        mViewHolder.mDescription.setText(mViewData.mModelData.description);
        mViewHolder.mStepTitle.setText(mViewData.mModelData.title);
        // mediatype is a nullable Integer; null takes the no-media branch below.
        if (mViewData.mModelData.mediatype != null) {
            mViewHolder.mMediaLayout.setVisibility(View.VISIBLE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    0,
                    45.0f);
            mViewHolder.mDescriptionLayout.setLayoutParams(params);

            if (mViewData.mModelData.mediatype == MediaType.PICTURE.getValue()) {
                mViewHolder.mVideo.setVisibility(View.GONE);
                mViewHolder.playerControl.setVisibility(View.GONE);
                mViewHolder.mPicture.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mViewData.mModelData.mediaurl))
                    return;
                mLoadTask = (LoadDataTask) new LoadDataTask().execute(mViewData.mModelData);
            } else if (mViewData.mModelData.mediatype == MediaType.VIDEO.getValue()) {
                mViewHolder.mPicture.setVisibility(View.GONE);
                mViewHolder.mVideo.setVisibility(View.VISIBLE);
                mViewHolder.playerControl.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(mViewData.mModelData.mediaurl))
                    return;
                mLoadTask = (LoadDataTask) new LoadDataTask().execute(mViewData.mModelData);
            }
        } else {
            mViewHolder.mVideo.setVisibility(View.GONE);
            mViewHolder.playerControl.setVisibility(View.GONE);
            mViewHolder.mMediaLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    0,
                    90.0f);
            mViewHolder.mDescriptionLayout.setLayoutParams(params);

        }
    }

    /**
     * Both listeners are attached each time the view is created. On completion the button goes
     * back to the play icon, and tapping the picture opens it full screen with the step's type and
     * URL.
     */
    private void initializeListeners() {
        mViewHolder.mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mViewHolder.playPauseButton.setBackgroundDrawable(mParentContext.getResources().getDrawable(R.drawable.play));
            }
        });

        mViewHolder.mPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFullScreen(mViewData.mModelData.mediatype, mViewData.mModelData.mediaurl);
            }
        });

    }

    /**
     * Passes the stored media path, not the URL refreshed by LoadDataTask, in the extras named
     * type and url.
     */
    private void startFullScreen(int media, String url) {
        Intent intent = new Intent(mParentContext, FullScreenImageVideoActivity.class);
        intent.putExtra("type", media);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * An inner class, so it can reach the fragment's holder and step. The network work runs in
     * doInBackground, and views are touched only in onPreExecute and onPostExecute, which run on
     * the main thread.
     */
    public class LoadDataTask extends AsyncTask<StepModel, Void, Object[]> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mViewHolder.mProgressBarMedia.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object[] doInBackground(StepModel... params) {
            // Returns {mediatype, payload}: a Bitmap for pictures or a refreshed URL String for
            // videos. It returns null when the type matches neither or the refresh throws. A
            // picture whose fetch fails still returns its type, with a null bitmap.
            Bitmap ret = null;
            if (params[0].mediatype == MediaType.PICTURE.getValue()) {
                ret = ApplicationData.getSOPPictures(mViewData.mModelData.mediaurl, true);
                return new Object[]{params[0].mediatype, ret};
            } else if (params[0].mediatype == MediaType.VIDEO.getValue()) {
                try {
                    // The video address is the file server root, a slash and the stored path; for
                    // example, a path a.mp4 under root R becomes R/a.mp4, which refreshUrl turns
                    // into the URL that is played.
                    String url = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/" + mViewData.mModelData.mediaurl).refreshUrl();
                    return new Object[]{params[0].mediatype, url};
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return null;
        }



        @Override
        protected void onPostExecute(Object[] result) {
            // The spinner is hidden first, so it also disappears when loading fails.
            mViewHolder.mProgressBarMedia.setVisibility(View.GONE);
            super.onPostExecute(result);
            // Loading failed, nothing to show
            if (result == null)
                return;
            int type = (int) result[0];
            if (type == MediaType.PICTURE.getValue()) {
                // A null bitmap from a failed fetch is passed as is, which leaves the picture
                // empty.
                mViewHolder.mPicture.setImageBitmap((Bitmap) result[1]);
            } else if (type == MediaType.VIDEO.getValue()) {
                String videoUrl = (String) result[1];
                // Only URLs that contain .mp4 or .3gp get a player; any other refreshed URL leaves
                // the video view without a source.
                if (videoUrl.contains(".mp4") || videoUrl.contains(".3gp")) {
                    setVideoController(videoUrl);
                }
            }
        }
    }
}
