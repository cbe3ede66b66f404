/*
 * Shows a form for creating or editing one step, lets the user attach a picture or a video, and
 * sends the updated model back as the activity result. The ActivityDataModel arrives in the intent
 * extras, and its operation picks the mode. In edit mode the form is filled from the first step,
 * and the stored media is previewed from the file server. Camera, gallery and video results arrive
 * in onActivityResult, which records the choice in ViewData. On Done, UpLoadTask uploads any new
 * media and writes the fields into the step before finishing. ViewData is the state shared by the
 * listeners, the result handler, state restoration and the upload task.
 */
package nl.ralvetec.mobile.sop.activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import eu.triodor.components.actionsheet.ActionSheetComponent;
import eu.triodor.dialogs.Dialogs;
import eu.triodor.view.ViewHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.library.http.HttpHelper;
import nl.ralvetec.mobile.sop.R;
import nl.ralvetec.mobile.sop.SOPApplication;
import nl.ralvetec.mobile.sop.constants.ActivityCodes;
import nl.ralvetec.mobile.sop.constants.CaptureStates;
import nl.ralvetec.mobile.sop.constants.MediaType;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.data.ApplicationData;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import nl.ralvetec.mobile.sop.models.ItemModel;
import nl.ralvetec.mobile.sop.models.StepModel;

public class AddNewActivity extends BaseActivity {
	/**
	 * Mutable screen state that every handler reads and writes, which keeps the chosen media, the
	 * mode and the upload bookkeeping in one place.
	 */
	public static class ViewData {
		ActivityDataModel mActivityData;
		Bitmap mPicture;
		Uri mPictureUri;
		Uri mVideoUri;
		boolean isEditMode = false;
		String mDescription = "";
		String mFileName = "";
		boolean uploadDone = false;
		/**
		 * Set to true whenever media is chosen or restored in this screen. UpLoadTask clears it
		 * only after an upload call returns, so a thrown upload leaves it set for the next Done.
		 */
		boolean uploadedAgain = false;
		/**
		 * Starts at 0 and is set from CaptureStates in onActivityResult. The click handlers treat
		 * any value above 0 as media captured in this screen rather than the step's stored media.
		 */
		int captureState = 0;
	}

	/**
	 * Caches the views found once in initializeViewHolder so the handlers never look them up
	 * again.
	 */
	private static class ViewHolder {
		/**
		 * Navigation Bar
		 **/
		TextView mNavigationBarTitle;
		Button mNavigationBarLeftButton;
		Button mNavigationBarRightButton;

		EditText mTitleEdit;
		EditText mDescriptionEdit;
		ImageView mPhotoCamera;
		ImageView mVideoCamera;
		TextView mTitleText;
		TextView mDescriptionText;

		VideoView mAddNewActivityVideoView;
		Button mAddNewActivityFullScreenButton;
		Button mAddNewActivityPlayPauseButton;
		ImageView mAddNewActivityImageView;
		RelativeLayout mAddNewActivityPlayerControl;
		LinearLayout mAddNewActivityMediaLayout;
		ActionSheetComponent mSelectMediaComponent;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SOPApplication.getInstance().trackScreenView("CreateSOP");
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	ViewData mViewData;
	ViewHolder mViewHolder;

