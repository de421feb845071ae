/*
 * Robolectric tests for the note screens and the HistoryDatabase behind them.
 * MainActivityDuplicate writes a new or edited note. HistoryActivity lists saved notes and opens
 * one on EditHistoryActivity, passing its id under "sp_id", and the edit screen can start
 * MainActivityDuplicate and take its result back. Test records are created through upsert with a
 * selection that matches no row, so the save helper depends on upsert inserting when nothing
 * matches, which the last test checks directly. Speech input and output go through Robolectric's
 * recognizer and text-to-speech shadows.
 */
package com.sydatro.multiply.calculator;

import static com.sydatro.multiply.calculator.StartPathTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.speech.core.model.HistoryRecord;
import app.support.HistoryDatabase;

import com.sydatro.multiply.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NotesScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same database the screens write to, so records saved by a screen are visible to the
     * assertions.
     */
    private final HistoryDatabase database = HistoryDatabase.getInstance(app);

    private String save(String text) {
        ContentValues values = new ContentValues();
        values.put("speech_text", text);
        // The selection id "none" matches no row, so upsert inserts a new record instead of
        // updating one.
        database.upsert("tbl_records", null, values, "_id = ?", new String[]{"none"});
        List<HistoryRecord> records = database.getAllRecords();
        // The newest record is taken as the last in the list, the same order the history test sees
        // on screen.
        return records.get(records.size() - 1).getId();
    }

    private static Intent noteIntent(Bundle extras) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivityDuplicate.class).putExtras(extras);
    }

    @Test
    public void aNewNoteTypedOrSpokenIsSavedAndAnEmptyOneIsRefused() {
        // The mic button is tapped below, so the microphone permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ActivityController<MainActivityDuplicate> controller =
                Robolectric.buildActivity(MainActivityDuplicate.class, noteIntent(new Bundle())).setup();
        MainActivityDuplicate screen = controller.get();
        // Saving with an empty field shows a toast and writes no record.
        screen.findViewById(R.id.btn_update_record).performClick();
        assertEquals("Text cannot be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, database.getAllRecords().size());

        EditText input = screen.findViewById(R.id.txtspeech_input_edit);
        input.setText("scratch");
        screen.findViewById(R.id.iv_clear_text).performClick();
        assertEquals("", input.getText().toString());
        input.setText("Buy milk ");
        screen.findViewById(R.id.btnSpeak).performClick();
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // A second tap destroys the first recognizer, so the result below is sent to the newer
        // one.
        screen.findViewById(R.id.btnSpeak).performClick();
        assertTrue(shadowOf(first).isDestroyed());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("and bread")));
        // The recognized phrase is appended to the typed text: "Buy milk " plus "and bread"
        // becomes "Buy milk and bread ", with a trailing space.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        screen.findViewById(R.id.btn_update_record).performClick();

        HistoryRecord saved = database.getAllRecords().get(0);
        assertEquals("Buy milk and bread ", saved.getSpeechText());
        // Language and country are saved with the text, here en and US.
        assertEquals("en", saved.getLanguage());
        assertEquals("US", saved.getCountry());
        // Saving returns RESULT_OK and finishes; the edit test relies on this to bring an edit
        // back.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        controller.destroy();
        // Destroying the activity releases its recognizer as well.
        assertTrue(shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).isDestroyed());
    }

    @Test
    public void historyListsTheNotesAndATapOpensOneOnTheEditScreen() {
        save("first note");
        String id = save("second note");
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.rv_history);
        // Idling lets the list lay out its rows before they are counted.
        idle(100);
        assertEquals(2, list.getChildCount());
        TextView row = list.getChildAt(1).findViewById(R.id.tv_speech_text);
        assertEquals("second note", row.getText().toString());

        // Tapping a row starts EditHistoryActivity with that note's id under "sp_id".
        list.getChildAt(1).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(EditHistoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("sp_id"));
    }

    @Test
    public void theEditScreenCopiesPastesSharesSpeaksSavesAndTakesBackAnEdit() {
        String id = save("call Anna");
        Intent intent = new Intent(app, EditHistoryActivity.class).putExtra("sp_id", id);
        EditHistoryActivity screen = Robolectric.buildActivity(EditHistoryActivity.class, intent).setup().get();
        EditText text = screen.findViewById(R.id.txtSpeechInput);
        assertEquals("call Anna", text.getText().toString());

        screen.findViewById(R.id.bt_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("call Anna", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Paste appends the clipboard text, leading space included, to the end of the field.
        clipboard.setPrimaryClip(ClipData.newPlainText("speech_text", " at noon"));
        screen.findViewById(R.id.btn_paste).performClick();
        assertEquals("call Anna at noon", text.getText().toString());

        screen.findViewById(R.id.bt_share).performClick();
        // Share goes through a chooser, and the actual send intent is nested in it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("call Anna at noon", shared.getStringExtra(Intent.EXTRA_TEXT));

        // The instance is captured before the rate buttons are used, and its private mParams
        // bundle is read by reflection to see the speech rate each button sets: 30 for slow and
        // 200 for fast.
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        screen.findViewById(R.id.bt_slow).performClick();
        Bundle speechParams = ReflectionHelpers.getField(speech, "mParams");
        assertEquals(30, speechParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        screen.findViewById(R.id.bt_fast).performClick();
        assertEquals(200, speechParams.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
        screen.findViewById(R.id.iv_speak).performClick();
        assertEquals("call Anna at noon", shadowOf(speech).getLastSpokenText());

        // btn_update writes the field's current text back to the record with the same id.
        screen.findViewById(R.id.btn_update).performClick();
        assertEquals("call Anna at noon", database.getRecord(id).getSpeechText());

        // btn_edit opens MainActivityDuplicate for this note; building it from that exact intent
        // and passing its result to receiveResult plays the part of the system returning to this
        // screen.
        screen.findViewById(R.id.btn_edit).performClick();
        Intent edit = shadowOf(screen).getNextStartedActivity();
        MainActivityDuplicate editor = Robolectric.buildActivity(MainActivityDuplicate.class, edit).setup().get();
        EditText editorText = editor.findViewById(R.id.txtspeech_input_edit);
        assertEquals("call Anna at noon", editorText.getText().toString());
        editorText.setText("call Ben");
        editor.findViewById(R.id.btn_update_record).performClick();
        shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The returned text replaces both the field and the stored record.
        assertEquals("call Ben", text.getText().toString());
        assertEquals("call Ben", database.getRecord(id).getSpeechText());
    }

    @Test
    public void aNoteThatIsNotThereOpensEmptyAndSpeaksInUsEnglish() {
        // An id with no matching row gives a record with empty text, so the screen opens blank.
        Intent intent = new Intent(app, EditHistoryActivity.class).putExtra("sp_id", "404");
        EditHistoryActivity screen = Robolectric.buildActivity(EditHistoryActivity.class, intent).setup().get();
        EditText text = screen.findViewById(R.id.txtSpeechInput);
        assertEquals("", text.getText().toString());
        text.setText("hello");
        // US English is made available so the shadow engine accepts it; the checks below show that
        // the screen set that locale.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        screen.findViewById(R.id.iv_speak).performClick();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals("hello", shadowOf(speech).getLastSpokenText());
        assertEquals(Locale.US, shadowOf(speech).getCurrentLanguage());
    }

    @Test
    public void upsertUpdatesTheRowsThatMatchAndInsertsOnlyWhereNoneDoes() {
        String id = save("draft");
        ContentValues values = new ContentValues();
        values.put("speech_text", "final");
        // upsert returns 1 for the single updated row and adds no new row.
        assertEquals(1, database.upsert("tbl_records", null, values, "_id = ?", new String[]{id}));
        assertEquals(1, database.getAllRecords().size());
        assertEquals("final", database.getRecord(id).getSpeechText());
        // getRecord on an absent id returns a record with empty text, not null.
        assertEquals("", database.getRecord("404").getSpeechText());

        // With no matching row, upsert inserts instead and still returns 1; the new row has the
        // given speech text and an empty note text.
        assertEquals(1, database.upsert("tbl_records", null, values, "_id = ?", new String[]{"404"}));
        assertEquals(2, database.getAllRecords().size());
        assertEquals("", database.getAllRecords().get(1).getNoteText());
    }
}
