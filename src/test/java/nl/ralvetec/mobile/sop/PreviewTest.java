/*
 * Robolectric tests of the SOP preview screen, opened from a row of a home tab or directly through
 * an intent extra carrying an SOP id. The pager sits in a separate page activity embedded under
 * the view with id page, so pager finds it inside that view, and page selects an index and then
 * searches that activity's fragment manager for the matching FragmentPage. Tests read texts, media
 * views, full screen activities, navigation bar buttons and error dialogs through these helpers
 * and the inherited harness fields service and app. Lifecycle tests build PreviewActivity with a
 * controller from the intent the home row started, so they can rotate, recreate or destroy it.
 */
package nl.ralvetec.mobile.sop;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import nl.ralvetec.mobile.sop.activities.FullScreenImageVideoActivity;
import nl.ralvetec.mobile.sop.activities.PreviewActivity;
import nl.ralvetec.mobile.sop.activities.PreviewPageIndicatorActivity;
import nl.ralvetec.mobile.sop.constants.MediaType;
import nl.ralvetec.mobile.sop.enums.SOPTypes;
import nl.ralvetec.mobile.sop.fragments.FragmentPage;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4, 5, 14 and 15: previews, their pages and media, full screen, open by id, roles. */
public class PreviewTest extends AppHarness {

    private PreviewActivity openPreview(SOPTypes type, int position) throws Exception {
        // A new home from startHome is passed on each call, so every preview a test opens this way
        // comes from its own home activity.
        return openPreview(startHome(), type, position);
    }

    /** The pager of the page activity that preview embeds, or null. */
    private static ViewPager pager(PreviewActivity preview) {
        // Null is the expected answer when the preview built no pager, as
        // anIdTheServiceDoesNotHoldShowsNoPages checks.
        return find(preview.findViewById(R.id.page), ViewPager.class);
    }

    /** Shows page index of the preview and returns its view. */
    private static View page(PreviewActivity preview, int index) {
        pager(preview).setCurrentItem(index);
        // The idle step lets the pager set up the fragment for the new item before the fragments
        // are searched.
        idle();
        // The pager's context is the embedded page activity, not preview, so the page fragments
        // live in that activity's fragment manager.
        FragmentActivity pages = (FragmentActivity) pager(preview).getContext();
        // Every fragment in that manager is cast to FragmentPage, so any other fragment type there
        // would throw instead of being skipped.
        for (Fragment fragment : pages.getSupportFragmentManager().getFragments())
            if (((FragmentPage) fragment).getIndex() == index)
                return fragment.getView();
        // Reached when no attached fragment reports the index, which fails the test with that
        // index in the message.
        throw new AssertionError("no page " + index);
    }

    private static List<List<String>> pageTexts(PreviewActivity preview) {
        List<List<String>> pages = new ArrayList<>();
        // Each page is visited through page in order, so the pager is left on the last page; two
        // pages give two lists of title and text, as in the first test.
        for (int i = 0; i < pager(preview).getAdapter().getCount(); i++)
            pages.add(texts(page(preview, i)));
        return pages;
    }

    @Test
    public void tappingARowOpensItsPreviewWithAPagePerStep() throws Exception {
        // Row 1 of the Default tab is the two-step SOP whose texts are asserted below.
        PreviewActivity preview = openPreview(SOPTypes.Default, 1);

        assertEquals("Prepare the milking parlour", preview.getNavigationBar().getTitle().getText().toString());
        assertEquals(asList(asList("Clean the units", "Rinse every milking unit with warm water."),
                asList("Check the vacuum", "The gauge must read 42 kPa.")), pageTexts(preview));
    }

