/*
 * Edits one saved speech-text record. The launching intent supplies the record id and its current
 * text. The user can dictate more text, copy, share or clear it, and then save. Saving writes the
 * text back to the history database and returns it as the activity result. The spinner adapter in
 * initViews reads the language list that initData parses from JSON. Each spinner selection sets
 * the locale used for recognition and rebuilds a TextToSpeech engine for it. Each recognition
 * result is appended to the field and read aloud, or streamed from a URL template when the engine
 * lacks the language. The recognizer, TTS engine and media player are each released before being
 * replaced, and again in onDestroy.
 */
package com.sydatro.multiply.calculator;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.ui.adapter.LanguageSpinnerAdapter;
import app.speech.notes.callback.DialogListener;
import app.speech.notes.model.Language;
import app.speech.notes.model.LanguageList;
import app.speech.notes.prefs.AppPreferences;
import app.support.ConfirmDialog;
import app.support.HistoryDatabase;
import app.support.SecureAssets;

import butterknife.BindView;

import com.sydatro.multiply.R;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class MainActivityDuplicate extends BaseActivity implements DialogListener {
    /**
     * Recognition and speech locale; it is null until initViews sets en_US, then each spinner
     * selection replaces it.
     */
    Locale locale;
    @BindView(R.id.toolbar)
    Toolbar mToolBar;
    @BindView(R.id.adView)
    Chronometer chrono;
    private EditText speechInput;
    private CircleImageView speakButton;
    /**
     * Set in onEndOfSpeech to the chronometer base minus the current elapsed time, so it is zero
     * or negative milliseconds; for example, base 1000 and now 6000 gives -5000.
     */
    private long elapsedOffset;
    private boolean isDaily;
    protected SpeechRecognizer speechRecognizer;
    protected Intent speechIntent;
    Button updateButton;
    ImageView clearImage, copyImage, speakImage;
    TextToSpeech textToSpeech;
    /**
     * Both codes are filled from the selected Language; languageCode is what replaces "**" in the
     * fallback audio URL.
     */
    String languageCode = "", countryCode = "";
    private ArrayList<Language> languages = new ArrayList<>();
    /**
     * Spinner index restored from preferences; 0 counts as "nothing saved" and leads to the
     * default index 20.
     */
    int position;
    /**
     * Taken from the intent extra "id" and used as the _id value when the edited text is saved.
     */
    String recordId = "";
    Spinner languageSpinner;
    MediaPlayer mediaPlayer;
    AppPreferences prefs;

    /**
     * Starts listening for speech input in the given locale.
     */
    private void startSpeechRecognition(final Locale locale) {
        // A new recognizer is built on every call, and the previous one is destroyed first so only
        // one listener is active. The intent asks for free-form recognition in the given locale.
        SpeechListener speechListener = new SpeechListener();
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(MainActivityDuplicate.this);
        speechRecognizer.setRecognitionListener(speechListener);
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        // locale.toString() gives the underscore form, so new Locale("en", "US") is sent as
        // "en_US".
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, locale.toString());
        Log.d("avail", " " + SpeechRecognizer.isRecognitionAvailable(MainActivityDuplicate.this));
        // The availability check only logs; startListening below runs whether or not recognition
        // is available.
        if (SpeechRecognizer.isRecognitionAvailable(MainActivityDuplicate.this)) {
            Log.d("created", "onBeginingOfSpeech");
        }
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,
                this.getPackageName());
        speechRecognizer.startListening(speechIntent);
    }

    /**
     * text must be non-null. An empty string shows a toast and leaves the clipboard untouched; any
     * other text replaces the primary clip under the given label.
     */
    private void copyTextToClipboard(String label, String text) {

        ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip;
        if (!text.equals("")) {
            clip = ClipData.newPlainText(label, text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(mContext, "Text coppied to clipboard", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mContext, "No text to copy", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Plays the text as audio streamed from the configured URL template
     *
     * @param text text to speak
     */
    private void playTextAudio(final String text, String languageCode) {
        // The template is loaded once and cached in the shared AppHelper field. "**" is replaced
        // by the language code and "##" by the URL-encoded text, so "hi there" is inserted as
        // "hi+there".
        try {
            if (AppHelper.speechUrlTemplate.equals("")) {
                AppHelper.speechUrlTemplate = SecureAssets.getSpeechUrlTemplate(mContext);
            }
            String url = AppHelper.speechUrlTemplate;
            String encodedText = URLEncoder.encode(text, "UTF-8");
            url = url.replace("**", languageCode);
            url = url.replace("##", encodedText);

            // Releases the player from an earlier call before a new one is created, so only one
            // stream plays at a time.
            if (mediaPlayer != null) {
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Preparation is asynchronous; playback begins only when onPrepared fires.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                    // Returning true marks the error as handled, so the completion listener is not
                    // invoked after a playback failure.
                    AppHelper.showToast(mContext, getString(R.string.coming_soon));
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
            // Successful setup returns here, so the toast below runs only when building the URL or
            // the player throws.
            return;
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final Exception e) {
            e.printStackTrace();
        }
        AppHelper.showToast(mContext, getString(R.string.coming_soon));
    }

    /*
        Share Text content*/
    private void shareText(final String text) {
        // Create the Intent from our Speech to Text code
        final Intent shareIntent = new Intent();
        // Set the action of the intent to indicate that you have content to share
        shareIntent.setAction(Intent.ACTION_SEND);
        // Add the text to be shared
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick any app that accepts plain text.
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.edit_act_main;
    }

    @Override
    protected void initData(final Bundle savedInstanceState) {
        mContext = this;
        new ConfirmDialog(this, null, false);
        // The parsed list's order defines spinner positions: both the saved "position" and the
        // default index 20 index into it.
        String languageJson = SecureAssets.getLanguageList(mContext);
        languages = AppHelper.fromJson(languageJson, LanguageList.class).getLanguages();
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        if (mToolBar != null) {
            setSupportActionBar(mToolBar);
            getSupportActionBar().setTitle(null);
            mToolBar.setTitle(R.string.app_name);
            mToolBar.setNavigationIcon(R.drawable.ic_back);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    onBackPressed();
                }
            });
        }


        // The daily alarm is cancelled, and then scheduled again only when the is_daily preference
        // is true; it defaults to true.
        isDaily = AppPreferences.getInstance(mContext).getBoolean("is_daily", true);
        AppHelper.cancelAlarm(mContext);
        if (isDaily) {
            AppHelper.scheduleDailyAlarm(mContext);
        }

        speechInput = (EditText) findViewById(R.id.txtspeech_input_edit);
        speakButton = (CircleImageView) findViewById(R.id.btnSpeak);
        clearImage = (ImageView) findViewById(R.id.iv_clear_text);
        copyImage = (ImageView) findViewById(R.id.iv_copy_text);
        speakImage = (ImageView) findViewById(R.id.iv_speak);
        chrono = (Chronometer) findViewById(R.id.chrono);
        updateButton = (Button) findViewById(R.id.btn_update_record);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // The launching intent must carry extras; "id" becomes the record key and "speech_text"
        // the starting text.
        recordId = extras.getString("id");
        speechInput.setText(extras.getString("speech_text"));
        //show the text to UI
        mContext = this;
        prefs = AppPreferences.getInstance(this);
        position = prefs.getInt("position", 0);
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // On API 23 and above, a missing RECORD_AUDIO grant triggers a request instead of
                // listening. The permission callback only logs, so the user taps again after
                // granting.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        Log.i("permission", "Permission to record denied");
                        requestRecordPermission();
                    } else {
                        // locale is non-null here because initViews assigns en_US before the user
                        // can tap.
                        startSpeechRecognition(locale);
                    }
                } else {
                    startSpeechRecognition(locale);
                }

            }
        });
        copyImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                copyTextToClipboard("speech_text", speechInput.getText().toString());
            }
        });

        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (chrono != null) {
                    // Resetting the base makes the chronometer read 00:00 again along with the
                    // cleared text.
                    chrono.setBase(SystemClock.elapsedRealtime());
                }
                speechInput.setText("");
            }
        });

        speakImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (!speechInput.getText().toString().equals("")) {
                    shareText(speechInput.getText().toString());
                } else {
                    Toast.makeText(mContext, "No Text to Share", Toast.LENGTH_SHORT).show();
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String text = speechInput.getText().toString();
                currentTimestamp();
                // Empty text is refused. Otherwise the row is updated and the caller receives
                // RESULT_OK with "result"=true and the new "text", and then the screen closes.
                if (!text.equals("")) {
                    updateRecord(mContext, text, recordId);
                    Intent data = new Intent();
                    data.putExtra("result", true);
                    data.putExtra("text", text);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Toast.makeText(mContext, "Text cannot be empty", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Spinner Drop down elements
        languageSpinner = (Spinner) findViewById(R.id.spinner);
        try {
            // Reads Spinner's private mPopup field by reflection to set the dropdown height to 800
            // px. If the field is absent or is not a ListPopupWindow, the exception is swallowed
            // and the default height is kept.
            Field popup = Spinner.class.getDeclaredField("mPopup");
            popup.setAccessible(true);

            // Get private mPopup member variable and try cast to ListPopupWindow
            ListPopupWindow popupWindow = (ListPopupWindow) popup.get(languageSpinner);

            // Set popupWindow height to 800px
            popupWindow.setHeight(800);
        } catch (NoClassDefFoundError | ClassCastException | NoSuchFieldException | IllegalAccessException e) {
            // silently fail...
        }
        // The adapter shows the same languages list that onItemSelected indexes, so positions stay
        // in step.
        LanguageSpinnerAdapter dataAdapter = new LanguageSpinnerAdapter(this, R.layout.spinner_item, languages);
        languageSpinner.setAdapter(dataAdapter);
        // A saved nonzero index is restored; otherwise index 20 is chosen, which requires at least
        // 21 languages. locale stays en_US until the listener reports a selection.
        if (position != 0) {
            languageSpinner.setSelection(position);
            if (locale == null) {
                locale = new Locale("en", "US");
            }
        } else {
            if (locale == null) {
                locale = new Locale("en", "US");
            }
            languageSpinner.setSelection(20);
        }

        // Spinner item selection Listener
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> arg0, final View arg1,
                                       final int position, final long id) {

                // The selected Language supplies both codes. The index is saved so the next launch
                // restores it, though index 0 is later read as unset. The TTS engine is rebuilt
                // for the new locale.
                final String langCode = languages.get(position).getLanguageCode();
                MainActivityDuplicate.this.countryCode = languages.get(position).getCountryCode();
                locale = new Locale(langCode, countryCode);
                MainActivityDuplicate.this.languageCode = langCode;

                MainActivityDuplicate.this.prefs.putInt("position", position);

                initTextToSpeech(locale);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> arg0) {
            }
        });

    }

    /**
     * DialogListener callback: closes the screen without setting a result here.
     */
    @Override
    public void closeScreen() {
        finish();
    }

    @Override
    public void onIdle() {

    }

    /**
     * Does nothing while textToSpeech is null. If setLanguage reports missing data or an
     * unsupported language, the text is streamed through playTextAudio when online, or a toast
     * asks for internet. Otherwise the engine speaks it through the API-appropriate call.
     */
    private void speakText(Locale language, String languageCode, final String sampleText) {

        if (textToSpeech != null) {
            int result = textToSpeech.setLanguage(language);
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                if (AppHelper.isNetworkConnected(mContext)) {
                    playTextAudio(sampleText, languageCode);
                } else {
                    AppHelper.showToast(mContext, getString(R.string.internet_required));
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    speakWithUtteranceId(sampleText);
                } else {
                    speakLegacy(sampleText);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakWithUtteranceId(String sampleText) {
        if (textToSpeech != null) {
            // The utterance id comes from this activity's hash code; QUEUE_FLUSH drops any speech
            // still queued.
            String uniqueID = "" + this.hashCode();
            textToSpeech.speak(sampleText, TextToSpeech.QUEUE_FLUSH, null, uniqueID);
        }
    }

    @SuppressWarnings("deprecation")
    private void speakLegacy(String sampleText) {

        if (textToSpeech != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Pre-Lollipop speak takes the utterance id through a parameter map; this path uses a
            // fixed id.
            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
            textToSpeech.speak(sampleText, TextToSpeech.QUEUE_FLUSH, map);
        }
    }

    /**
     * Writes speech_text for the row whose _id equals id in tbl_records and returns the int that
     * HistoryDatabase.upsert reports.
     */
    public int updateRecord(Context context, String text, String id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("speech_text", text);
        return HistoryDatabase.getInstance(context).upsert("tbl_records", null, contentValues, "_id = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Prints the current time and returns it formatted as "yyyy-MM-dd HH:mm:ss" in the default
     * locale.
     */
    private String currentTimestamp() {
        Calendar c = Calendar.getInstance();
        System.out.println("Current time =&gt; " + c.getTime());

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        return formattedDate;
    }

    /**
     * Drives the mic button image and the chronometer through one recognition session. Results are
     * appended to the input field and spoken back.
     */
    class SpeechListener implements RecognitionListener {

        public void onReadyForSpeech(Bundle params) {

            // Swaps the mic button to an animated image while listening, then restarts the
            // chronometer from zero.
            Glide.with(MainActivityDuplicate.this.mContext).load(R.drawable.mic_gif).into(MainActivityDuplicate.this.speakButton);
            Log.d("onReady", "service");
            chrono.setBase(SystemClock.elapsedRealtime());
            chrono.start();
        }

        public void onBeginningOfSpeech() {
            Log.d("onReady", "begining");
        }

        public void onRmsChanged(float rmsdB) {

        }

        public void onBufferReceived(byte[] buffer) {
        }

        public void onEndOfSpeech() {
            Log.d("onReady", "endOfSpeech");
            elapsedOffset = chrono.getBase() - SystemClock.elapsedRealtime();
            chrono.stop();
        }

        /**
         * Stops and zeroes the chronometer and restores the static mic image, so the next tap
         * starts from a clean display.
         */
        public void onError(int error) {
            Log.d("ERROR", "ERROR");
            chrono.stop();
            chrono.setBase(SystemClock.elapsedRealtime());
            speakButton.setImageResource(R.drawable.mic_ic_red);
        }

        public void onResults(Bundle results) {
            Log.d("Results", "onResults");
            ArrayList<String> matches = results
                    .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (matches != null) {
                Log.i("result: ", "" + matches.get(0));
                // Only the top match is kept. The trailing space separates consecutive dictations,
                // so "hello" then "world" reads "hello world ".
                speechInput.append(matches.get(0) + " ");

                // Reads the recognised phrase aloud with the current locale, or uses the network
                // fallback in speakText.
                MainActivityDuplicate.this.speakText(MainActivityDuplicate.this.locale, MainActivityDuplicate.this.languageCode, matches.get(0));

                chrono.stop();
                chrono.setBase(SystemClock.elapsedRealtime());
                speakButton.setImageResource(R.drawable.mic_ic_red);
            }
        }

        public void onPartialResults(Bundle partialResults) {

        }

        public void onEvent(int eventType, Bundle params) {

        }
    }

    /**
     * The previous engine is shut down before a replacement is built with the application context.
     * The language is applied only in onInit and only when initialisation did not fail.
     */
    private void initTextToSpeech(final Locale language) {
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(final int status) {
                if (TextToSpeech.ERROR != status) {
                    textToSpeech.setLanguage(language);
                    Log.e("Locale", language.toString());
                }
            }
        });
    }

    /**
     * RESULT_CANCELED with an empty intent tells the caller nothing was saved.
     */
    @Override
    public void onBackPressed() {
        Intent returnIntent = new Intent();
        setResult(RESULT_CANCELED, returnIntent);
        finish();
        super.onBackPressed();
    }

    /**
     * Frees the recognizer, TTS engine and media player, each only if it was created.
     */
    @Override
    protected void onDestroy() {
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Request code 1 is the value onRequestPermissionsResult checks for.
     */
    protected void requestRecordPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECORD_AUDIO},
                        1);
            }
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Other request codes are ignored. For code 1 the outcome is only logged, and recognition
        // is not started automatically.
        if (requestCode != 1) {
            return;
        }

        // Check if the only required permission has been granted
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.i("permission", "Permission has been granted by user");
        } else {
            Log.i("permission", "Permission has been denied by user");
        }
    }

}
