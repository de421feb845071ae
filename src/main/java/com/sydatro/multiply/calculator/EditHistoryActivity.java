/*
 * Shows one saved speech record, looked up by the "sp_id" extra, in a read-only text field. The
 * user can copy, share, paste into, speak or save that text, or send it to an editor screen.
 * initData loads the record and fills the views and the language/country pair. initViews wires
 * nine controls to the single onClick dispatcher and starts the TextToSpeech engine; speakText
 * then chooses between that engine and a streamed remote voice. The editor answers through
 * onActivityResult under request code 1, and onDestroy releases the speech engine and MediaPlayer
 * the methods share.
 */
package com.sydatro.multiply.calculator;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.sydatro.multiply.R;

import app.speech.core.model.HistoryRecord;
import app.support.HistoryDatabase;
import app.support.SecureAssets;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;

public class EditHistoryActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Loaded in initData; it may be null, which initData checks before copying its fields into the
     * views.
     */
    private HistoryRecord history;
    @BindView(R.id.toolbar) Toolbar mToolBar;
    TextView noteView;
    EditText speechInput;
    Button editButton,copyButton,shareButton,updateButton,pasteButton,slowButton,normalButton,fastButton;
    ImageView speakView;
    LinearLayout footerButtons,updateButtons;
    Context activityContext;
    Intent intent;
    TextToSpeech speech;
    /**
     * Row id from the "sp_id" extra; it keys the lookup in initData, the column update in
     * saveSpeechText and the "id" passed to the editor.
     */
    String speechId="";
    /**
     * Assigned only by playRemoteSpeech; kept as a field so a later request and onDestroy can
     * release it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Default locale pair, replaced from the record in initData and combined by the speak click
     * into the Locale passed to speakText.
     */
    String language = "en", country = "US";
    /**
     * An empty text leaves the clipboard unchanged and only shows the "No text to copy" toast;
     * otherwise the text becomes the primary plain-text clip under the given label.
     */
    private void copyToClipboard(String label,String text){
        ClipboardManager clipboardManager = (ClipboardManager)this.getSystemService(Context.CLIPBOARD_SERVICE);

        String str="";
        if (!text.equals("")){
            ClipData clipData = ClipData.newPlainText(label,text);
            clipboardManager.setPrimaryClip(clipData);
            str = "Text coppied to clipboard";
        }else {
            str = "No text to copy";
        }
        Toast.makeText(activityContext,str,Toast.LENGTH_SHORT).show();
    }

    /**
     * Fallback speech for locales the local engine cannot voice. The text is played as a stream
     * built from a URL template that is loaded once and cached in AppHelper.speechUrlTemplate.
     */
    private void playRemoteSpeech(String speechText,String lang){
        try {
            // An empty cached template means it has not been loaded yet, so SecureAssets is read
            // only on the first remote request of the process.
            if (AppHelper.speechUrlTemplate.equals("")){
                AppHelper.speechUrlTemplate = SecureAssets.getSpeechUrlTemplate(mContext);
            }
            String url = AppHelper.speechUrlTemplate;
            // Encoded before substitution so spaces and other characters survive inside the URL;
            // for example "hi there" becomes "hi+there".
            String text = URLEncoder.encode(speechText,"UTF-8");
            // "**" takes the language code, "##" the encoded text
            url = url.replace("**",lang);
            url = url.replace("##",text);
            // The player of an earlier request is released before it is replaced.
            if (mediaPlayer!=null){
                mediaPlayer.release();
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(url);
            // Preparation runs in the background, and playback starts from the prepared callback,
            // so this method returns before any audio plays.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            // A stream or playback error is consumed by returning true and reported with the same
            // coming-soon toast shown when setup throws.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    AppHelper.showToast(mContext,getString(R.string.coming_soon));
                    return true;
                }
            });
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
            // Reaching this return means setup succeeded; only a thrown exception falls through to
            // the toast after the catch blocks.
            return;
        } catch (IOException ex){
            ex.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        }
        AppHelper.showToast(mContext,getString(R.string.coming_soon));
    }

    /**
     * Returns the text of the first clip item, or an empty string when there is no clip or that
     * item holds no text, so a paste then appends nothing.
     */
    private String readClipboard(){
        String text = "";
        ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = clipboardManager.getPrimaryClip();
        if (clipData!=null && clipData.getItemCount()>0){
            ClipData.Item item = clipData.getItemAt(0);
            CharSequence itemText = item.getText();
            if (itemText!=null){
                text = itemText.toString();
            }
        }
        return  text;
    }

    /**
     * Opens the system chooser with a plain-text send intent carrying the given text.
     */
    private void shareText(String text){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,text);
        startActivity(Intent.createChooser(intent,"Share"));
    }

    /**
     * The requested locale is set on each call, replacing the Arabic locale chosen at engine init.
     * Missing or unsupported language data switches to the remote stream when online, or to a
     * toast when offline. Any other result speaks locally through the method that matches the API
     * level. A null engine does nothing.
     */
    private void speakText(Locale locale,String lang,String text){
        int langResult;
        if (speech!=null){
            langResult = speech.setLanguage(locale);
            if (langResult==TextToSpeech.LANG_MISSING_DATA
                    ||langResult==TextToSpeech.LANG_NOT_SUPPORTED){
                // Only the bare language code, such as "en", is passed on for the URL template.
                if (AppHelper.isNetworkConnected(mContext))
                    playRemoteSpeech(text,lang);
                else
                    AppHelper.showToast(mContext,getString(R.string.internet_required));
            }else {
                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
                    speakWithUtterance(text);
                }
                else {
                    speakLegacy(text);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakWithUtterance(String text){
        if (speech!=null){
            // The activity's hash code serves as the utterance id; QUEUE_FLUSH drops anything
            // still being spoken.
            String utteranceId=""+hashCode();
            speech.speak(text,TextToSpeech.QUEUE_FLUSH,null,utteranceId);
        }
    }

    /**
     * Before Lollipop the utterance id travels in the parameter map under KEY_PARAM_UTTERANCE_ID
     * instead of as an argument.
     */
    private void speakLegacy(String text){
        if (speech!=null){
            HashMap<String,String>hashMap = new HashMap<String , String>();
            hashMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID,"MessageId");
            speech.speak(text,TextToSpeech.QUEUE_FLUSH,hashMap);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.edit_history_activity;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        activityContext = this;
        intent = getIntent();
        speechId = intent.getStringExtra("sp_id");
        history = HistoryDatabase.getInstance(activityContext).getRecord(speechId);
        Log.e("history_data",history.getSpeechText()+"");
        noteView = findViewById(R.id.tv_note);
        speechInput = findViewById(R.id.txtSpeechInput);
        // The note, text, language and country are copied only when the record exists and has
        // non-empty speech text. Otherwise language and country stay en-US, the app's default.
        if (history!=null && !history.getSpeechText().equals("")){
            noteView.setText(history.getNoteText());
            speechInput.setText(history.getSpeechText());
            language = history.getLanguage();
            country = history.getCountry();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        if (mToolBar !=null){
            setSupportActionBar(mToolBar);
            getSupportActionBar().setTitle(null);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            mToolBar.setTitle(R.string.note);
            mToolBar.setNavigationIcon(R.drawable.ic_back);
            mToolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        editButton = findViewById(R.id.btn_edit);
        copyButton = findViewById(R.id.bt_copy);
        shareButton = findViewById(R.id.bt_share);
        updateButton = findViewById(R.id.btn_update);
        pasteButton = findViewById(R.id.btn_paste);
        slowButton = findViewById(R.id.bt_slow);
        normalButton = findViewById(R.id.bt_normal);
        fastButton = findViewById(R.id.bt_fast);
        speakView = findViewById(R.id.iv_speak);
        footerButtons = findViewById(R.id.footer_btns);
        updateButtons = findViewById(R.id.update_btns);
        editButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        pasteButton.setOnClickListener(this);
        slowButton.setOnClickListener(this);
        normalButton.setOnClickListener(this);
        fastButton.setOnClickListener(this);
        speakView.setOnClickListener(this);
        // The field starts non-focusable, so it reads as display only.
        speechInput.setFocusable(false);
        // The engine initialises asynchronously, so calls made before onInit reports success may
        // fail. On success it starts on Arabic, which speakText replaces with the record's locale.
        speech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status!=TextToSpeech.ERROR){
                    speech.setLanguage(new Locale("ar"));
                }
            }
        });

    }

    /**
     * Writes only the speech_text column of the tbl_records row whose _id equals speechId, through
     * HistoryDatabase.upsert, and returns that call's int result. The note, language and country
     * are left untouched.
     */
    public int saveSpeechText(Context context, String text){
        ContentValues contentValues = new ContentValues();
        contentValues.put("speech_text",text);
        return HistoryDatabase.getInstance(context).upsert("tbl_records",null,contentValues,"_id = ?",new String[]{String.valueOf(speechId)});
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one the edit button uses. RESULT_OK with "result" true replaces
        // the field with the returned "text", a cancel shows a toast, and any other request code
        // is ignored.
        if (requestCode==1){
            if (resultCode==RESULT_OK){
                boolean updated = data.getBooleanExtra("result",false);
                if (updated){
                    Toast.makeText(activityContext,"Updated",Toast.LENGTH_SHORT).show();
                    speechInput.setText(data.getStringExtra("text"));
                }
            }
            if (resultCode==RESULT_CANCELED){
                Toast.makeText(activityContext,"Update Cancelled",Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_edit:
                Bundle bundle = new Bundle();
                bundle.putString("id",speechId);
                bundle.putString("speech_text",speechInput.getText().toString());
                // The editor receives the id and the field's current text, which may include
                // unsaved pasted text.
                launchActivityForResult(1,MainActivityDuplicate.class,bundle);
                break;
            case R.id.bt_copy:
                copyToClipboard("speech_text",speechInput.getText().toString());
                break;
            case R.id.bt_share:
                shareText(speechInput.getText().toString());
                break;
            case R.id.btn_update:
                // Hides the update bar, shows the footer bar again and persists whatever the field
                // now holds.
                updateButtons.setVisibility(View.GONE);
                footerButtons.setVisibility(View.VISIBLE);
                speechInput.setFocusable(false);
                saveSpeechText(activityContext,speechInput.getText().toString());
                break;
            case R.id.btn_paste:
                // append keeps the existing text and adds the clipboard text at the end.
                speechInput.append(readClipboard());
                break;
            case R.id.bt_slow:
                // Each speed button gives itself the grey background and resets the other two to
                // their plain ones, so one button looks selected at a time. The rate stays on the
                // engine until another speed is chosen.
                slowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg_filled_grey));
                normalButton.setBackgroundColor(getResources().getColor(R.color.blue_lite));
                fastButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg_filled_right));
                speech.setSpeechRate(0.3f);
                break;
            case R.id.bt_normal:
                slowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg_filled));
                normalButton.setBackgroundColor(getResources().getColor(R.color.dark_grey));
                fastButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg_filled_right));
                speech.setSpeechRate(0.3f);
                // A rate of 1 is the engine's normal pace; slow uses 0.3 and fast uses 2, about a
                // third and double of it.
                speech.setSpeechRate(1);
                break;
            case R.id.bt_fast:
                slowButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg_filled));
                normalButton.setBackgroundColor(getResources().getColor(R.color.blue_lite));
                fastButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_bg_filled_grey_right));
                speech.setSpeechRate(0.3f);
                speech.setSpeechRate(2);
                break;
            case R.id.iv_speak:
                // The locale comes from the record's pair; for example language "fr" with country
                // "FR" gives fr_FR.
                speakText(new Locale(language,country),language,speechInput.getText().toString());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The speech engine is shut down and any remote player released before the superclass
        // teardown.
        speech.shutdown();
        if (mediaPlayer!=null){
            mediaPlayer.release();
        }
        super.onDestroy();
    }


}
