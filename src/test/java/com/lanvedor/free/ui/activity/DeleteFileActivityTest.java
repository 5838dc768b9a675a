/*
 * Exercises the delete screen for one kind that the home cards open, with its All and Duplicate
 * tabs, on six images: five visible ones, three of which share a size, and a hidden one. Helpers
 * find fragments, rows and menu actions. Most checks wait with TestSupport.await because lists
 * load on background threads, while tests that need a fixed order pause the AsyncTask executor and
 * run it by hand.
 */
package com.lanvedor.free.ui.activity;

import static com.lanvedor.free.TestSupport.MEDIA;
import static com.lanvedor.free.TestSupport.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvedor.free.R;
import com.lanvedor.free.TestSupport;
import com.lanvedor.free.events.RefreshDuplicate;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.ui.fragment.AllFragment;
import com.lanvedor.free.ui.fragment.BaseFragment;
import com.lanvedor.free.ui.fragment.DuplicationFragment;
import com.lanvedor.free.ui.widget.SlidingTabLayout;
import com.lanvedor.free.utils.PreferencesManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DeleteFileActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * a, b and c have distinct sizes; b, b2 and b3 share 200 bytes and form the one duplicate
     * group; hidden matches c's size but is never listed.
     */
    private File a, b, b2, b3, c, hidden;

    @Before
    public void setUp() throws Exception {
        File root = storage.getRoot();
        // Modified times rise from a to hidden, which fixes the newest-first order c, b3, b2, b,
        // a.
        a = file(root, MEDIA + "Images/a.jpg", 100, 1000);
        b = file(root, MEDIA + "Images/b.jpg", 200, 2000);
        b2 = file(root, MEDIA + "Images/Sent/b2.jpg", 200, 3000);
        b3 = file(root, MEDIA + "Images/b3.jpg", 200, 4000);
        c = file(root, MEDIA + "Images/c.jpg", 300, 5000);
        hidden = file(root, MEDIA + "Images/.hidden.jpg", 300, 6000);
        // Storage is switched after the files exist, and useStorage also clears the preferences
        // and Glide left by the previous test.
        TestSupport.useStorage(root, true);
    }

    private Intent cardIntent(int cardId) {
        // Robolectric records the intent of a started activity without starting it, so the card's
        // intent is taken from the home activity's shadow.
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        home.findViewById(cardId).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private ActivityController<DeleteFileActivity> imagesScreen() {
        return Robolectric.buildActivity(DeleteFileActivity.class, cardIntent(R.id.cv_images)).setup();
    }

    private DeleteFileActivity open() throws Exception {
        return loaded(imagesScreen());
    }

    private static DeleteFileActivity loaded(ActivityController<DeleteFileActivity> controller) throws Exception {
        DeleteFileActivity activity = controller.get();
        // Loaded means five rows in All, one group in Duplicate and the first All row bound; the
        // hidden file is not among the five.
        TestSupport.await(() -> list(activity, AllFragment.class).getAdapter().getItemCount() == 5
                && list(activity, DuplicationFragment.class).getAdapter().getItemCount() == 1
                && list(activity, AllFragment.class).findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    private static <F extends Fragment> F fragment(DeleteFileActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        // A missing fragment fails with its class name.
        throw new AssertionError(type.getSimpleName());
    }

    private static RecyclerView list(DeleteFileActivity activity, Class<? extends BaseFragment> type) {
        return fragment(activity, type).getView().findViewById(R.id.recyclerView);
    }

    private static View row(DeleteFileActivity activity, Class<? extends BaseFragment> type, int position)
            throws InterruptedException {
        // Rows appear only on layout, which can lag behind the adapter, so this waits for the
        // holder.
        TestSupport.await(() -> list(activity, type).findViewHolderForAdapterPosition(position) != null);
        return list(activity, type).findViewHolderForAdapterPosition(position).itemView;
    }

    private static ArrayList<String> names(DeleteFileActivity activity, Class<? extends BaseFragment> type) {
        ArrayList<String> names = new ArrayList<>();
        for (CommonFile file : fragment(activity, type).getRecyclerViewAdapter().getItems()) {
            names.add(file.getName());
        }
        return names;
    }

    private static void menu(DeleteFileActivity activity, int itemId) {
        // Calls the action-mode callback directly with a null mode, as a tap on that menu item
        // would.
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(itemId));
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; the dialog hands the click on through the main looper. */
    private static void press(int button) {
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mediaCardsOpenTheirScreensAndTabsSwitchPages() throws Exception {
        // Images and audio share DeleteFileActivity, while documents and voice notes have screens
        // of their own.
        Intent intent = cardIntent(R.id.cv_images);
        assertEquals(DeleteFileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(DocumentDeleteActivity.class.getName(), cardIntent(R.id.cv_document).getComponent().getClassName());
        assertEquals(VoiceDeleteActivity.class.getName(), cardIntent(R.id.cv_voice_note).getComponent().getClassName());
        assertEquals(DeleteFileActivity.class.getName(), cardIntent(R.id.cv_audio).getComponent().getClassName());

        DeleteFileActivity activity = open();
        assertEquals("Images", activity.getSupportActionBar().getTitle());
        SlidingTabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        // Each tab is itself a TextView, so the child views read as the titles directly.
        assertEquals(2, tabs.getChildCount());
        assertEquals("All", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Duplicate", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        // A tap selects page 1, and the page listener moves the selected mark from tab 0 to tab 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
    }

    @Test
    public void allTabListsTheKindNewestFirstWithThumbnails() throws Exception {
        DeleteFileActivity activity = open();
        // Newest first by modified time, with the hidden file absent.
        assertEquals("[c.jpg, b3.jpg, b2.jpg, b.jpg, a.jpg]", names(activity, AllFragment.class).toString());
        ImageView thumbnail = row(activity, AllFragment.class, 0).findViewById(R.id.iv_photo);
        // The thumbnail loads asynchronously, so its drawable is awaited.
        TestSupport.await(() -> thumbnail.getDrawable() != null);

        // d.jpg gets the newest time, so after a refresh it must come first.
        file(storage.getRoot(), MEDIA + "Images/d.jpg", 400, 9000);
        View swipe = fragment(activity, AllFragment.class).getView().findViewById(R.id.swipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field; calling it directly takes the
        // place of a pull-down gesture.
        java.lang.reflect.Field listener = swipe.getClass().getDeclaredField("mListener");
        listener.setAccessible(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        TestSupport.await(() -> names(activity, AllFragment.class).size() == 6);
        assertEquals("d.jpg", names(activity, AllFragment.class).get(0));
    }

    @Test
    public void duplicateTabShowsEachGroupOnceWithItsCount() throws Exception {
        DeleteFileActivity activity = open();
        // A rescan that ends before the 10 ms that the spinner waits for.
        PausedExecutorService background = new PausedExecutorService();
        // Background work is held until runAll, so the rescan finishes in one step with no
        // main-looper time passing.
        ShadowPausedAsyncTask.overrideExecutor(background);
        EventBus.getDefault().post(new RefreshDuplicate());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // Then a full second passes, well beyond the spinner's delay, to catch a spinner shown
        // after the data arrived.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, fragment(activity, DuplicationFragment.class).getRecyclerViewAdapter().getItemCount());
        CommonFile group = fragment(activity, DuplicationFragment.class).getRecyclerViewAdapter().getItems().get(0);
        // One group for b, b2 and b3, counted 3.
        assertEquals(3, group.getCount());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        TextView count = row(activity, DuplicationFragment.class, 0).findViewById(R.id.tv_count);
        assertEquals("3", count.getText().toString());
        assertEquals(View.VISIBLE, count.getVisibility());
        SwipeRefreshLayout swipe = fragment(activity, DuplicationFragment.class).getView().findViewById(R.id.swipeRefreshLayout);
        // A rescan faster than the spinner delay must leave no spinner running and the list
        // enabled.
        assertFalse(swipe.isRefreshing());
        assertTrue(list(activity, DuplicationFragment.class).isEnabled());
    }

    @Test
    public void backFromTheSettingsPageTheListsLoadAgain() throws Exception {
        ActivityController<DeleteFileActivity> controller = imagesScreen();
        loaded(controller);
        // This flag makes the next resume reload, as on return from the settings page.
        PreferencesManager.getInstance(controller.get()).putBooleanValue("check_permision_again", true);
        // Pause and resume take the place of leaving for settings and coming back; the same five
        // files must load again.
        controller.pause().resume();
        assertEquals("[c.jpg, b3.jpg, b2.jpg, b.jpg, a.jpg]", names(loaded(controller), AllFragment.class).toString());
    }

    @Test
    public void aDeleteThatEndsAfterTheScreenTurnedStillReachesTheHomeScreen() throws Exception {
        ActivityController<DeleteFileActivity> controller = imagesScreen();
        DeleteFileActivity activity = loaded(controller);
        PausedExecutorService background = new PausedExecutorService();
        // Holding the executor keeps the delete from running until after the recreate.
        ShadowPausedAsyncTask.overrideExecutor(background);
        row(activity, AllFragment.class, 0).performLongClick();
        menu(activity, R.id.menu_item_delete_crime);
        press(DialogInterface.BUTTON_POSITIVE);
        // The activity that started the delete is destroyed here and a new one takes its place.
        controller.recreate();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(c.exists());
        // The delete count for the home screen, 1 for c, is still stored although the activity
        // that started it is gone.
        assertEquals(1, PreferencesManager.getInstance(activity).getLongValue("key_deleted_file", -1));
    }

    @Test
    public void selectionActionModeOpenAndShare() throws Exception {
        DeleteFileActivity activity = open();
        // Row 4 is a.jpg, the oldest; a plain tap opens it in a viewer typed image/jpeg from its
        // extension.
        row(activity, AllFragment.class, 4).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals(a.getPath(), view.getData().getPath());

        row(activity, AllFragment.class, 0).performLongClick();
        assertTrue(activity.isActionModeVisible());
        assertEquals(1, fragment(activity, AllFragment.class).getRecyclerViewAdapter().getSelectedItemCount());
        // This item toggles: the first tap selects all five and the second clears them.
        menu(activity, R.id.menu_item_multiple);
        assertEquals(5, fragment(activity, AllFragment.class).getRecyclerViewAdapter().getSelectedItemCount());
        menu(activity, R.id.menu_item_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The chooser wraps the share intent, which carries one file URI for each selected row.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(5, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        menu(activity, R.id.menu_item_multiple);
        assertEquals(0, fragment(activity, AllFragment.class).getRecyclerViewAdapter().getSelectedItemCount());

        row(activity, AllFragment.class, 0).performLongClick();
        assertTrue(activity.isActionModeVisible());
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Switching to page 1 ends the action mode and drops the All tab's selection.
        assertFalse(activity.isActionModeVisible());
        assertEquals(0, fragment(activity, AllFragment.class).getRecyclerViewAdapter().getSelectedItemCount());
    }

    @Test
    public void deleteOnAllTabAsksThenDeletesAndReloadsDuplicates() throws Exception {
        DeleteFileActivity activity = open();
        row(activity, AllFragment.class, 0).performLongClick();
        menu(activity, R.id.menu_item_delete_crime);
        // Cancelling ends the action mode and keeps c.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isActionModeVisible());
        assertTrue(c.exists());

        // Row 1 is b3; on the All tab the confirm dialog has no keep-one checkbox.
        row(activity, AllFragment.class, 1).performLongClick();
        menu(activity, R.id.menu_item_delete_crime);
        assertNull(dialog().findViewById(R.id.checkbox));
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> !activity.isActionModeVisible() && names(activity, AllFragment.class).size() == 4);
        assertFalse(b3.exists());
        assertEquals("[c.jpg, b2.jpg, b.jpg, a.jpg]", names(activity, AllFragment.class).toString());
        // Deleting b3 shrinks the duplicate group from 3 to 2.
        TestSupport.await(() -> fragment(activity, DuplicationFragment.class).getRecyclerViewAdapter().getItems().get(0).getCount() == 2);
    }

    @Test
    public void deleteOnDuplicateTabKeepsOneCopyOfEachUnlessUnchecked() throws Exception {
        DeleteFileActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(1);
        row(activity, DuplicationFragment.class, 0).performLongClick();
        menu(activity, R.id.menu_item_delete_crime);
        // On the Duplicate tab the dialog offers a keep-one checkbox, checked by default.
        CheckBox keepOne = dialog().findViewById(R.id.checkbox);
        assertTrue(keepOne.isChecked());
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> names(activity, AllFragment.class).size() == 3);
        // Which copy stays isn't fixed, so only the number left is checked; the All tab drops to
        // a, c and the kept copy.
        assertEquals(1, (b.exists() ? 1 : 0) + (b2.exists() ? 1 : 0) + (b3.exists() ? 1 : 0));
        assertTrue(a.exists() && c.exists() && hidden.exists());
        assertEquals(0, fragment(activity, DuplicationFragment.class).getRecyclerViewAdapter().getItemCount());

        // d1 matches a's 100 bytes, so a and d1 form a new group once duplicates are rescanned.
        File d1 = file(storage.getRoot(), MEDIA + "Images/d1.jpg", 100, 7000);
        EventBus.getDefault().post(new RefreshDuplicate());
        TestSupport.await(() -> fragment(activity, DuplicationFragment.class).getRecyclerViewAdapter().getItemCount() == 1);
        row(activity, DuplicationFragment.class, 0).performLongClick();
        menu(activity, R.id.menu_item_delete_crime);
        ((CheckBox) dialog().findViewById(R.id.checkbox)).setChecked(false);
        // With the checkbox cleared, every file in the group is deleted, a included.
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> !d1.exists() && !a.exists());
    }

    @Test
    public void homeScreenShowsTheNewFiguresAfterADelete() throws Exception {
        ActivityController<DrawerActivity> home = Robolectric.buildActivity(DrawerActivity.class).setup();
        TextView images = home.get().findViewById(R.id.tv_image);
        TextView total = home.get().findViewById(R.id.tv_total);
        // The home total counts six files, the hidden one among them.
        TestSupport.await(() -> total.getText().toString().equals("Total (6)"));
        // Stopped so that coming back later goes through restart and resume.
        home.pause().stop();

        DeleteFileActivity activity = open();
        row(activity, AllFragment.class, 0).performLongClick();
        menu(activity, R.id.menu_item_delete_crime);
        press(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> names(activity, AllFragment.class).size() == 4);
        activity.finish();

        // Back on the home screen, the counts leave out c: five images and five in total.
        home.restart().resume();
        TestSupport.await(() -> images.getText().toString().equals("Images (5)")
                && total.getText().toString().equals("Total (5)"));
    }
}
