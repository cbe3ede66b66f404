/*
 * Drives the app's editing flows as a user would: it starts the home screen, reaches StepsActivity
 * through '+', Edit or Copy as, adds or changes steps through AddNewActivity forms, then saves.
 * Each check is made both on the service's stored items and on the lists the screens show once
 * results are handed back. The fields home and preview hold the screens that started
 * StepsActivity, so returnResult can deliver a saved SOP to the right caller. Every open() must
 * follow the click that started the activity, and media tests register content-resolver streams
 * before the app picks or captures anything.
 */
package nl.ralvetec.mobile.sop;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import nl.ralvetec.mobile.sop.activities.AddNewActivity;
import nl.ralvetec.mobile.sop.activities.PreviewActivity;
import nl.ralvetec.mobile.sop.activities.SOPActivity;
import nl.ralvetec.mobile.sop.activities.StepsActivity;
import nl.ralvetec.mobile.sop.constants.MediaType;
import nl.ralvetec.mobile.sop.constants.SOPKeys;
import nl.ralvetec.mobile.sop.enums.ItemOperation;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.models.ActivityDataModel;
import sopservice.SOPService;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 13 and 16, as a farm manager: new, edited, copied and deleted SOPs and their steps. */
public class EditTest extends AppHarness {

    /**
     * Content URIs the app receives as the result of a library pick or a video capture;
     * deviceMedia registers readable bytes behind them.
     */
    private static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");
    private static final Uri VIDEO = Uri.parse("content://media/external/video/media/3");

    /**
     * Set by newSOP, editCustomSOP and some tests, and replaced on each call, so a second newSOP
     * in one test points home at a new screen.
     */
    private SOPActivity home;
    private PreviewActivity preview;

    /** '+' on the Custom tab. */
    private StepsActivity newSOP(String name) throws Exception {
        home = startHome();
        showTab(home, SOPTypes.Custom);
        // The first ImageButton in the navigation bar is the '+'; HomeTest shows it is visible
        // only on the Custom tab, so that tab is shown first.
        find(home.getNavigationBar(), ImageButton.class).performClick();
        // open asserts that StepsActivity was the next activity started and builds it from that
        // same intent, extras included.
        StepsActivity steps = open(StepsActivity.class);
        ((EditText) steps.findViewById(R.id.baseStepsNameEdit)).setText(name);
        return steps;
    }

    /** Edit on the preview of the Custom SOP "Clean the cubicles". */
    private StepsActivity editCustomSOP() throws Exception {
        home = startHome();
        // Custom row 0 is "Clean the cubicles", the only custom SOP in the service's data, as
        // HomeTest's list check shows.
        preview = openPreview(home, SOPTypes.Custom, 0);
        navButton(preview, "Edit").performClick();
        return open(StepsActivity.class);
    }

    private static ListView stepList(StepsActivity steps) {
        return (ListView) steps.findViewById(R.id.stepsListView);
    }

    private static View row(StepsActivity steps, int position) {
        // Builds a new row view from the adapter instead of taking a laid-out child, so any
        // position works; a click on it reaches the listeners the adapter set on it.
        return stepList(steps).getAdapter().getView(position, null, stepList(steps));
    }

    /** Taps the button id of the menu row that ends the step list. */
    private static void menu(StepsActivity steps, int id) {
        // The menu row is always the adapter's last item, so with n steps it sits at position n;
        // with two steps it is position 2.
        row(steps, stepList(steps).getAdapter().getCount() - 1).findViewById(id).performClick();
        // Idling lets posted work and the inline background tasks finish before the caller checks
        // the screen.
        idle();
    }

    /** The title and description of each step row. */
    private static List<List<String>> stepRows(StepsActivity steps) {
        List<List<String>> rows = rows(stepList(steps));
        // Drops the trailing menu row; for two steps plus the menu, subList(0, 2) keeps just the
        // two steps.
        return rows.subList(0, rows.size() - 1);
    }