	/**
	 * The order matters. Views must be bound before getDataFromIntent writes into them, and the
	 * navigation bar must come after the data because its title depends on isEditMode.
	 */
	@Override
	protected void onCreateEx(Bundle savedInstanceState) {
		setContentView(R.layout.add_new_activity_layout);

		initializeViewHolder();
		initializeViewData();
		initializeListeners();
		initializeNavigationBar();
		initializeActionSheet();
	}

	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState to carry the capture
	 * state and the media uris across recreation.
	 */
	final String CAPTURE_STATE = "captureState";
	final String IMAGE_PATH = "image";
	final String VIDEO_PATH = "video";

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// save capture state
		outState.putInt(CAPTURE_STATE, mViewData.captureState);
		// save file url in bundle as it will be null on screen orientation
		// changes
		if (mViewData.mVideoUri != null)
			outState.putString(VIDEO_PATH, mViewData.mVideoUri.toString());
		if (mViewData.mPictureUri != null)
			outState.putString(IMAGE_PATH, mViewData.mPictureUri.toString());

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (savedInstanceState != null) {
			// This runs after onCreate, so mViewData already holds the intent data. A picture is
			// decoded again from the saved uri only when no bitmap is present yet. Restored media
			// was chosen in this screen, so it is still to be uploaded.
			mViewData.captureState = savedInstanceState.getInt(CAPTURE_STATE);
			String imagePath = savedInstanceState.getString(IMAGE_PATH);
			String videoPath = savedInstanceState.getString(VIDEO_PATH);

			// Only the branch that matches the saved captureState is restored, so a saved uri of
			// the other media kind is ignored.
			if (mViewData.captureState == CaptureStates.PICTURE_CAPTURED && imagePath != null) {
				mViewData.mPictureUri = Uri.parse(imagePath);
				Bitmap imageBitmap = null;
				// The full-size image is decoded through the content resolver. An IOException or a
				// failed decode leaves imageBitmap null, and then nothing on screen changes.
				try (InputStream stream = getContentResolver().openInputStream(mViewData.mPictureUri)) {
					imageBitmap = BitmapFactory.decodeStream(stream);
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (imageBitmap != null && mViewData.mPicture == null) {
					mViewData.mPicture = imageBitmap;
					mViewData.uploadedAgain = true;
					setPhotoDrawables(true);
					setVideoDrawables(false);
				}
			} else if (mViewData.captureState == CaptureStates.VIDEO_CAPTURED && videoPath != null) {
				mViewData.mVideoUri = Uri.parse(videoPath);
				mViewData.uploadedAgain = true;
				setPhotoDrawables(false);
				setVideoDrawables(true);
			}
		}
	}

	/**
	 * Finishes the activity when the extras or the model are missing, or when the operation is
	 * neither WILL_EDIT nor WILL_ADD. Every later reader relies on steps holding an entry at index
	 * 0.
	 */
	private void getDataFromIntent() {
		Bundle extras = getIntent().getExtras();
		if (extras == null) {
			finish();
			return;
		}

		ActivityDataModel data = (ActivityDataModel) extras.getSerializable(SOPKeys.ACTIVITY_DATA);
		if (data == null) {
			finish();
			return;
		}
		mViewData.mActivityData = data;
		if (data.operation == ItemOperation.WILL_EDIT) {
			// Only the first step is edited here, and the check below covers a null entry at that
			// index.
			StepModel step = data.data.steps.get(0);

			if (step == null) {
				finish();
				return;
			}
			mViewHolder.mDescriptionEdit.setText(step.description);
			// Focus is requested on the description and then on the title, so the title ends up
			// focused.
			mViewHolder.mDescriptionEdit.requestFocus();
			mViewData.isEditMode = true;
			mViewHolder.mTitleEdit.setText(step.title);
			mViewHolder.mTitleEdit.requestFocus();
			// A null mediatype hides the whole media area. Otherwise the icon and preview follow
			// the type, and an empty mediaurl only shows the empty icon.
			if (step.mediatype != null) {
				if (step.mediatype == MediaType.VIDEO.getValue()) {
					if (!step.mediaurl.equals("")) {
						setVideoDrawables(true);
						setVideo(step.mediaurl);
					} else {
						setVideoDrawables(false);
					}

				} else if (step.mediatype == MediaType.PICTURE.getValue()) {
					if (!step.mediaurl.equals("")) {
						setPhotoDrawables(true);
						setImage(step.mediaurl);
					} else {
						setPhotoDrawables(false);
					}
				}
			} else {
				mViewHolder.mAddNewActivityMediaLayout.setVisibility(View.GONE);
			}

		} else if (data.operation == ItemOperation.WILL_ADD) {
			// Whatever item came in is replaced by a new one holding a single blank step, so
			// UpLoadTask can always fill steps.get(0).
			mViewData.mActivityData.data = new ItemModel();
			mViewData.mActivityData.data.steps = new ArrayList<StepModel>();
			mViewData.mActivityData.data.steps.add(new StepModel());
			mViewData.isEditMode = false;
			mViewHolder.mDescriptionEdit.setText("");
			mViewHolder.mDescriptionEdit.requestFocus();
			mViewHolder.mTitleEdit.setText("");
			mViewHolder.mTitleEdit.requestFocus();
			mViewHolder.mAddNewActivityMediaLayout.setVisibility(View.GONE);
			setVideoDrawables(false);
			setPhotoDrawables(false);
		} else {
			finish();
			return;
		}

	}

