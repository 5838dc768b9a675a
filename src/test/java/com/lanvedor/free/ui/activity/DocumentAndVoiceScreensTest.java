/*
 * Drives the document and voice-note list screens end to end under Robolectric. setUp lays out a
 * fake media tree in a temporary folder and points the app at it. Most tests reach a screen
 * through open, which taps the matching card on the home screen, starts the intent that tap
 * produced and waits for the list to fill. The static helpers read the shared RecyclerView, wait
 * for a row to be bound, sample a row icon's colour and press a dialog button. Together they check
 * listing order, opening, selection, sharing and deletion, and that the home counts follow each
 * deletion.
 */
package com.lanvedor.free.ui.activity;

import static com.lanvedor.free.TestSupport.MEDIA;
import static com.lanvedor.free.TestSupport.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvedor.free.R;
import com.lanvedor.free.TestSupport;
import com.lanvedor.free.model.CommonFile;
import com.lanvedor.free.ui.adapter.RecyclerArrayAdapter;
import com.lanvedor.free.utils.errormessages.ErrorContentPOJO;
import com.lanvedor.free.utils.errormessages.ErrorMessageFoctory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentAndVoiceScreensTest {
    /**
     * One mebibyte; a file made with 2 * MB is expected to show as "2.00 MB".
     */
    private static final long MB = 1024 * 1024;

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    /**
     * Kept from setUp so tests can check which files survive a delete and which path a tap opens.
     */
    private File pdf, pptx, xlsx, docx, note1, note2, note3;

    @Before
    public void setUp() throws Exception {
        File root = storage.getRoot();
        // The expected orders in the tests follow the last argument, newest first: slides.pptx at
        // 4000, then sheet.xlsx at 3000, letter.docx at 2000 and report.pdf at 1000.
        pdf = file(root, MEDIA + "Documents/report.pdf", MB, 1000);
        pptx = file(root, MEDIA + "Documents/slides.pptx", 2 * MB, 4000);
        // Placed under Sent so the tests expect files in subfolders to be listed too.
        xlsx = file(root, MEDIA + "Documents/Sent/sheet.xlsx", MB / 2, 3000);
        docx = file(root, MEDIA + "Documents/letter.docx", MB / 4, 2000);
        // Notes sit at three depths, and all three are expected in the list.
        note1 = file(root, MEDIA + "Voice Notes/201901/PTT-1.opus", 1000, 1000);
        note2 = file(root, MEDIA + "Voice Notes/201902/deep/PTT-2.opus", 1000, 3000);
        note3 = file(root, MEDIA + "Voice Notes/PTT-3.opus", 1000, 2000);
        // This file has the newest time, 9000, yet it is expected neither in the list nor in the
        // home count of three notes.
        file(root, MEDIA + "Voice Notes/201901/.nomedia", 0, 9000);
        // The permission tests pass false here and expect a storage request instead of a loaded
        // screen.
        TestSupport.useStorage(root, true);
    }

    /** Opens a screen from its home card, as a tap does, and waits for its rows. */
    private <A extends Activity> A open(Class<A> type, int cardId, int rows) throws InterruptedException {
        DrawerActivity home = Robolectric.buildActivity(DrawerActivity.class).setup().get();
        home.findViewById(cardId).performClick();
        // The target is built from the intent the card click started, so it gets the same extras a
        // real tap passes.
        A activity = Robolectric.buildActivity(type, shadowOf(home).getNextStartedActivity()).setup().get();
        // The list fills after start-up, so the row count is polled until it equals rows rather
        // than read once.
        TestSupport.await(() -> list(activity).getAdapter().getItemCount() == rows);
        return activity;
    }

    /**
     * Both list screens use this one RecyclerView id, so every helper works on either screen.
     */
    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.documnet_list_recyclerview);
    }

    private static View row(Activity activity, int position) throws InterruptedException {
        // A holder exists only once layout has bound that position, so this waits before handing
        // back the row view.
        TestSupport.await(() -> list(activity).findViewHolderForAdapterPosition(position) != null);
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Reads the names from the adapter's items, not from row views, so it also sees positions that
     * are not laid out yet.
     */
    private static ArrayList<String> names(Activity activity) {
        ArrayList<String> names = new ArrayList<>();
        for (CommonFile file : ((RecyclerArrayAdapter<?, ?>) list(activity).getAdapter()).getItems()) {
            names.add(file.getName());
        }
        return names;
    }

    private static int iconColour(View row) throws InterruptedException {
        ImageView icon = row.findViewById(R.id.iv_photo);
        // The drawable may be set after the row is bound, so the helper waits for it before
        // drawing.
        TestSupport.await(() -> icon.getDrawable() != null);
        // The icon is rendered into an 8 by 8 bitmap and the centre pixel is read. The mask drops
        // alpha so the result compares with a plain RGB constant: an opaque 0xFFF57C00 gives
        // 0xF57C00.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.getDrawable().setBounds(0, 0, 8, 8);
        icon.getDrawable().draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 4) & 0xFFFFFF;
    }

    private static void pressInLatestDialog(int button) {
        // button1 and button2 are the platform ids of an alert dialog's positive and negative
        // buttons.
        ShadowDialog.getLatestDialog().findViewById(button == DialogInterface.BUTTON_POSITIVE
                ? android.R.id.button1 : android.R.id.button2).performClick();
        // Runs what the click posted to the main thread before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void documentsListNameSizeAndKindIconNewestFirst() throws Exception {
        // Four rows: the three top-level documents plus sheet.xlsx from Sent.
        DocumentDeleteActivity activity = open(DocumentDeleteActivity.class, R.id.cv_document, 4);
        assertEquals("[slides.pptx, sheet.xlsx, letter.docx, report.pdf]", names(activity).toString());
        assertEquals("Documents", activity.getSupportActionBar().getTitle());
        View first = row(activity, 0);
        assertEquals("slides.pptx", ((TextView) first.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("2.00 MB", ((TextView) first.findViewById(R.id.tv_size)).getText().toString());
        // Each document kind's icon is expected to draw its own colour; in row order the kinds are
        // pptx, xlsx, docx and pdf.
        assertEquals(0xF57C00, iconColour(first));
        assertEquals(0x388E3C, iconColour(row(activity, 1)));
        assertEquals(0x1976D2, iconColour(row(activity, 2)));
        assertEquals(0xD32F2F, iconColour(row(activity, 3)));
    }

    @Test
    public void documentsOpenSelectShareAndDelete() throws Exception {
        // Home is built first to read its count, then stopped, so that restarting it later shows
        // whether it recounts after the delete.
        ActivityController<DrawerActivity> home = Robolectric.buildActivity(DrawerActivity.class).setup();
        TextView documents = home.get().findViewById(R.id.tv_document);
        TestSupport.await(() -> documents.getText().toString().equals("Document (4)"));
        home.pause().stop();
        DocumentDeleteActivity activity = open(DocumentDeleteActivity.class, R.id.cv_document, 4);

        // Row 3 is report.pdf, the oldest; a tap should open it with a view intent carrying its
        // type and path.
        row(activity, 3).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf.getPath(), view.getData().getPath());

        // A long click starts action mode with that row selected. The multiple item then selects
        // all four, and the share intent is read from the wrapping intent's EXTRA_INTENT.
        row(activity, 0).performLongClick();
        assertTrue(activity.isActionModeVisible());
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_multiple));
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_share));
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(4, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
        // Pressing multiple again clears the selection, so the item toggles.
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_multiple));
        assertEquals(0, ((RecyclerArrayAdapter<?, ?>) list(activity).getAdapter()).getSelectedItemCount());

        // Cancelling the confirmation closes action mode but keeps the file.
        row(activity, 0).performLongClick();
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_delete_crime));
        pressInLatestDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(activity.isActionModeVisible());
        assertTrue(pptx.exists());

        // Confirming deletes slides.pptx from disk. The shorter list and the end of action mode
        // are awaited because both come after the dialog.
        row(activity, 0).performLongClick();
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_delete_crime));
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> names(activity).size() == 3 && !activity.isActionModeVisible());
        assertFalse(pptx.exists());
        assertEquals("[sheet.xlsx, letter.docx, report.pdf]", names(activity).toString());

        // Finishing the list and resuming home should make home recount: 4 minus the deleted file
        // gives Document (3).
        activity.finish();
        home.restart().resume();
        TestSupport.await(() -> documents.getText().toString().equals("Document (3)"));
    }

    @Test
    public void voiceNotesListEverySubfolderAndOpenSelectAndDelete() throws Exception {
        ActivityController<DrawerActivity> home = Robolectric.buildActivity(DrawerActivity.class).setup();
        TextView notes = home.get().findViewById(R.id.tv_voice_note);
        // Three notes are counted even though a .nomedia file also sits under the folder.
        TestSupport.await(() -> notes.getText().toString().equals("Voice Note (3)"));
        home.pause().stop();
        VoiceDeleteActivity activity = open(VoiceDeleteActivity.class, R.id.cv_voice_note, 3);
        // Newest first across subfolders: PTT-2 at 3000, PTT-3 at 2000, PTT-1 at 1000.
        assertEquals("[PTT-2.opus, PTT-3.opus, PTT-1.opus]", names(activity).toString());
        assertEquals(0x00897B, iconColour(row(activity, 0)));

        // Row 2 is therefore PTT-1, the oldest note.
        row(activity, 2).performClick();
        assertEquals(note1.getPath(), shadowOf(activity).getNextStartedActivity().getData().getPath());

        row(activity, 0).performLongClick();
        assertTrue(activity.isActionModeVisible());
        // Select all gives 3; the second press clears the selection before a single row is picked.
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_multiple));
        assertEquals(3, ((RecyclerArrayAdapter<?, ?>) list(activity).getAdapter()).getSelectedItemCount());
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_multiple));
        // Row 1 is PTT-3, so only note3 should go.
        row(activity, 1).performLongClick();
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_delete_crime));
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> names(activity).size() == 2 && !activity.isActionModeVisible());
        assertFalse(note3.exists());
        assertTrue(note1.exists() && note2.exists());

        activity.finish();
        home.restart().resume();
        TestSupport.await(() -> notes.getText().toString().equals("Voice Note (2)"));
    }

    @Test
    public void aFolderInDocumentsThatCannotBeDeletedKeepsItsRow() throws Exception {
        // Creating old.pdf makes the folder Sent/Old, which the test keeps.
        File folder = file(storage.getRoot(), MEDIA + "Documents/Sent/Old/old.pdf", 10, 1000).getParentFile();
        // Pins the folder's time above every file so that its row, named Old, comes first; the
        // five rows are Old plus the four documents.
        folder.setLastModified(9000);
        DocumentDeleteActivity activity = open(DocumentDeleteActivity.class, R.id.cv_document, 5);
        // The long click selects the folder row, and the plain click adds slides.pptx while action
        // mode is on.
        row(activity, 0).performLongClick();
        row(activity, 1).performClick();
        activity.actionModeCallback.onActionItemClicked(null, new RoboMenuItem(R.id.menu_item_delete_crime));
        pressInLatestDialog(DialogInterface.BUTTON_POSITIVE);
        TestSupport.await(() -> !activity.isActionModeVisible());
        assertFalse(pptx.exists());
        // The file goes, but the folder and its row stay.
        assertTrue(folder.exists());
        assertEquals("[Old, sheet.xlsx, letter.docx, report.pdf]", names(activity).toString());
    }

    @Test
    public void voiceNotesScreenIsEmptyOnAPhoneWithoutTheFolder() throws Exception {
        // Moving the folder away leaves the screen with nothing to read.
        assertTrue(new File(storage.getRoot(), MEDIA + "Voice Notes").renameTo(new File(storage.getRoot(), "notes")));
        // Holding background tasks makes open's wait for zero rows pass before any load has run.
        // runAll and idle then finish the load and post its result, so the final check sees the
        // list after loading, not before.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        VoiceDeleteActivity activity = open(VoiceDeleteActivity.class, R.id.cv_voice_note, 0);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void noDocumentsViewIsBuiltForItsTypeAndForSuppliedContent() {
        // Built from a bare intent that carries only the file type extra.
        DocumentDeleteActivity activity = Robolectric.buildActivity(DocumentDeleteActivity.class,
                new Intent().putExtra("key_intent_file_type", 0)).setup().get();
        // With null content, the message and image come from the DOCUMENT_ACTIVITY type.
        View byType = ErrorMessageFoctory.getInstance().messageFoctory(activity,
                ErrorContentPOJO.ErrorTypes.DOCUMENT_ACTIVITY, null);
        assertEquals("No documents found", ((TextView) byType.findViewById(R.id.error_message)).getText().toString());
        assertTrue(((ImageView) byType.findViewById(R.id.error_image)).getDrawable() != null);

        ErrorContentPOJO content = new ErrorContentPOJO();
        content.setMessageStringID(R.string.dialog_message);
        content.setErrorDrawableID(R.drawable.ic_pdf);
        // With a null type, the text comes from the supplied content, here the delete confirmation
        // string.
        View supplied = ErrorMessageFoctory.getInstance().messageFoctory(activity, null, content);
        assertEquals("Delete the selected files?", ((TextView) supplied.findViewById(R.id.error_message)).getText().toString());
    }
}