    private static AddNewActivity fill(AddNewActivity addNew, String title, String description) {
        ((EditText) addNew.findViewById(R.id.addNewTitleEdit)).setText(title);
        ((EditText) addNew.findViewById(R.id.addNewDescriptionEdit)).setText(description);
        return addNew;
    }

    /** Done on addNew, whose step goes back to steps. */
    private static void done(StepsActivity steps, AddNewActivity addNew) {
        // Done must finish the form before its result is handed on; returnResult then gives steps
        // the form's result code and intent.
        navButton(addNew, "Done").performClick();
        idle();
        assertTrue(addNew.isFinishing());
        returnResult(steps, addNew);
    }

    private void addStep(StepsActivity steps, String title, String description) {
        menu(steps, R.id.listItemMenuAddButton);
        // open() must run after menu(), whose click started the form.
        done(steps, fill(open(AddNewActivity.class), title, description));
    }

    private static void save(StepsActivity steps) {
        // save asserts that the screen finishes, so it only suits saves expected to succeed; tests
        // of refused saves click Save themselves.
        navButton(steps, "Save").performClick();
        idle();
        assertTrue(steps.isFinishing());
    }

    private static ActivityDataModel result(Activity finished) {
        // The result intent carries an ActivityDataModel under ACTIVITY_DATA whose operation tells
        // the caller whether the SOP was added or edited.
        return (ActivityDataModel) shadowOf(finished).getResultIntent().getSerializableExtra(SOPKeys.ACTIVITY_DATA);
    }

    /** The service's custom SOP named name, or null. */
    private JsonObject customSOP(String name) {
        // The service is read by id only, so ids 1 to 999 are scanned; the first custom item with
        // the name wins, so with duplicate names the lowest id is returned.
        for (int id = 1; id < 1000; id++) {
            JsonObject item = service.item(id);
            if (item != null && item.get("name").getAsString().equals(name) && item.get("groupid").getAsInt() == SOPService.CUSTOM_GROUP_ID)
                return item;
        }
        return null;
    }

    /** Drags a step row's right fifth from row from to row to, in edit mode. */
    private static void dragRow(StepsActivity steps, int from, int to) {
        ListView list = stepList(steps);
        // x lies 5 px inside the list's right edge, and each y 5 px below the top of a laid-out
        // child, so from and to count visible rows, menu row included.
        float x = list.getRight() - 5;
        drag(list, x, list.getChildAt(from).getTop() + 5, x, list.getChildAt(to).getTop() + 5);
    }

    @Test
    public void aNewSOPIsSavedOnTheServiceAndListedOnTheCustomTab() throws Exception {
        StepsActivity steps = newSOP("Calving");
        addStep(steps, "Prepare the pen", "Fresh straw in the calving pen.");
        assertEquals(asList(asList("Prepare the pen", "Fresh straw in the calving pen.")), stepRows(steps));

        // Save uploads the SOP; returnResult then lets home reload its Custom tab from the
        // service.
        save(steps);
        returnResult(home, steps);

        JsonObject saved = customSOP("Calving");
        assertEquals("Prepare the pen", saved.getAsJsonArray("steps").get(0).getAsJsonObject().get("title").getAsString());
        // The existing custom SOP comes first and the new one after it, each with its step count.
        assertEquals(asList(asList("Clean the cubicles", "Number of steps : 2"), asList("Calving", "Number of steps : 1")),
                rows(showTab(home, SOPTypes.Custom)));
    }

    @Test
    public void savingNeedsANameAndAStep() throws Exception {
        StepsActivity steps = newSOP("");
        // With an empty name the required-fields message comes before any check of the steps.
        navButton(steps, "Save").performClick();
        assertEquals("Please fill in all required fields.", dialogMessage());

        ((EditText) steps.findViewById(R.id.baseStepsNameEdit)).setText("Calving");
        navButton(steps, "Save").performClick();
        assertEquals("Add at least one step first.", dialogMessage());
        // With a name but no step the screen stays open.
        assertFalse(steps.isFinishing());
    }