    @Test
    public void aPageShowsItsPictureItsVideoOrTextOnly() throws Exception {
        // Row 4 of the Default tab is the SOP mixTheRation also opens: page 0 has a picture, page
        // 1 a video, page 2 only text.
        PreviewActivity preview = openPreview(SOPTypes.Default, 4);

        View picture = page(preview, 0);
        assertEquals(View.GONE, picture.findViewById(R.id.playerControl).getVisibility());
        // The chain of casts requires the drawable to be a BitmapDrawable holding a bitmap; the
        // message names the small picture path.
        assertNotNull("the picture from /small/", ((BitmapDrawable) ((ImageView) picture.findViewById(R.id.image1))
                .getDrawable()).getBitmap());

        View video = page(preview, 1);
        assertEquals(View.GONE, video.findViewById(R.id.image1).getVisibility());
        String uri = shadowOf((VideoView) video.findViewById(R.id.video1)).getVideoURIString();
        // Only the prefix up to the question mark is checked, so whatever query the app appends to
        // the video address is not pinned.
        assertTrue(uri, uri.startsWith(service.address() + "/files/mixing.mp4?"));

        View text = page(preview, 2);
        // A text-only page hides the container with id linearLayout2 while its title and text
        // still show.
        assertEquals(View.GONE, text.findViewById(R.id.linearLayout2).getVisibility());
        assertEquals(asList("Feed out", "Feed out along the barrier."), texts(text));
    }

    @Test
    public void theVideoPlaysPausesAndGoesFullScreen() throws Exception {
        View video = page(openPreview(SOPTypes.Default, 4), 1);
        Button playPause = (Button) video.findViewById(R.id.playPauseButton);
        VideoView player = (VideoView) video.findViewById(R.id.video1);

        // Each click flips playing, and the button background switches between the pause and play
        // drawables, checked by the resource each was created from.
        playPause.performClick();
        assertTrue(player.isPlaying());
        assertEquals(R.drawable.pause, shadowOf(playPause.getBackground()).getCreatedFromResId());
        playPause.performClick();
        assertEquals(false, player.isPlaying());
        assertEquals(R.drawable.play, shadowOf(playPause.getBackground()).getCreatedFromResId());

        // The full screen activity must get the same video address, start playing at once, and
        // finish on a tap on its player.
        video.findViewById(R.id.fullScreenButton).performClick();
        FullScreenImageVideoActivity fullScreen = open(FullScreenImageVideoActivity.class);
        VideoView fullPlayer = (VideoView) fullScreen.findViewById(R.id.FullScreenImageVideoActivityVideoView);
        assertTrue(shadowOf(fullPlayer).getVideoURIString().startsWith(service.address() + "/files/mixing.mp4?"));
        assertTrue(fullPlayer.isPlaying());
        fullPlayer.performClick();
        assertTrue(fullScreen.isFinishing());
    }

    @Test
    public void tappingAPictureShowsItFullScreenUntilTapped() throws Exception {
        page(openPreview(SOPTypes.Default, 1), 0).findViewById(R.id.image1).performClick();

        FullScreenImageVideoActivity fullScreen = open(FullScreenImageVideoActivity.class);
        // A missing type extra would read as 0, so this only passes when the intent carries
        // PICTURE's value.
        assertEquals(MediaType.PICTURE.getValue(), fullScreen.getIntent().getIntExtra("type", 0));
        ImageView picture = (ImageView) fullScreen.findViewById(R.id.FullScreenImageVideoActivityImageView);
        assertNotNull("the picture from /full/", ((BitmapDrawable) picture.getDrawable()).getBitmap());
        picture.performClick();
        assertTrue(fullScreen.isFinishing());
    }