	/**
	 * The full or empty camera icon tells the user whether a picture is attached.
	 * setVideoDrawables does the same for video.
	 */
	private void setPhotoDrawables(boolean yes) {
		if (yes) {
			mViewHolder.mPhotoCamera.setImageResource(R.drawable.selector_foto_image_full);
		} else {
			mViewHolder.mPhotoCamera.setImageResource(R.drawable.selector_foto_image_empty);
		}
	}

	private void setVideoDrawables(boolean yes) {
		if (yes) {
			mViewHolder.mVideoCamera.setImageResource(R.drawable.selector_video_image_full);
		} else {
			mViewHolder.mVideoCamera.setImageResource(R.drawable.selector_video_image_empty);
		}
	}

	/**
	 * Initialize the ui components of navigation bar
	 */
	private void initializeNavigationBar() {
		mViewHolder.mNavigationBarTitle = getNavigationBar().getTitle();
		// isEditMode is set by getDataFromIntent, which is why this method runs after
		// initializeViewData.
		if (!mViewData.isEditMode)
			mViewHolder.mNavigationBarTitle.setText(getString(R.string.ViewController_Add_Title));
		else
		{
			mViewHolder.mNavigationBarTitle.setText(R.string.ViewController_Create_Edit);
		}
		mViewHolder.mNavigationBarRightButton = addRightButtonToNavigationBar(R.string.ViewController_Create_Done);
		mViewHolder.mNavigationBarLeftButton = addLeftButtonToNavigationBar(R.string.common_cancel);
		mViewHolder.mNavigationBarRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Done only starts the upload when both fields pass. Finishing with a result
				// happens later, in UpLoadTask.onPostExecute.
				if (validateFields()) {
					new UpLoadTask().execute((Void) null);
				}
			}
		});

		mViewHolder.mNavigationBarLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * Both fields are checked before the alert, so the user sees one message for any number of
	 * empty fields. Whitespace counts as text, so a title of two spaces passes.
	 */
	private boolean validateFields() {
		boolean check = true;
		if (mViewHolder.mDescriptionEdit.getText().toString().equals("")) {
			check = false;
		}

		if (mViewHolder.mTitleEdit.getText().toString().equals("")) {
			check = false;
		}

		if (!check) {
			Dialogs.ShowMessage(this, "", getString(R.string.ViewController_Add_SaveAlert));
		}
		return check;

	}

	private void initializeListeners() {
		LinearLayout caretPlace = (LinearLayout) findViewById(R.id.addNewDescriptionEditContainer);
		// Tapping the area around the description focuses it, moves the caret to the end and asks
		// for the soft keyboard, so the whole container acts as the input.
		caretPlace.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewHolder.mDescriptionEdit.requestFocus();

				ViewHelper.setCaretPositionToEnd(mViewHolder.mDescriptionEdit);

				InputMethodManager keyboard = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(mViewHolder.mDescriptionEdit, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		// The button shows the next action. While playing, it switches to the play icon and
		// pauses, and otherwise it switches to pause and starts.
		mViewHolder.mAddNewActivityPlayPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewHolder.mAddNewActivityVideoView.isPlaying()) {
					mViewHolder.mAddNewActivityPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play));
					mViewHolder.mAddNewActivityVideoView.pause();
				} else {
					mViewHolder.mAddNewActivityPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.pause));
					mViewHolder.mAddNewActivityVideoView.start();
				}

			}
		});

		mViewHolder.mAddNewActivityFullScreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HttpHelper helper;
				String url;
				try {
					// A video captured in this screen plays from its own uri; otherwise the step's
					// stored mediaurl plays from the file server.
					helper = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/" + mViewData.mActivityData.data.steps.get(0).mediaurl);
					url = mViewData.mVideoUri != null ? mViewData.mVideoUri.toString() : helper.refreshUrl();
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/*");
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		// Resets the button to the play icon once playback ends, since the view stops on its own.
		mViewHolder.mAddNewActivityVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mViewHolder.mAddNewActivityPlayPauseButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.play));
			}
		});

		// In edit mode, a picture captured here opens from its local uri. A video captured here
		// does nothing on this view, and with no capture the step's stored media opens. In add
		// mode, only a captured picture opens.
		mViewHolder.mAddNewActivityImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mViewData.mActivityData.operation == ItemOperation.WILL_EDIT) {
					if (mViewData.captureState > 0) {
						if (mViewData.captureState == CaptureStates.PICTURE_CAPTURED) {
							startFullScreen(MediaType.PICTURE.getValue(), mViewData.mPictureUri.toString());
						}
					} else {
						startFullScreen(mViewData.mActivityData.data.steps.get(0).mediatype, mViewData.mActivityData.data.steps.get(0).mediaurl);
					}
				} else {
					if (mViewData.mActivityData.operation == ItemOperation.WILL_ADD) {
						if (mViewData.captureState == CaptureStates.PICTURE_CAPTURED) {
							startFullScreen(MediaType.PICTURE.getValue(), mViewData.mPictureUri.toString());
						}
					}
				}
			}
		});

		// This mirrors the image handler for video: local video uri after a capture here, stored
		// step media in edit mode without a capture.
		mViewHolder.mAddNewActivityVideoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (mViewData.mActivityData.operation == ItemOperation.WILL_EDIT) {
					if (mViewData.captureState > 0) {
						if (mViewData.captureState == CaptureStates.VIDEO_CAPTURED) {
							startFullScreen(MediaType.VIDEO.getValue(), mViewData.mVideoUri.toString());
						}
					} else {
						startFullScreen(mViewData.mActivityData.data.steps.get(0).mediatype, mViewData.mActivityData.data.steps.get(0).mediaurl);
					}
				} else {
					if (mViewData.mActivityData.operation == ItemOperation.WILL_ADD) {
						if (mViewData.captureState == CaptureStates.VIDEO_CAPTURED) {
							startFullScreen(MediaType.VIDEO.getValue(), mViewData.mVideoUri.toString());
						}
					}
				}
			}
		});
	}

	/**
	 * Initialize the view data
	 */
	private void initializeViewData() {
		// getDataFromIntent may call finish, but onCreateEx still goes on to bind listeners and
		// the navigation bar against this ViewData.
		mViewData = new ViewData();
		getDataFromIntent();
	}

	private void initializeViewHolder() {
		mViewHolder = new ViewHolder();
		mViewHolder.mTitleEdit = (EditText) findViewById(R.id.addNewTitleEdit);
		mViewHolder.mDescriptionEdit = (EditText) findViewById(R.id.addNewDescriptionEdit);
		mViewHolder.mVideoCamera = (ImageView) findViewById(R.id.addNewVideoImage);
		mViewHolder.mPhotoCamera = (ImageView) findViewById(R.id.addNewPhotoImage);

		mViewHolder.mTitleText = (TextView) findViewById(R.id.addNewTitleText);

		mViewHolder.mAddNewActivityImageView = (ImageView) findViewById(R.id.AddNewActivityImageView);
		mViewHolder.mAddNewActivityVideoView = (VideoView) findViewById(R.id.AddNewActivityVideoView);
		mViewHolder.mAddNewActivityFullScreenButton = (Button) findViewById(R.id.AddNewActivityFullScreenButton);
		mViewHolder.mAddNewActivityPlayPauseButton = (Button) findViewById(R.id.AddNewActivityPlayPauseButton);
		mViewHolder.mAddNewActivityMediaLayout = (LinearLayout) findViewById(R.id.linearLayout_AddNewActivity_MediaPart);
		mViewHolder.mAddNewActivityPlayerControl = (RelativeLayout) findViewById(R.id.AddNewActivityPlayerControl);
		mViewHolder.mSelectMediaComponent = (ActionSheetComponent) findViewById(R.id.actionSheetComponent_AddNewActivity);

		// Title and description are registered as required fields with the base class before
		// createValidation runs.
		addRequiredField(mViewHolder.mTitleEdit);
		addRequiredField(mViewHolder.mDescriptionEdit);
		createValidation();
	}

	/**
	 * The action sheet offers camera capture or a gallery pick. Each returns to onActivityResult
	 * under its own request code, and the cancel button only closes the sheet.
	 */
	private void initializeActionSheet() {
		mViewHolder.mSelectMediaComponent.addButton(getString(R.string.AddNewStepViewController_TakePicture), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(cameraIntent, ActivityCodes.IMAGE_CAPTURED_CODE);
			}
		});

		mViewHolder.mSelectMediaComponent.addButton(getString(R.string.AddNewStepViewController_ChooseFromLibrary), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(pickPhoto, ActivityCodes.ACTIVITY_SELECT_IMAGE);
			}
		});

		mViewHolder.mSelectMediaComponent.addCancelButton(getString(R.string.Common_Cancel));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other combination, including a cancelled capture of either kind, falls to the last
		// branch and clears both picture and video.
		if (resultCode == RESULT_OK && requestCode == ActivityCodes.VIDEO_CAPTURED_CODE) {
			// The player is shown before the uri is checked, so a result without data shows an
			// empty player and leaves the previous state untouched.
			mViewHolder.mAddNewActivityMediaLayout.setVisibility(View.VISIBLE);
			mViewHolder.mAddNewActivityVideoView.setVisibility(View.VISIBLE);
			mViewHolder.mAddNewActivityPlayerControl.setVisibility(View.VISIBLE);
			mViewHolder.mAddNewActivityImageView.setVisibility(View.GONE);

			Uri videoUri = data.getData();
			if (videoUri != null) {
				mViewData.mVideoUri = videoUri;
				// Clearing the picture matters because UpLoadTask checks the video uri first and
				// then the picture, so only one media kind is ever uploaded.
				mViewData.mPicture = null;
				setVideoDrawables(true);
				setPhotoDrawables(false);
				mViewData.captureState = CaptureStates.VIDEO_CAPTURED;
				mViewData.uploadedAgain = true;
				setVideo(videoUri);
			}

		} else if (resultCode == RESULT_OK && requestCode == ActivityCodes.IMAGE_CAPTURED_CODE) {
			mViewHolder.mAddNewActivityMediaLayout.setVisibility(View.VISIBLE);
			mViewHolder.mAddNewActivityVideoView.setVisibility(View.GONE);
			mViewHolder.mAddNewActivityPlayerControl.setVisibility(View.GONE);
			mViewHolder.mAddNewActivityImageView.setVisibility(View.VISIBLE);

			if (data != null) {

				// Without EXTRA_OUTPUT, the camera app returns a small bitmap in the "data" extra,
				// and that thumbnail is what gets shown and uploaded.
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				if (photo != null) {
					mViewData.mPictureUri = data.getData();
					// When the camera gives no uri, the bitmap is inserted into the MediaStore to
					// get one. Restoration after recreation and the full-screen viewer both need a
					// uri.
					if (mViewData.mPictureUri == null) {
						String path = MediaStore.Images.Media.insertImage(getContentResolver(), photo, "Title", null);
						mViewData.mPictureUri = Uri.parse(path);
					}
					mViewData.mPicture = photo;
					mViewData.mVideoUri = null;
					setVideoDrawables(false);
					setPhotoDrawables(true);
					mViewData.captureState = CaptureStates.PICTURE_CAPTURED;
					mViewData.uploadedAgain = true;
					mViewHolder.mAddNewActivityImageView.setImageBitmap(photo);
				}
			}

		} else if (resultCode == RESULT_OK && requestCode == ActivityCodes.ACTIVITY_SELECT_IMAGE) {
			mViewHolder.mAddNewActivityMediaLayout.setVisibility(View.VISIBLE);
			mViewHolder.mAddNewActivityVideoView.setVisibility(View.GONE);
			mViewHolder.mAddNewActivityPlayerControl.setVisibility(View.GONE);
			mViewHolder.mAddNewActivityImageView.setVisibility(View.VISIBLE);
			if (data != null) {
				mViewData.mPictureUri = data.getData();
				if (mViewData.mPictureUri != null) {
					InputStream stream;
					try {
						stream = getContentResolver().openInputStream(mViewData.mPictureUri);
						if (stream != null) {
							// The decoder rounds inSampleSize down to a power of two, so 5 works
							// as 4. A 4000x3000 image decodes to 1000x750, which keeps memory low.
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPurgeable = true;
							options.inSampleSize = 5;
							mViewData.mPicture = BitmapFactory.decodeStream(stream, null, options);
							mViewData.mVideoUri = null;
							// The rotated copy is only displayed. mPicture keeps the unrotated
							// bitmap, and that is the one UpLoadTask uploads.
							Bitmap pictureOreantation = getPictureOreantation(mViewData.mPictureUri, mViewData.mPicture);
							setVideoDrawables(false);
							setPhotoDrawables(true);
							mViewData.captureState = CaptureStates.PICTURE_CAPTURED;
							mViewData.uploadedAgain = true;
							mViewHolder.mAddNewActivityImageView.setImageBitmap(pictureOreantation);
							// The stream is closed only on the success path inside the null check.
							stream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			mViewHolder.mAddNewActivityMediaLayout.setVisibility(View.GONE);
			mViewData.mPicture = null;
			mViewData.mVideoUri = null;
			setVideoDrawables(false);
			setPhotoDrawables(false);
			mViewData.captureState = CaptureStates.EMPTY;
		}
	}

	/**
	 * Reads the ORIENTATION column in degrees for the uri, using 0 when no row comes back, and
	 * returns a rotated copy. A 90 turns a 1000x750 bitmap into 750x1000. Any exception returns
	 * the input bitmap unchanged.
	 */
	private Bitmap getPictureOreantation(Uri photoUri, Bitmap originalImage) {

		try {
			String[] orientationColumn = { MediaStore.Images.Media.ORIENTATION };
			Cursor cur = getContentResolver().query(photoUri, orientationColumn, null, null, null);
			int orientation = 0;
			if (cur != null && cur.moveToFirst()) {
				orientation = cur.getInt(cur.getColumnIndex(orientationColumn[0]));
			}
			if (cur != null)
				cur.close();

			Matrix matrix = new Matrix();
			matrix.postRotate(orientation);
			originalImage = Bitmap.createBitmap(originalImage, 0, 0, originalImage.getWidth(), originalImage.getHeight(), matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return originalImage;
	}

	public void onVideoButtonClick(View view) {

		// Quality 0 asks the camera app for low-quality video, which keeps the later upload small.
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);

		// Launch camera application to capture video
		startActivityForResult(intent, ActivityCodes.VIDEO_CAPTURED_CODE);

	}

	public void onPictureButtonClick(View view) {
		// The picture button opens the action sheet instead of capturing directly, so the user can
		// choose between camera and gallery.
		mViewHolder.mSelectMediaComponent.show();
	}

	/**
	 * The stored step path is joined to the user's FileServerURL, and refreshUrl gives the address
	 * that is played. Any exception is printed and leaves the player empty.
	 */
	private void setVideo(String uri) {
		try {

			mViewHolder.mAddNewActivityImageView.setVisibility(View.GONE);
			mViewHolder.mAddNewActivityPlayerControl.setVisibility(View.VISIBLE);
			mViewHolder.mAddNewActivityVideoView.setVisibility(View.VISIBLE);
			HttpHelper helper = new HttpHelper(T4CBaseApplication.getInstance().getAuthenticatedUser().FileServerURL + "/" + uri);
			String url = helper.refreshUrl();
			mViewHolder.mAddNewActivityVideoView.setVideoURI(Uri.parse(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A uri from the camera is local and plays directly, with no file server involved.
	 */
	private void setVideo(Uri uri) {
		try {
			mViewHolder.mAddNewActivityImageView.setVisibility(View.GONE);
			mViewHolder.mAddNewActivityPlayerControl.setVisibility(View.VISIBLE);
			mViewHolder.mAddNewActivityVideoView.setVisibility(View.VISIBLE);
			mViewHolder.mAddNewActivityVideoView.setVideoURI(uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only switches the layout to the image view. The bitmap arrives later from GetImageAsyncTask,
	 * so the view stays blank until then.
	 */
	private void setImage(String path) {
		mViewHolder.mAddNewActivityImageView.setVisibility(View.VISIBLE);
		mViewHolder.mAddNewActivityPlayerControl.setVisibility(View.GONE);
		mViewHolder.mAddNewActivityVideoView.setVisibility(View.GONE);
		new GetImageAsyncTask().execute(path);
	}

	private class GetImageAsyncTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// Fetches the step picture by path off the main thread. A null result clears the image
			// view in onPostExecute.
			return ApplicationData.getSOPPictures(params[0], true);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			mViewHolder.mAddNewActivityImageView.setImageBitmap(result);
		}

	}

	/**
	 * Hands the media type and location to FullScreenImageVideoActivity under the extras "type"
	 * and "url". The url is either a local uri string or a stored step path.
	 */
	private void startFullScreen(int mediaType, String url) {
		Intent intent = new Intent(this, FullScreenImageVideoActivity.class);
		intent.putExtra("type", mediaType);
		intent.putExtra("url", url);
		startActivity(intent);
	}

	/**
	 * Runs on Done, uploading media in the background and then writing the form into the step and
	 * returning it as the result.
	 */
	private class UpLoadTask extends BaseAsyncTask<Void, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgress();
		}

		@Override
		protected String doInBackground(Void... params) {
			String mediaurl = "";
			try {
				// With no new media, this returns an empty string, so an edited step keeps its
				// stored mediaurl. When there is new media, video takes priority over the picture.
				if (mViewData.uploadedAgain) {
					if (mViewData.mVideoUri != null) {
						mediaurl = ApplicationData.mSOPData.uploadVideo(mViewData.mVideoUri, AddNewActivity.this);
					} else {
						if (mViewData.mPicture != null) {
							mediaurl = ApplicationData.mSOPData.uploadPhoto(mViewData.mPicture);
						}
					}
					mViewData.uploadedAgain = false;
				}

			} catch (Exception e) {
				// The base task's Exception field is what onPostExecute checks. On failure no
				// result is set, and the screen stays open for another try.
				Exception = e;
				e.printStackTrace();
			}
			return mediaurl;
		}

		@Override
		protected void onPostExecute(String mediaurl) {
			hideProgress();
			super.onPostExecute(mediaurl);
			if (Exception == null) {

				ActivityDataModel activity = mViewData.mActivityData;
				StepModel step = mViewData.mActivityData.data.steps.get(0);
				Intent intent = new Intent();
				// A new step leaves as NEW_ADDED with id 0 and order -1, and an edited one leaves
				// as EDITED. Any other operation keeps its value.
				if (activity.operation == ItemOperation.WILL_ADD) {
					activity.operation = ItemOperation.NEW_ADDED;
					step.id = 0;
					step.order = -1;
				} else if (activity.operation == ItemOperation.WILL_EDIT) {
					activity.operation = ItemOperation.EDITED;
				}
				step.description = mViewHolder.mDescriptionEdit.getText().toString();
				// mediatype changes only when media was chosen here. Otherwise the step keeps its
				// previous type.
				if (mViewData.mVideoUri != null) {
					step.mediatype = MediaType.VIDEO.getValue();
				} else if (mViewData.mPicture != null) {
					step.mediatype = MediaType.PICTURE.getValue();
				}
				// An empty mediaurl means nothing was uploaded, so the existing url is kept.
				if (eu.triodor.utils.TextUtils.isNotEmpty(mediaurl)) {
					step.mediaurl = mediaurl;
				}
				step.title = mViewHolder.mTitleEdit.getText().toString();

				// The changed model goes back to the caller through setResult, and finish closes
				// the screen.
				intent.putExtra(SOPKeys.ACTIVITY_DATA, activity);
				setResult(RESULT_OK, intent);
				finish();
			}
		}

	}
}