    @Test
    public void aSaveTheServiceRefusesKeepsTheScreenOpen() throws Exception {
        StepsActivity steps = newSOP("Calving");
        addStep(steps, "Prepare the pen", "Fresh straw in the calving pen.");
        // Stopping the service before Save makes the upload fail, which must show a dialog and
        // leave the screen open.
        service.stop();

        navButton(steps, "Save").performClick();
        idle();

        assertTrue(latestDialog().isShowing());
        assertFalse(steps.isFinishing());
    }

    @Test
    public void aStepNeedsATitleAndADescription() throws Exception {
        StepsActivity steps = newSOP("Calving");
        menu(steps, R.id.listItemMenuAddButton);
        AddNewActivity addNew = open(AddNewActivity.class);

        // Each pass leaves one field empty; the same form is refilled, so the second pass tests an
        // empty description alone.
        for (String[] form : new String[][] {{"", "Fresh straw."}, {"Prepare the pen", ""}}) {
            fill(addNew, form[0], form[1]);
            navButton(addNew, "Done").performClick();
            assertEquals("Please fill in all required fields.", dialogMessage());
            assertFalse(addNew.isFinishing());
        }
    }

    /** Opens a new step's form on a new SOP, with a title and a description. */
    private AddNewActivity newStepForm(StepsActivity steps) {
        menu(steps, R.id.listItemMenuAddButton);
        return fill(open(AddNewActivity.class), "Check the calf", "It must breathe freely.");
    }

    /** Saves steps, whose only step must be of type with an uploaded file named *fileSuffix. */
    private void assertSavedMedia(StepsActivity steps, MediaType type, String fileSuffix) {
        save(steps);
        // The name is read back from the screen, which keeps its views after finishing, to find
        // what the service stored.
        String name = ((EditText) steps.findViewById(R.id.baseStepsNameEdit)).getText().toString();
        JsonObject step = customSOP(name).getAsJsonArray("steps").get(0).getAsJsonObject();
        assertEquals(type.getValue(), step.get("mediatype").getAsInt());
        // The URL itself is the failure message, so a wrong suffix shows the whole value.
        assertTrue(step.get("mediaurl").getAsString(), step.get("mediaurl").getAsString().endsWith(fileSuffix));
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedWithItsStep() throws Exception {
        StepsActivity steps = newSOP("Calving");
        AddNewActivity addNew = newStepForm(steps);

        // The photo button opens an action sheet rather than the camera; its first Button starts
        // the image capture.
        addNew.findViewById(R.id.addNewPhotoImage).performClick();
        View sheet = addNew.findViewById(R.id.actionSheetComponent_AddNewActivity);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        find(sheet, Button.class).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The photo goes into the media store, at the first id that the host hands out
        shadowOf(app.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), new ByteArrayOutputStream());
        // The camera's answer carries an 8 by 8 bitmap in the "data" extra, which the app writes
        // to the media store URI registered above.
        shadowOf((Activity) addNew).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        done(steps, addNew);

        assertSavedMedia(steps, MediaType.PICTURE, "_picture.jpg");
    }

    /** Puts a picture and a video in the device's media, each opened afresh on every read. */
    private void deviceMedia() throws Exception {
        // The picture's bytes come from a file in the service's data folder; the video is only
        // four bytes.
        byte[] picture = Files.readAllBytes(Paths.get("stubs/host/data/files/cubicle.png"));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(PICTURE, () -> new ByteArrayInputStream(picture));
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(VIDEO, () -> new ByteArrayInputStream(new byte[] {0, 0, 0, 8}));
    }

