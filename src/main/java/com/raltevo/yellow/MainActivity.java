/*
 * Runs a two-sided spoken translator screen: each side holds a language, and holding that side's
 * microphone button records one utterance, translates it into the other side's language with
 * Utils.translate, and appends the pair as a chat-style row. Recognition and playback each run on
 * a new worker thread, and every change to the row list and adapter is posted back to the UI
 * thread. The fields mLeftItem and mRightItem hold only the chosen languages. The language picker,
 * the swap button, the labels and the recording code all share them.
 */
package com.raltevo.yellow;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.microsoft.cognitiveservices.speech.ResultReason;
import com.microsoft.cognitiveservices.speech.SpeechConfig;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;
import com.microsoft.cognitiveservices.speech.SpeechRecognizer;
import com.microsoft.cognitiveservices.speech.SpeechSynthesisResult;
import com.microsoft.cognitiveservices.speech.SpeechSynthesizer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * View types from getItemViewType; type 1 inflates the left-aligned row layout, and any other
     * value inflates the right-aligned one.
     */
    private static final int VIEW_TYPE_LEFT = 1;
    private static final int VIEW_TYPE_RIGHT = 2;

    private ImageView imgLanLeft;
    private TextView tvLanLeft;
    private ImageView imgLanRight;
    private TextView tvLanRight;

    private RecyclerView rvTrans;
    private SpreadView spreadView;
    private TextView tvMicroLeft;
    private TextView tvMicroRight;

    /**
     * Conversation rows in display order; changed only on the UI thread, so the adapter, which
     * reads it directly, stays in step.
     */
    private List<TransItem> mListData;
    /**
     * Per-side language choice; these items carry only inLan, with texts and outLan left null, and
     * fromMicro reads their area codes each time a recording starts.
     */
    private TransItem mLeftItem;
    private TransItem mRightItem;

    private TransAdapter adapter;
    /**
     * Delivers LanActivity's choice; it is registered in onCreate because
     * registerForActivityResult must be called before the activity is started.
     */
    private ActivityResultLauncher<Intent> mIntentActivityResultLauncher;
    /**
     * Set when the usage dialog is first shown, so later onResume calls do not stack another
     * dialog while it stays true.
     */
    private boolean isDialogShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Data must exist before initView, because initView ends by calling initLanView, which
        // reads mLeftItem and mRightItem.
        initData();
        initView();

        // Asks for microphone and network permissions with request code 1 each time this screen is
        // created.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET}, 1);

        mIntentActivityResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only an OK result with data counts, so a cancelled picker keeps the current
                // languages; a missing side flag defaults to the left side.
                if (null != result.getData() && result.getResultCode() == RESULT_OK) {
                    String selectArea = result.getData().getStringExtra(LanActivity.KEY_AREA);
                    boolean isLeft = result.getData().getBooleanExtra(LanActivity.KEY_IS_LEFT, true);
                    if (isLeft) {
                        // The side's item is replaced rather than edited, keeping only the new
                        // area; initLanView then refreshes the flags and labels.
                        mLeftItem = new TransItem(true, selectArea, null, null, null);
                    } else {
                        mRightItem = new TransItem(false, selectArea, null, null, null);
                    }
                    initLanView();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // TransApp decides whether the usage dialog is due; the dialog cannot be cancelled, and
        // its button opens an email app chooser.
        if (TransApp.getInstance().isShowDialog()) {
            if (isDialogShowing) {
                return;
            }
            isDialogShowing = true;
            Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_use);
            dialog.setCancelable(false);
            View okView = dialog.findViewById(R.id.btn_ok);
            okView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("mailto:" + "feedback@mail.example");
                    Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                    intent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
                    startActivity(Intent.createChooser(intent, "\u9009\u62e9\u90ae\u7bb1"));
                }
            });
            dialog.show();
        }

        // Checked on each resume: the subscribe icon is hidden once SplashActivity has found an
        // active purchase and set Utils.sBuyAlready.
        findViewById(R.id.img_sub).setVisibility(Utils.sBuyAlready ? View.GONE : View.VISIBLE);
    }

    private void initData() {
        // Defaults: the left side speaks zh-CN and the right side en-US; the conversation starts
        // empty.
        mLeftItem = new TransItem(true, "zh-CN", null, null, null);
        mRightItem = new TransItem(false, "en-US", null, null, null);
        mListData = new ArrayList<>();
    }

    private void initView() {
        imgLanLeft = findViewById(R.id.img_lan_left);
        tvLanLeft = findViewById(R.id.tv_lan_left);
        imgLanRight = findViewById(R.id.img_lan_right);
        tvLanRight = findViewById(R.id.tv_lan_right);

        findViewById(R.id.rl_lan_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLan(true);
            }
        });

        findViewById(R.id.rl_lan_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLan(false);
            }
        });

        rvTrans = findViewById(R.id.rv_trans);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        rvTrans.setLayoutManager(layoutManager);

        adapter = new TransAdapter();
        rvTrans.setAdapter(adapter);

        spreadView = findViewById(R.id.img_micro_bg);

        tvMicroLeft = findViewById(R.id.tv_micro_left);
        tvMicroRight = findViewById(R.id.tv_micro_right);
        // Press and hold: ACTION_DOWN starts the ripple and a recognition with the left language
        // as source; ACTION_UP stops the ripple, while the recognition ends on its own after one
        // utterance.
        tvMicroLeft.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    spreadView.start();
                    startRecord(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    spreadView.stop();
                    stopRecord();
                }
                return false;
            }
        });
        // Same as the left button, but the right side's language is the source and the left side's
        // the target.
        tvMicroRight.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    spreadView.start();
                    startRecord(false);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    spreadView.stop();
                    stopRecord();
                }
                return false;
            }
        });

        initLanView();

        // Swapping exchanges the whole items, so each language moves with its label; rows already
        // in the list keep their own sides.
        findViewById(R.id.img_switch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TransItem temp = mLeftItem;
                mLeftItem = mRightItem;
                mRightItem = temp;
                initLanView();
            }
        });

        findViewById(R.id.img_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.img_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, BuyActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sends the side and its current area code to LanActivity; the answer arrives in the launcher
     * callback registered in onCreate.
     */
    private void setLan(boolean isLeft) {
        Intent intent = new Intent(this, LanActivity.class);
        intent.putExtra(LanActivity.KEY_IS_LEFT, isLeft);
        String selectedArea = isLeft ? mLeftItem.inLan.area : mRightItem.inLan.area;
        intent.putExtra(LanActivity.KEY_AREA, selectedArea);
        mIntentActivityResultLauncher.launch(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows each side's flag and native name in the header and on its microphone button; both
     * items need inLan set or this throws.
     */
    private void initLanView() {
        imgLanLeft.setImageResource(mLeftItem.inLan.countryRes);
        tvLanLeft.setText(mLeftItem.inLan.nativeName);

        imgLanRight.setImageResource(mRightItem.inLan.countryRes);
        tvLanRight.setText(mRightItem.inLan.nativeName);

        tvMicroLeft.setText(mLeftItem.inLan.nativeName);
        tvMicroRight.setText(mRightItem.inLan.nativeName);
    }

    /**
     * Recognition blocks until the utterance ends, so it runs off the UI thread; every press
     * starts a new thread, so two quick presses can recognise at once.
     */
    private void startRecord(final boolean isLeft) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                fromMicro(isLeft);
            }
        }).start();
    }

    private void stopRecord() {
    }

    /**
     * Recognises one utterance in the speaking side's language, translates it into the other
     * side's and appends a row; with isLeft true and the defaults that is zh-CN to en-US,
     * otherwise the reverse. Any exception is only printed, so a failure adds no row.
     */
    private void fromMicro(boolean isLeft) {
        SpeechConfig config = null;
        SpeechRecognizer reco = null;
        try {
            String from, to;
            if (isLeft) {
                from = mLeftItem.inLan.area;
                to = mRightItem.inLan.area;
            } else {
                from = mRightItem.inLan.area;
                to = mLeftItem.inLan.area;
            }

            // A fresh config and recognizer are built for every utterance; the finally block
            // closes the recognizer first, then the config.
            config = SpeechConfig.fromSubscription(Utils.speechSubscriptionKey, Utils.speechServiceRegion);
            config.setSpeechRecognitionLanguage(from);
            reco = new SpeechRecognizer(config);
            // recognizeOnceAsync returns after a single utterance; get() blocks this worker thread
            // until the result is ready.
            Future<SpeechRecognitionResult> task = reco.recognizeOnceAsync();
            SpeechRecognitionResult result = task.get();

            if (result.getReason() == ResultReason.RecognizedSpeech) {
                String inText = result.getText();
                if (TextUtils.isEmpty(inText)) {
                    Log.i("translator", "inText is empty");
                    return;
                }

                // Only the part before the first hyphen is passed to the translator: zh-CN becomes
                // zh and en-US becomes en.
                String transStr = Utils.translate(inText, from.split("-")[0], to.split("-")[0]);
                if (!TextUtils.isEmpty(transStr)) {
                    // The reply must be a JSON array whose first element has a translations array;
                    // the first translation's text is the result, and any other shape throws into
                    // the catch.
                    JSONArray array = new JSONArray(transStr);
                    JSONObject object = array.getJSONObject(0);
                    JSONArray translations = object.getJSONArray("translations");
                    String outText = translations.getJSONObject(0).getString("text");
                    // The row keeps both area codes: inLan gives the row's flag and outLan the
                    // voice language used when the row is played.
                    final TransItem transItem = new TransItem(isLeft, from, to, inText, outText);
                    // Adding, notifying and scrolling run on the UI thread; scrolling to size
                    // minus one shows the new last row.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mListData.add(transItem);
                            adapter.notifyDataSetChanged();
                            rvTrans.scrollToPosition(mListData.size() - 1);
                        }
                    });
                } else {
                    Log.i("translator", "translate fail, inText: " + inText + ", from: " + from + ", to: " + to);
                    return;
                }
            } else {
                Log.i("translator", "recognize speech fail: " + result.getReason());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            if (reco != null) {
                reco.close();
            }
            if (config != null) {
                config.close();
            }
        }
    }

    /**
     * Speaks a row's translated text in its output language on the calling worker thread;
     * SpeakText returns once synthesis finishes. Success or failure, the icon's animation is then
     * stopped and the still sound image restored on the UI thread. Only rows built by fromMicro
     * have outLan, so a language-only item cannot be passed here.
     */
    private void textToSpeech(TransItem transItem, ImageView imgSound, AnimationDrawable animationDrawable) {
        try {
            SpeechConfig config = SpeechConfig.fromSubscription(Utils.speechSubscriptionKey, Utils.speechServiceRegion);
            config.setSpeechSynthesisLanguage(transItem.outLan.area);
            SpeechSynthesizer synthesizer = new SpeechSynthesizer(config);
            SpeechSynthesisResult result = synthesizer.SpeakText(transItem.outText);
            if (result.getReason() != ResultReason.SynthesizingAudioCompleted) {
                Log.i("translator", "textToSpeech fail: " + result.getReason());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    animationDrawable.stop();
                    imgSound.setImageResource(R.drawable.mainpage_soundsanima02);
                }
            });

            result.close();
            synthesizer.close();
            config.close();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Views of one row; position is written by onBindViewHolder and read when the sound icon is
     * tapped, to fetch that row from mListData.
     */
    class RvViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgRowLan;
        public TextView tvInput;
        public TextView tvOut;

        public ImageView imgSound;
        public int position;

        public RvViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setClickable(true);
            imgRowLan = itemView.findViewById(R.id.img_row_lan);
            tvInput = itemView.findViewById(R.id.tv_input);
            tvOut = itemView.findViewById(R.id.tv_out);
            imgSound = itemView.findViewById(R.id.img_sound);
            imgSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The icon is switched to sound_anim before getDrawable, so the cast depends
                    // on that resource being an animation list; textToSpeech stops the animation
                    // when playback ends.
                    imgSound.setImageResource(R.drawable.sound_anim);
                    final AnimationDrawable animationDrawable = (AnimationDrawable) imgSound.getDrawable();
                    animationDrawable.start();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            textToSpeech(mListData.get(position), imgSound, animationDrawable);
                        }
                    }).start();
                }
            });
        }
    }

    class TransAdapter extends RecyclerView.Adapter {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Left-speaker rows use trans_row_left and right-speaker rows use trans_row_right, as
            // chosen by getItemViewType.
            View view = LayoutInflater.from(MainActivity.this).inflate(viewType == VIEW_TYPE_LEFT ? R.layout.trans_row_left : R.layout.trans_row_right, parent, false);
            return new RvViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RvViewHolder rvViewHolder = (RvViewHolder) holder;
            TransItem transItem = mListData.get(position);
            rvViewHolder.imgRowLan.setImageResource(transItem.inLan.countryRes);
            rvViewHolder.tvInput.setText(transItem.inText);
            rvViewHolder.tvOut.setText(transItem.outText);
            // Lets the holder's click handler find the row it is currently showing, since holders
            // are reused.
            rvViewHolder.position = position;
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        @Override
        public int getItemViewType(int position) {
            TransItem transItem = mListData.get(position);
            return transItem.isLeft ? VIEW_TYPE_LEFT : VIEW_TYPE_RIGHT;
        }
    }

    /**
     * One conversation row, or a side's language choice. Area codes are turned into LanConfig
     * entries at construction, and a null area leaves the matching LanItem null.
     */
    class TransItem {
        boolean isLeft;
        LanConfig.LanItem inLan;
        LanConfig.LanItem outLan;
        String inText;
        String outText;

        TransItem(boolean isLeft, String inArea, String outArea, String inText, String outText) {
            this.isLeft = isLeft;
            if (null != inArea) {
                inLan = LanConfig.getInstance().getLanItem(inArea);
            }
            if (null != outArea) {
                outLan = LanConfig.getInstance().getLanItem(outArea);
            }
            this.inText = inText;
            this.outText = outText;
        }
    }
}