    /** The preview of the Default SOP "Mix the ration", whose second page is a video. */
    private ActivityController<PreviewActivity> mixTheRation() throws Exception {
        ListView list = showTab(startHome(), SOPTypes.Default);
        // The row's view, position 4 and id 4 are passed as a real tap would pass them.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        // The intent the tap recorded on the application is consumed here, and a controller is
        // returned so tests can drive rotation, recreation and destruction, which openPreview does
        // not offer.
        return Robolectric.buildActivity(PreviewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    @Test
    public void aSwipedPageStaysShownAcrossARotation() throws Exception {
        ActivityController<PreviewActivity> controller = mixTheRation();
        pager(controller.get()).setCurrentItem(2);
        idle();
        // The page activity is kept from before the rotation to check afterwards that it was
        // destroyed and not reused.
        Activity pages = (Activity) pager(controller.get()).getContext();

        // A copy of the current configuration with only the orientation changed is handed to
        // configurationChange, which recreates the preview unless the activity declares it handles
        // the change.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        idle();

        // The pager found after rotation must still be on item 2 and show the text-only page.
        assertEquals(2, pager(controller.get()).getCurrentItem());
        assertEquals(asList("Feed out", "Feed out along the barrier."), texts(page(controller.get(), 2)));
        assertTrue("the pages shown before the rotation are gone", pages.isDestroyed());
    }

    @Test
    public void pagesTheSystemRecreatesShowTheirSteps() throws Exception {
        PreviewActivity preview = mixTheRation().get();
        List<String> firstPage = texts(page(preview, 0));
        // A second page activity is built from the embedded one's intent, so it can be recreated
        // on its own outside the preview.
        ActivityController<PreviewPageIndicatorActivity> pages = Robolectric.buildActivity(PreviewPageIndicatorActivity.class,
                ((Activity) pager(preview).getContext()).getIntent()).setup();

        // recreate destroys and rebuilds the activity, and the first fragment afterwards must show
        // the same texts as page 0 did before.
        FragmentActivity recreated = pages.recreate().get();
        idle();
        assertEquals(firstPage, texts(recreated.getSupportFragmentManager().getFragments().get(0).getView()));
    }

    @Test
    public void aVideoPageClosedBeforeItsAddressArrivesIsLeftAlone() throws Exception {
        List<Runnable> background = new ArrayList<>();
        ListView list = showTab(startHome(), SOPTypes.Default);
        // Set after the home tab has loaded, so only tasks started from the row tap and the
        // preview setup are held in the list instead of running.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();

        // The held tasks run only after the preview is destroyed; the test passes if running them
        // and draining the looper throws nothing.
        controller.pause().stop().destroy();
        background.forEach(Runnable::run);
        idle();
    }

    @Test
    public void anotherAppOpensAnSOPByIdAndDoneClosesIt() throws Exception {
        // No home is started: the preview is built from an intent that carries only the SOP id 20.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("APP_EXTRA_SOP_ID", 20)).setup().get();

        assertEquals("Clean the cubicles", preview.getNavigationBar().getTitle().getText().toString());
        assertEquals(2, pager(preview).getAdapter().getCount());
        // The first Button found in the navigation bar must be the Done button, and clicking it
        // finishes the preview.
        Button done = find(preview.getNavigationBar(), Button.class);
        assertEquals("Done", done.getText().toString());
        done.performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void anIdTheServiceDoesNotHoldShowsNoPages() throws Exception {
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                new Intent(app, PreviewActivity.class).putExtra("APP_EXTRA_SOP_ID", 999)).setup().get();

        assertNull(pager(preview));
        // The dialog must show the message SOPService gives for an unknown item id.
        assertEquals("No SOP with id 999", dialogMessage());
    }

    /** The texts of the navigation bar's buttons on the preview of row position of tab type. */
    private List<String> previewButtons(SOPTypes type, int position) throws Exception {
        List<String> buttons = new ArrayList<>();
        View bar = openPreview(type, position).getNavigationBar();
        // Only touchable views that are Buttons are kept, in the order getTouchables returns them.
        for (View view : bar.getTouchables())
            if (view instanceof Button)
                buttons.add(((Button) view).getText().toString());
        return buttons;
    }

    @Test
    public void aFarmManagerMayEditCustomAndCopyDefaultSOPs() throws Exception {
        // With the harness's default role, a custom row offers Edit and a default row offers Copy
        // as, next to the back button.
        assertEquals(asList("\u2039 SOP", "Edit"), previewButtons(SOPTypes.Custom, 0));
        assertEquals(asList("\u2039 SOP", "Copy as"), previewButtons(SOPTypes.Default, 1));
    }

    @Test
    public void otherRolesMayOnlyLook() throws Exception {
        // Every listed role value must leave only the back button on both tabs; the role number
        // goes into each failure message.
        for (int role : new int[] {14, 15, 99}) {
            setRole(role);
            assertEquals("role " + role, asList("\u2039 SOP"), previewButtons(SOPTypes.Custom, 0));
            assertEquals("role " + role, asList("\u2039 SOP"), previewButtons(SOPTypes.Default, 1));
        }
    }
}