    /** Picks PICTURE from the library on addNew, through the action sheet. */
    private void pickPicture(AddNewActivity addNew) {
        addNew.findViewById(R.id.addNewPhotoImage).performClick();
        // The second touchable on the sheet chooses from the library instead of the camera.
        addNew.findViewById(R.id.actionSheetComponent_AddNewActivity).getTouchables().get(1).performClick();
        Intent library = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, library.getAction());
        // The library answers with PICTURE as its data URI.
        shadowOf((Activity) addNew).receiveResult(library, Activity.RESULT_OK, new Intent().setData(PICTURE));
    }

    /** Records VIDEO with the camera on addNew. */
    private void captureVideo(AddNewActivity addNew) {
        addNew.findViewById(R.id.addNewVideoImage).performClick();
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.getAction());
        // The video camera answers with VIDEO as its data URI.
        shadowOf((Activity) addNew).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(VIDEO));
    }

    @Test
    public void aPickedPictureOrAVideoIsUploadedWithItsStep() throws Exception {
        deviceMedia();
        StepsActivity steps = newSOP("Calving");
        AddNewActivity addNew = newStepForm(steps);
        pickPicture(addNew);
        done(steps, addNew);
        assertSavedMedia(steps, MediaType.PICTURE, "_picture.jpg");

        // A one-element array lets the anonymous stream record its close, since a local variable
        // used inside it must be effectively final.
        boolean[] closed = {false};
        // This single stream takes the place of the supplier for VIDEO, so the second SOP's upload
        // reads it and the test can see whether it is closed.
        shadowOf(app.getContentResolver()).registerInputStream(VIDEO, new ByteArrayInputStream(new byte[] {0, 0, 0, 8}) {
            @Override
            public void close() {
                closed[0] = true;
            }
        });
        steps = newSOP("Calving on video");
        addNew = newStepForm(steps);
        captureVideo(addNew);
        done(steps, addNew);
        assertSavedMedia(steps, MediaType.VIDEO, "_video.mp4");
        // The app must close the video's stream once the upload has read it.
        assertTrue("the video's stream is closed", closed[0]);
    }

    @Test
    public void aCapturedVideoPlaysFullScreenAndAPictureChosenAfterItReplacesIt() throws Exception {
        deviceMedia();
        StepsActivity steps = newSOP("Calving");
        AddNewActivity addNew = newStepForm(steps);
        captureVideo(addNew);
        // The full-screen button starts a player whose data is the captured video's URI.
        addNew.findViewById(R.id.AddNewActivityFullScreenButton).performClick();
        assertEquals(VIDEO, shadowOf(app).getNextStartedActivity().getData());

        // A picture chosen after the video replaces it, so the step is saved as a picture.
        pickPicture(addNew);
        done(steps, addNew);
        assertSavedMedia(steps, MediaType.PICTURE, "_picture.jpg");
    }

    /** Rotates the new step's form of steps, with a title, after choose has given it its media. */
    private AddNewActivity rotatedForm(StepsActivity steps, Consumer<AddNewActivity> choose) {
        menu(steps, R.id.listItemMenuAddButton);
        // Built here instead of through open(), because recreate needs the controller; recreate
        // runs the save and restore of instance state that a rotation causes.
        ActivityController<AddNewActivity> form = Robolectric.buildActivity(AddNewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        choose.accept(fill(form.get(), "Check the calf", "It must breathe freely."));
        return form.recreate().get();
    }

    @Test
    public void aStepsFormKeepsItsTextAndMediaAcrossARotation() throws Exception {
        deviceMedia();
        StepsActivity steps = newSOP("Calving");
        AddNewActivity addNew = rotatedForm(steps, this::pickPicture);
        assertEquals("Check the calf", ((EditText) addNew.findViewById(R.id.addNewTitleEdit)).getText().toString());
        addNew.findViewById(R.id.AddNewActivityImageView).performClick();
        // The picked URI arrives in the image viewer's "url" extra, so the media survived the
        // recreation.
        assertEquals(PICTURE.toString(), shadowOf(app).getNextStartedActivity().getStringExtra("url"));
        done(steps, addNew);
        assertSavedMedia(steps, MediaType.PICTURE, "_picture.jpg");

        steps = newSOP("Calving on video");
        // The same must hold for a captured video.
        done(steps, rotatedForm(steps, this::captureVideo));
        assertSavedMedia(steps, MediaType.VIDEO, "_video.mp4");
    }

    @Test
    public void anEditedStepGoesBackToItsPlace() throws Exception {
        StepsActivity steps = editCustomSOP();
        // Tapping the second step row opens its form filled with that step.
        row(steps, 1).performClick();
        AddNewActivity addNew = open(AddNewActivity.class);
        assertEquals("Spread sawdust", ((EditText) addNew.findViewById(R.id.addNewTitleEdit)).getText().toString());

        ((EditText) addNew.findViewById(R.id.addNewTitleEdit)).setText("Spread lime");
        done(steps, addNew);

        // The edited step stays second and keeps its description.
        assertEquals(asList(asList("Remove dung", "Scrape the back of each cubicle."),
                asList("Spread lime", "One scoop per cubicle.")), stepRows(steps));
    }

    @Test
    public void editModeDeletesAndReordersSteps() throws Exception {
        StepsActivity steps = editCustomSOP();
        addStep(steps, "Check the drinkers", "Clean water in each drinker.");
        // Edit mode shows each row's delete and drag icons and puts a Done button in the
        // navigation bar.
        menu(steps, R.id.listItemMenuEditButton);
        assertEquals(View.VISIBLE, stepList(steps).getChildAt(0).findViewById(R.id.deleteSignalImage).getVisibility());
        assertEquals(View.VISIBLE, stepList(steps).getChildAt(0).findViewById(R.id.drag_image).getVisibility());
        assertTrue(navButton(steps, "Done") != null);

        // The new third step moves to the top: Check the drinkers, Remove dung, Spread sawdust.
        dragRow(steps, 2, 0);
        // After the move, laid-out child 1 is Remove dung.
        View first = stepList(steps).getChildAt(1);
        // The first tap only reveals the delete button; the second tap deletes.
        first.findViewById(R.id.deleteSignalImage).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.deleteButton).getVisibility());
        first.findViewById(R.id.deleteButton).performClick();
        idle();
        assertEquals(asList("Check the drinkers", "Spread sawdust"),
                asList(stepRows(steps).get(0).get(0), stepRows(steps).get(1).get(0)));

        navButton(steps, "Done").performClick();
        // Done leaves edit mode, removes its own button and hides the drag icons.
        assertNull(navButton(steps, "Done"));
        assertEquals(View.GONE, row(steps, 0).findViewById(R.id.drag_image).getVisibility());
        save(steps);
        JsonArray saved = service.item(20).getAsJsonArray("steps");
        // The saved orders follow the list's positions from 0, whatever they were before.
        assertEquals(asList("Check the drinkers:0", "Spread sawdust:1"), titlesAndOrders(saved));
    }

    private static List<String> titlesAndOrders(JsonArray steps) {
        List<String> titles = new ArrayList<>();
        for (JsonElement step : steps)
            titles.add(step.getAsJsonObject().get("title").getAsString() + ":" + step.getAsJsonObject().get("order").getAsInt());
        return titles;
    }

    @Test
    public void previewShowsTheUnsavedSteps() throws Exception {
        StepsActivity steps = newSOP("Calving");
        menu(steps, R.id.listItemMenuPreviewButton);
        // Without steps, the preview answers with a toast, not a dialog, and opens nothing.
        assertEquals("Add at least one step first.", ShadowToast.getTextOfLatestToast());

        addStep(steps, "Prepare the pen", "Fresh straw in the calving pen.");
        menu(steps, R.id.listItemMenuPreviewButton);
        PreviewActivity unsaved = open(PreviewActivity.class);
        assertEquals("Preview", unsaved.getNavigationBar().getTitle().getText().toString());
        // The preview shows the steps not yet saved, under the title "Preview".
        assertTrue(texts(unsaved.findViewById(R.id.page)).contains("Fresh straw in the calving pen."));
    }

    @Test
    public void aSaveAfterAPreviewStillReloadsTheCustomList() throws Exception {
        StepsActivity steps = newSOP("Calving");
        addStep(steps, "Prepare the pen", "Fresh straw in the calving pen.");
        menu(steps, R.id.listItemMenuPreviewButton);
        open(PreviewActivity.class);

        save(steps);

        // A preview opened in between must leave the operation as NEW_ADDED, so home still reloads
        // its Custom list.
        assertEquals(ItemOperation.NEW_ADDED, result(steps).operation);
        returnResult(home, steps);
        assertEquals(2, showTab(home, SOPTypes.Custom).getAdapter().getCount());
    }

    @Test
    public void anEditedCustomSOPShowsInItsPreviewAndBackReloadsTheList() throws Exception {
        StepsActivity steps = editCustomSOP();
        ((EditText) steps.findViewById(R.id.baseStepsNameEdit)).setText("Clean the cubicles daily");
        save(steps);
        // Saving an existing SOP reports EDITED, which the preview that started it uses to show
        // the new name.
        assertEquals(ItemOperation.EDITED, result(steps).operation);
        returnResult(preview, steps);
        assertEquals("Clean the cubicles daily", preview.getNavigationBar().getTitle().getText().toString());

        // The back label is a single left angle quote followed by "SOP".
        navButton(preview, "\u2039 SOP").performClick();
        // Going back from the preview hands its result to home, which reloads the Custom tab with
        // the edited name.
        returnResult(home, preview);

        assertEquals(asList(asList("Clean the cubicles daily", "Number of steps : 2")), rows(showTab(home, SOPTypes.Custom)));
    }

    @Test
    public void aDefaultRowsMenuCopiesItAsANewCustomSOP() throws Exception {
        home = startHome();
        ListView defaults = showTab(home, SOPTypes.Default);
        // Child 1 is the first SOP on the Default tab; child 0 is the Milking group header.
        View row = defaults.getChildAt(1);
        // A drag from x 300 to x 20 along the row slides it left and shows its buttons.
        drag(defaults, 300, row.getTop() + 10, 20, row.getTop() + 10);
        assertTrue("the row slid aside", row.findViewById(R.id.item).getTranslationX() < 0);
        row.findViewById(R.id.btnCopyAs).performClick();

        StepsActivity steps = open(StepsActivity.class);
        // The copy gets the source name with "_Copy" added.
        assertEquals("Prepare the milking parlour_Copy",
                ((EditText) steps.findViewById(R.id.baseStepsNameEdit)).getText().toString());
        save(steps);
        returnResult(home, steps);

        assertEquals(2, customSOP("Prepare the milking parlour_Copy").getAsJsonArray("steps").size());
        // The test expects item 10 to keep groupid 1, so the copy leaves that item where it was.
        assertEquals(1, service.item(10).get("groupid").getAsInt());
        assertEquals(asList("Prepare the milking parlour_Copy", "Number of steps : 2"),
                rows(showTab(home, SOPTypes.Custom)).get(1));
    }

    @Test
    public void aDefaultPreviewCopiesItAsANewCustomSOP() throws Exception {
        home = startHome();
        // Default position 2 is "Teat dipping", as HomeTest's list check shows.
        preview = openPreview(home, SOPTypes.Default, 2);
        navButton(preview, "Copy as").performClick();
        StepsActivity steps = open(StepsActivity.class);
        save(steps);
        // The copy's result goes to the preview, which then shows the copy's name.
        returnResult(preview, steps);
        assertEquals("Teat dipping_Copy", preview.getNavigationBar().getTitle().getText().toString());

        navButton(preview, "\u2039 SOP").performClick();
        returnResult(home, preview);

        assertEquals(asList("Teat dipping_Copy", "Number of steps : 1"), rows(showTab(home, SOPTypes.Custom)).get(1));
    }

    /** Swipes the first row of customs aside and answers yes to deleting it. */
    private static void deleteFirstRow(ListView customs) {
        View row = customs.getChildAt(0);
        // The same leftward swipe on a custom row asks whether to delete it; the positive button
        // confirms.
        drag(customs, 300, row.getTop() + 10, 20, row.getTop() + 10);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void aDeletedCustomSOPLeavesTheServiceAndTheList() throws Exception {
        ListView customs = showTab(startHome(), SOPTypes.Custom);

        deleteFirstRow(customs);

        // The test expects the only custom SOP, item 20, to be gone from the service.
        assertNull(service.item(20));
        assertEquals(0, customs.getAdapter().getCount());
    }

    @Test
    public void aDeleteTheServiceRefusesShowsAnErrorAndKeepsTheRow() throws Exception {
        ListView customs = showTab(startHome(), SOPTypes.Custom);
        // Changing the stored item's id to 21 means the service no longer finds id 20 when the app
        // deletes it, and answers with the error checked below.
        service.item(20).addProperty("id", 21);

        deleteFirstRow(customs);

        assertEquals("No SOP with id 20", dialogMessage());
        assertEquals(1, customs.getAdapter().getCount());
    }

    @Test
    public void leavingWithUnsavedStepChangesAsksFirst() throws Exception {
        StepsActivity steps = newSOP("Calving");
        addStep(steps, "Prepare the pen", "Fresh straw in the calving pen.");

        navButton(steps, "\u2039 SOP").performClick();
        assertEquals("Leave without saving your changes?", dialogMessage());
        // The negative button keeps the screen open.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(steps.isFinishing());

        navButton(steps, "\u2039 SOP").performClick();
        // The positive button leaves without saving.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(steps.isFinishing());
    }

    @Test
    public void aStepEditedAfterADeleteReplacesItself() throws Exception {
        StepsActivity steps = editCustomSOP();
        menu(steps, R.id.listItemMenuEditButton);
        View first = stepList(steps).getChildAt(0);
        first.findViewById(R.id.deleteSignalImage).performClick();
        // The first step is deleted; Done leaves edit mode, so Spread sawdust is now the only
        // step.
        first.findViewById(R.id.deleteButton).performClick();
        navButton(steps, "Done").performClick();
        idle();

        // The now-first row is tapped, and its edited step must replace it, not the step deleted
        // before.
        stepList(steps).getChildAt(0).performClick();
        AddNewActivity addNew = open(AddNewActivity.class);
        ((EditText) addNew.findViewById(R.id.addNewTitleEdit)).setText("Spread lime");
        done(steps, addNew);

        assertEquals(asList(asList("Spread lime", "One scoop per cubicle.")), stepRows(steps));
    }

    @Test
    public void aDragFromOrOntoTheMenuRowMovesNothing() throws Exception {
        StepsActivity steps = editCustomSOP();
        menu(steps, R.id.listItemMenuEditButton);

        // A drag from a step onto the menu row, and one from the menu row onto a step, both leave
        // the order unchanged.
        dragRow(steps, 0, 2);
        dragRow(steps, 2, 0);

        assertEquals(asList("Remove dung", "Spread sawdust"),
                asList(stepRows(steps).get(0).get(0), stepRows(steps).get(1).get(0)));
    }

    @Test
    public void stepsOpenedWithoutAnSOPClose() throws Exception {
        // StepsActivity must finish at once both with no extras and with only a "sopId" extra.
        for (Intent intent : asList(new Intent(app, StepsActivity.class), new Intent(app, StepsActivity.class).putExtra("sopId", 20)))
            assertTrue(Robolectric.buildActivity(StepsActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void aTapBesideTheMenuRowsButtonsOpensNothing() throws Exception {
        StepsActivity steps = editCustomSOP();
        ListView list = stepList(steps);
        // y lies 2 px below the top of the menu row, and x in the middle, away from its buttons.
        float y = list.getChildAt(list.getChildCount() - 1).getTop() + 2;
        // A drag that starts and ends at one point acts as a tap.
        drag(list, list.getWidth() / 2, y, list.getWidth() / 2, y);
        // Idling for a second lets any delayed click handling run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void inEditModeTheListKeepsOnlyTouchesThatBeginOnADragHandle() throws Exception {
        StepsActivity steps = editCustomSOP();
        menu(steps, R.id.listItemMenuEditButton);
        ListView list = stepList(steps);
        // x 10 lies at the left of the first row, away from its drag icon.
        float y = list.getChildAt(0).getTop() + 5;
        long time = SystemClock.uptimeMillis();
        // The list's touch listener must return false for each action, so touches that begin off a
        // drag icon are passed on.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            assertFalse(shadowOf(list).getOnTouchListener().onTouch(list, MotionEvent.obtain(time, time, action, 10, y, 0)));
    }
}
