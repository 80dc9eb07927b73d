/*
 * Runs the main metronome screen. onCreate builds a static MetronomePlayer and restores its tempo,
 * meter, volume, rhythm, instrument, accents, view mode, effects and custom rhythms from default
 * shared preferences, and savePreferences writes the same keys back. Clicks are routed by view id
 * through doClick and the bpm and volume bars through onProgressChanged, all acting on that
 * player. Rhythm indices run first over MetronomePlayer.noteValues and then over the custom
 * rhythms in the static RhythmList. The screen also loads banner and rewarded ads, unlocks a
 * premium mode that lifts the tempo cap after a purchase result, and asks for in-app reviews.
 */
package com.telvavex.kmmetronome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import app.metronome.ui.AdBannerLoader;
import app.metronome.ui.InstrumentButtonListener;
import app.metronome.ui.InstrumentSeekListener;
import app.metronome.ui.Meter;
import app.metronome.ui.MetronomePlayer;
import app.metronome.ui.ReviewRequestListener;
import app.metronome.ui.ReviewThread;
import app.metronome.ui.RhythmList;
import app.metronome.ui.RhythmListAdapter;
import app.metronome.ui.ToneDialogListener;
import app.metronome.ui.ToneSetListener;


import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the seek bar listener for the bpm and volume bars and as the rewarded video listener;
 * the other SeekBar callbacks and several ad callbacks have empty bodies.
 */
public class MetronomActivity extends Activity implements SeekBar.OnSeekBarChangeListener, RewardedVideoAdListener {
    /**
     * Static, so the player is shared with other classes through MetronomActivity.metronome; each
     * onCreate replaces it with a new player bound to the new activity.
     */
    public static MetronomePlayer metronome;
    /**
     * Static list of custom rhythms; on load, names and rhythmLines are filled together entry by
     * entry, and savePreferences reads both by the same index.
     */
    public static RhythmList rhythms = new RhythmList();
    /**
     * onPostCreate removes any pending postRunnable before posting it again with a 100 ms delay,
     * so at most one copy is queued on this handler.
     */
    public Handler handler = new Handler();
    public Runnable postRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Read from the package manager in onCreate and left at 0 if that lookup fails.
     */
    public int versionCode;
    /**
     * Taken from the saved "old_version"; on a first run it is set to versionCode so no upgrade
     * dialog appears.
     */
    public int oldVersion;
    /**
     * Loaded from "review_time" and saved back; requestReview needs 14 days to pass since this
     * time.
     */
    public long reviewTime;
    /**
     * When true, onCreate passes the action bar height to MetronomeView and enablePremium leaves
     * the bpm seek bar alone.
     */
    public boolean compactLayout;
    public TickView tickView;
    /**
     * Checked when playback stops so that a new ReviewThread is started only when this flag is
     * false.
     */
    public boolean reviewThreadRunning;
    /**
     * Set when the ad banner loader is first posted so it is queued at most once per activity
     * instance.
     */
    public boolean initialized;
    public boolean premium = false;
    public RewardedVideoAd rewardedVideoAd;
    /**
     * True from onRewardedVideoStarted until onRewardedVideoAdClosed.
     */
    public boolean rewardAdShowing;
    public LinearLayout layout;
    public Vibrator vibrator;
    public boolean hasVibrator;
    public boolean adBannerAdded;
    /**
     * Time this activity object was constructed; requestReview measures the 6 minute usage
     * threshold from here.
     */
    public long launchTime = System.currentTimeMillis();
    public AdView adView;
    /**
     * Copied from metronome.instrument each time the instrument dialog opens.
     */
    public int selectedInstrument;
    /**
     * Time of the first tap of an unfinished tap-tempo pair, or 0 after a pair has completed.
     */
    public long lastTapTime;
    public long lastAdTime;
    public long tempoIndex;
    public int unpaidDialogCount;
    public RhythmListAdapter rhythmsAdapter;
    public ReviewInfo reviewInfo;
    public ReviewManager reviewManager;

    // Asks for an in-app review only after 6 minutes of use and at most every 14 days
    public static void requestReview(MetronomActivity activity){
        long now = System.currentTimeMillis();
        // Both limits are in milliseconds: 1000*60*6 = 360,000 and 1000*60*60*24*14 =
        // 1,209,600,000, which still fits in an int before the comparison widens it to long.
        if(now - activity.launchTime > 1000 * 60 * 6 && now - activity.reviewTime > 1000 * 60  * 60 * 24 * 14) {
            // Needs reviewManager, which onCreate only assigns as its last step; the result of the
            // flow request is handled by ReviewRequestListener on the main thread.
            Task<ReviewInfo> task = activity.reviewManager.requestReviewFlow();
            Log.d("MetronomActivity", "review request=" + task.toString());
            ReviewRequestListener listener = new ReviewRequestListener(activity);
            task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, listener);
        }
    }

    /**
     * Hands the fragment the shared static rhythm list and the activity through a static field,
     * and stops playback before showing the dialog so editing does not happen while ticks are
     * sounding.
     */
    public final void showRhythmsDialog() {
        NotesFragment notesFragment = new NotesFragment();
        notesFragment.rhythms = rhythms;
        NotesFragment.activity = this;
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Create and show the dialog.
        metronome.stop();
        notesFragment.show(ft, "rhythmes");
    }

    /**
     * Every key ends in 2 and must match the names onCreate reads; view mode is saved as a string
     * because onCreate parses it back with Integer.parseInt.
     */
    public final void savePreferences()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("meter2", metronome.meter.name);
        editor.putInt("bpm2", metronome.tempo);
        editor.putInt("volume2", metronome.volume);
        editor.putInt("noteIndex2",metronome.rhythmIndex);
        editor.putBoolean("effects2",metronome.effectsEnabled);
        editor.putInt("instrument2",metronome.instrument);
        // Only the first three accent entries are stored, matching the three tone keys restored in
        // onCreate.
        editor.putInt("firsttone2",metronome.getAccents()[0]);
        editor.putInt("secondtone2",metronome.getAccents()[1]);
        editor.putInt("thirdtone2",metronome.getAccents()[2]);
        editor.putString("layout2", "" + MetronomePlayer.viewMode);
        // Each custom rhythm is written as {"name": ..., "values_new": [...]}; because only the
        // new format is written, entries loaded from the old "values" format are stored converted
        // after one load and save.
        JSONArray ja = new JSONArray();
        try {
            for (int i = 0; i < rhythms.names.size(); i++) {
                JSONObject jo = new JSONObject();
                jo.accumulate("name", rhythms.names.get(i));
                JSONArray values = new JSONArray();
                for (Integer value : rhythms.rhythmLines.get(i)) {
                    values.put(value);
                }
                jo.accumulate("values_new", values);
                ja.put(jo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The key spelling "rhytmes" must stay as it is, since onCreate looks up exactly this key.
        editor.putString("rhytmes", ja.toString());
        // Storing the current version means the next launch sees no version change and skips the
        // upgrade dialog.
        editor.putInt("old_version",versionCode);
        editor.putLong("review_time",reviewTime);
        // commit writes synchronously, so the values are stored before onPause or onDestroy
        // returns.
        editor.commit();
    }

    /**
     * Must run after metronome is created; without a vibrator the effects toggle is hidden,
     * otherwise the player receives the vibrator to use.
     */
    public final void setupEffectsButton()
    {
        if(!hasVibrator)
            findViewById(R.id.effects).setVisibility(View.INVISIBLE);
        else
            metronome.vibrator = vibrator;
    }

    /**
     * Builds the player first because every restore step below calls its setters, then restores
     * each setting only if its key exists, keeping the player's defaults otherwise.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.metronome_activity);
        // The initialization completion callback does nothing, so ad loading below does not wait
        // for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

        Log.d("KMMetronome", "---------" + adView + " before ad listener");
        // When a banner ad is closed, ads are switched off in the player.
        AdListener adListener = new AdListener() {
            @Override
            public void onAdClosed() {
                Log.d("KMMetronome", "------------ AD closed");
                metronome.adsEnabled = false;
            }
        };
        adView.setAdListener(adListener);
        Log.d("KMMetronome", "---------" + adView + " after ad listener");
        System.out.println("mAdView=" + adView);

        tickView = (TickView) findViewById(R.id.tick);
        vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        // Must be known before setupEffectsButton runs on the next lines.
        hasVibrator = vibrator.hasVibrator();
        metronome = new MetronomePlayer(this);
        setupEffectsButton();
        try {
            versionCode = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Becomes true when any saved key is found, which is how a first run with no stored
        // settings is recognised further down.
        boolean restoreSettings = false;
        if (prefs.contains("bpm2")) {
            restoreSettings = true;
            metronome.setTempo(prefs.getInt("bpm2", 120));
        }

        if (prefs.contains("meter2")) {
            restoreSettings = true;
            metronome.setMeterByName(prefs.getString("meter2", "4/4"));

        }

        if (prefs.contains("volume2")) {
            restoreSettings = true;
            metronome.setVolume(prefs.getInt("volume2", 50));
        }

        if (prefs.contains("noteIndex2")) {
            restoreSettings = true;
            metronome.setRhythmIndex(prefs.getInt("noteIndex2", 0));
        }

        // Falls back to instrument 115 and the player's current accents when nothing is saved;
        // instrument and the three tones are applied together in one setInstrument call, with
        // tones narrowed to byte.
        int instrument = 115;
        if (prefs.contains("instrument2")) {
            restoreSettings = true;
            instrument = prefs.getInt("instrument2", 115);
        }
        int firstTone = metronome.getAccents()[0];
        int secondTone = metronome.getAccents()[1];
        int thirdTone = metronome.getAccents()[2];
        if (prefs.contains("firsttone2")) {
            restoreSettings = true;
            firstTone = prefs.getInt("firsttone2", metronome.getAccents()[0]);
        }
        if (prefs.contains("secondtone2")) {
            restoreSettings = true;
            secondTone = prefs.getInt("secondtone2", metronome.getAccents()[1]);
        }
        if (prefs.contains("thirdtone2")) {
            restoreSettings = true;
            thirdTone = prefs.getInt("thirdtone2", metronome.getAccents()[2]);
        }
        metronome.setInstrument(instrument,(byte)firstTone,(byte)secondTone,(byte)thirdTone);
        if (prefs.contains("layout2")) {
            restoreSettings = true;
            // The layout was saved as a string, so it is parsed here; a non-numeric value would
            // throw NumberFormatException.
            metronome.setViewMode(Integer.parseInt(prefs.getString("layout2", "0")));
        }
        if (prefs.contains("effects2")) {
            restoreSettings = true;
            metronome.setEffects(prefs.getBoolean("effects2", false));
        }

        // The lists are cleared only after the JSON array parses, so an unreadable value leaves
        // the current rhythms in place; a failure on a later entry keeps the entries already
        // added.
        if(prefs.contains("rhytmes")){
            String rhythmsJson = prefs.getString("rhytmes", null);
            try {
                JSONArray ja = new JSONArray(rhythmsJson);
                rhythms.names.clear();
                rhythms.patterns.clear();
                rhythms.rhythmLines.clear();
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.getJSONObject(i);
                    String name = jo.getString("name");
                    // The format is chosen per entry by whether "values_new" exists; otherwise the
                    // old "values" array is read.
                    boolean newFormat = jo.has("values_new");
                    JSONArray jsonValues = jo.getJSONArray(newFormat ? "values_new" : "values");
                    ArrayList<Integer> values = new ArrayList<>();
                    if (newFormat) {
                        for (int j = 0; j < jsonValues.length(); j++) {
                            values.add(jsonValues.getInt(j));
                        }
                    } else {
                        // old format: split the notes into bars of 96 ticks, at least 8 bars
                        ArrayList<ArrayList<Integer>> bars = new ArrayList<>();
                        ArrayList<Integer> bar = new ArrayList<>();
                        bars.add(bar);
                        int barLength = 0;
                        for (int j = 0; j < jsonValues.length(); j++) {
                            // The whole note value is kept in the bar; only its low byte is read
                            // to get the duration.
                            int note = jsonValues.getInt(j);
                            bar.add(note);
                            // Duration codes 1 to 4 become 12, 24, 48 and 96 ticks, and any other
                            // low byte is used as a tick count directly. Example: codes 2, 2, 3
                            // give 24+24+48 = 96 and close the bar.
                            int duration = note & 0xff;
                            if (duration == 1)
                                duration = 12;
                            else if (duration == 2)
                                duration = 24;
                            else if (duration == 3)
                                duration = 48;
                            else if (duration == 4)
                                duration = 96;
                            barLength += duration;
                            // A bar closes only when the sum hits exactly 96; if it skips past 96
                            // the notes keep going into the same bar.
                            if (barLength == 96) {
                                bar = new ArrayList<>();
                                bars.add(bar);
                                barLength = 0;
                            }
                        }
                        // An exact close on the last note leaves a trailing empty bar, which is
                        // removed here before padding.
                        if (bar.size() == 0)
                            bars.remove(bar);
                        // Pads with empty bars up to 8. Example: 3 filled bars get 5 empty ones
                        // appended.
                        for (int size = bars.size(); size < 8; size++) {
                            bars.add(new ArrayList<Integer>());
                        }
                        // Only entries in the old format add bars to patterns; new-format entries
                        // add nothing there.
                        rhythms.patterns.add(bars);
                        // The bars are flattened back into one list, so the stored line holds the
                        // same notes in the same order.
                        for (ArrayList<Integer> barNotes : bars) {
                            for (Integer value : barNotes) {
                                values.add(value);
                            }
                        }
                    }
                    rhythms.rhythmLines.add(values);
                    rhythms.names.add(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Set even when parsing failed, since the key's presence alone shows an earlier run.
            restoreSettings = true;
        }

        // If settings exist but no version was stored, oldVersion stays 0 and the upgrade check
        // below treats it as older than 15.
        if(prefs.contains("old_version")){
            oldVersion = prefs.getInt("old_version",versionCode);
        }
        if(prefs.contains("review_time")){
            reviewTime = prefs.getLong("review_time", 0);
        }

        // First run: counts as the current version so no upgrade dialog appears, and starts in the
        // modern view.
        if (!restoreSettings) {
            oldVersion = versionCode;
            metronome.setViewMode(MODERN_VIEW_MODE);
        }
        // The premium path turns ads off; otherwise the banner loader is posted once per instance.
        if(premium)
            enablePremium();
        else if (!initialized) {
            initialized = true;
            runOnUiThread(new AdBannerLoader(this));
        }

        // Upgrading from a version below 15 shows the help dialog and switches to the modern view,
        // overriding any restored layout.
        if (versionCode != oldVersion) {
            if (oldVersion < 15) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(R.string.modern_dialog)
                        .setTitle(R.string.Help)
                        .setNegativeButton(R.string.OK, null);
                AlertDialog dialog = builder.create();
                dialog.show();
                metronome.setViewMode(MODERN_VIEW_MODE);
            }
        }

        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().show();
        if(compactLayout) {
            int actionBarHeight = getActionBar().getHeight();
            MetronomeView mv = (MetronomeView) findViewById(R.id.metronome);
            mv.setActionBarHeight(actionBarHeight);
        }
        // Premium users get no rewarded ad; otherwise the ad is requested with this activity
        // receiving its callbacks.
        if(!premium) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
            rewardedVideoAd.setRewardedVideoAdListener(this);
            rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID",
                    new AdRequest.Builder().build());
        }

        // Created last, so requestReview can only be used once onCreate has finished.
        reviewManager = ReviewManagerFactory.create(this);

    }

    /**
     * Marks the player stopped before stopping it, then saves settings before the temporary files
     * are deleted.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        metronome.stopped = true;
        metronome.stop();

        savePreferences();
        metronome.deleteTempFiles();
        metronome.deleteTempFiles();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Removing first keeps a repeated onPostCreate from queueing the runnable twice.
        handler.removeCallbacks(postRunnable);
        handler.postDelayed(postRunnable, 100);
        // Runs after onCreate so the list view in the content layout can be found.
        setupRhythmsList();
    }

    /**
     * Only layouts that contain the list view are filled. Each row is an Object[3] of name, the
     * fraction Meter.reduceToFraction derives from the rhythm line, and the line itself.
     */
    public void setupRhythmsList(){
        ListView rlv = (ListView)findViewById(R.id.rhythmsListView);
        Log.d("MetronomActivity", "on post create rhythmsLayout=" + rlv);
        if (rlv != null) {

            Object[] rhythmValues = new Object[rhythms.size()];
            for(int x = 0; x < rhythmValues.length; x++){
                ArrayList<Integer> rhythmLine = rhythms.getLines(x);
                Object[] objs = new Object[3];
                objs[0] = rhythms.getName(x);
                objs[1] = Meter.reduceToFraction(rhythmLine);
                objs[2] = rhythmLine;
                rhythmValues[x] = objs;
            }
            // The adapter and its click listener are created only once; later calls just swap in
            // the new row data, so the listener stays the one set on the first call.
            if(rhythmsAdapter == null) {
                rhythmsAdapter = new RhythmListAdapter(rhythmValues, MetronomActivity.this);

                rlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // custom rhythms follow the built-in note values
                        metronome.setRhythmIndex((int) (id + MetronomePlayer.noteValues.length));
                    }
                });
            }else{
                // Replacing the array and calling setAdapter again below makes the list show
                // rhythms added or removed since the last call.
                rhythmsAdapter.rhythms = rhythmValues;
            }

            rlv.setAdapter(rhythmsAdapter);
            rlv.postInvalidate();

        }
    }

    /**
     * Raises the tempo limit to 500, turns ads off and hides the banner, then saves; the bpm bar
     * max becomes 500 - 15 = 485 because its progress is offset by 15 bpm.
     */
    public void enablePremium() {
        premium = true;
        MetronomePlayer.maxTempo = 500;
        metronome.adsEnabled = false;
        adView.setVisibility(View.INVISIBLE);
        adBannerAdded = false;
        if (!compactLayout) {
            SeekBar bpmSeek = (SeekBar) findViewById(R.id.bpm_seekBar);
            if(premium)
                bpmSeek.setMax(MetronomePlayer.maxTempo - 15);
        }

        savePreferences();
    }

    /**
     * Separate from the request code 0 used to open the configuration screen, so that result is
     * ignored by onActivityResult.
     */
    final private int PURCHASE_REQUEST_CODE = 1234;

    /**
     * Premium is unlocked only for this request code when the result is OK and the purchase data
     * is JSON containing a "purchaseToken".
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PURCHASE_REQUEST_CODE) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            if (resultCode == RESULT_OK) {
                Log.i("KM Metronome", "Item purchased");
                resetPurchaseState();
                if (purchaseData == null)
                    return;
                JSONObject jo;
                try {

                    jo = new JSONObject(purchaseData);
                    // a purchase without a token throws and does not unlock premium
                    jo.getString("purchaseToken");
                    enablePremium();
                    Log.i("KM Metronome", "bought");
                } catch (JSONException e) {
                    resetPurchaseState();
                }

            } else {
                resetPurchaseState();
                Log.i("KM Metronome", "Error while purchasing product " + resultCode);
            }

        }
    }

    public void resetPurchaseState() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Saves before opening configuration so stored preferences match the current state; each item
     * returns true to mark the selection handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.configuration) {
            savePreferences();
            Intent intent = new Intent().setClass(this, ConfigActivity.class);
            startActivityForResult(intent, 0);
        } else if (item.getItemId() == R.id.help) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(R.string.help_txt)
                    .setTitle(R.string.Help)
                    .setNegativeButton(R.string.OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();

        } else if (item.getItemId() == R.id.about) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Stays empty if the package lookup fails, and is formatted into the about text either
            // way.
            String versionName = "";
            try {
                versionName = getPackageManager().getPackageInfo(
                        getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Log.d("Metronome", "2 " + e.getMessage());
            }
            builder.setMessage( getString(R.string.about_txt,versionName))
                    .setNegativeButton(R.string.OK, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (item.getItemId() == R.id.rhythmes) {
            showRhythmsDialog();
        }
        return true;
    }

    /**
     * Stops playback and saves whenever the screen leaves the foreground, before the superclass
     * call.
     */
    @Override
    public void onPause() {
        metronome.stop();
        savePreferences();
        super.onPause();
    }

    /**
     * Progress is offset by 15, so 0 means 15 bpm and 100 means 115 bpm; fromUser is ignored, so
     * progress set by updateBpmSeekBar also calls setTempo.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.bpm_seekBar:
                metronome.setTempo(progress + 15);
                break;
            case R.id.volume_seekBar:
                metronome.setVolume(progress);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The view mode that uses the LED view and shows tempo as a bare number instead of a labelled
     * one.
     */
    final static int MODERN_VIEW_MODE = 2;

    /**
     * Dispatches by view id; cases ending in return skip the final seek bar update, while tempo
     * cases that break fall through to updateBpmSeekBar.
     */
    public void doClick(View v) {
        long tapTime = System.currentTimeMillis();
        switch (v.getId()) {
            // The note buttons select built-in rhythm indices: quarter 0, eighth 1, sixteenth 2,
            // thirty-second 3, triplet 4, sextuplet 5.
            case R.id.quarterButton:
                metronome.setRhythmIndex(0);
                return;

            case R.id.tripletButton:
                metronome.setRhythmIndex(4);
                return;
            case R.id.eightButton:
                metronome.setRhythmIndex(1);

                return;
            case R.id.sextupletButton:
                metronome.setRhythmIndex(5);

                return;
            case R.id.sixteenthButton:
                metronome.setRhythmIndex(2);
                return;
            case R.id.editRhythm:
            case R.id.noteImage:
            case R.id.rhytms2:
            case R.id.intervale_layout:
                showRhythmsDialog();
                return;

            case R.id.thirtySecondButton:
                metronome.setRhythmIndex(3);
                return;
            case R.id.meterLeftButton:
                // Left from 4/4 gives 3/4 and from any other meter gives 2/4; the right button
                // below mirrors this, going from 2/4 to 3/4 and otherwise to 4/4.
                metronome.setMeter(metronome.meter.isSameMeter(Meter.FOUR_FOUR) ? Meter.THREE_FOUR : Meter.TWO_FOUR);
                return;
            case R.id.italian_tempo_prev:
            case R.id.tempoLeftButton:
                // The prev and next cases together treat tempoIndex as a range from
                // tempoBounds[index-1]+1 to tempoBounds[index]. Prev jumps to the range's upper
                // bound; stepping below 0 clamps the index and leaves the tempo unchanged.
                int index = --metronome.tempoIndex;
                if(index < 0){ metronome.tempoIndex = 0; break;}
                metronome.setTempo(metronome.tempo = MetronomePlayer.tempoBounds[index]);
                break;
            case R.id.italian_tempo_next:
            case R.id.tempoRightButton:
                index = ++metronome.tempoIndex;
                if(index >= MetronomePlayer.tempoNames.length){metronome.tempoIndex = MetronomePlayer.tempoNames.length - 1;  break;}
                // Next jumps to the lowest bpm of the new range. Example: going from index 2 to 3
                // sets tempo to tempoBounds[2]+1; stepping past the last name clamps the index
                // without a tempo change.
                metronome.setTempo(metronome.tempo = MetronomePlayer.tempoBounds[index - 1] + 1);
                break;
            case R.id.meterRightButton:
                metronome.setMeter(metronome.meter.isSameMeter(Meter.TWO_FOUR) ? Meter.THREE_FOUR : Meter.FOUR_FOUR);
                return;
            case R.id.noteLeftButton:
            case R.id.rhythm_prev:
                // Re-applies the current meter and resets subdivision to 1 before stepping back
                // through the rhythms.
                metronome.setMeter(metronome.meter);
                metronome.subdivision = 1;
                int newIndex = --metronome.rhythmIndex;
                // Going below 0 wraps to the last custom rhythm and shows it; with no custom
                // rhythms the index lands on the last built-in note value and falls through to
                // setNoteValue.
                if(newIndex < 0)
                {
                    int rs = rhythms.size();
                    metronome.rhythmIndex = MetronomePlayer.noteValues.length + rs - 1;
                    if(rs > 0){
                        metronome.showMeter(rhythms.getName(metronome.rhythmIndex - MetronomePlayer.noteValues.length),
                                rhythms.getLines(metronome.rhythmIndex - MetronomePlayer.noteValues.length));
                        return;

                    }
                }
                if(metronome.rhythmIndex >= MetronomePlayer.noteValues.length)
                    metronome.refreshMeter();
                else
                    metronome.setNoteValue(MetronomePlayer.noteValues[metronome.rhythmIndex]);
                return;
            case R.id.noteRightButton:
            case R.id.rhythm_next:
                // Steps forward: built-in indices set a note value, indices within the custom
                // range refresh the meter, and going past N built-ins plus R custom rhythms wraps
                // back to 0.
                metronome.setMeter(metronome.meter);
                metronome.subdivision = 1;
                int idx = ++metronome.rhythmIndex;
                if(idx < MetronomePlayer.noteValues.length){
                    metronome.setNoteValue(MetronomePlayer.noteValues[metronome.rhythmIndex]);
                    return;
                }else{
                    int rs = rhythms.size();
                    if(idx < MetronomePlayer.noteValues.length + rs){
                        metronome.refreshMeter();
                        return;
                    }
                    else
                        metronome.rhythmIndex = 0;

                }
                metronome.setNoteValue(MetronomePlayer.noteValues[metronome.rhythmIndex]);
                return;

            case R.id.effects:
                boolean checked = ((ToggleButton) v).isChecked();
                metronome.setEffects(checked);
                return;
            case R.id.start:
            case R.id.play:
                // Starting keeps the screen on, refreshes the meter for custom rhythms, recomputes
                // intervals and resets the LED phase to -1 in modern mode; the first tick is
                // scheduled one beat interval after startTime.
                if (((ToggleButton) v).isChecked()) {
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    if (metronome.rhythmIndex >= MetronomePlayer.noteValues.length)
                        metronome.refreshMeter();
                    metronome.updateIntervals();
                    if (MetronomePlayer.viewMode == MODERN_VIEW_MODE) {
                        LedsView ledsView = (LedsView) metronome.activity.findViewById(R.id.ledsView);
                        ledsView.setPhase(-1);
                        ledsView.postInvalidate();
                    }
                    metronome.playing = true;
                    metronome.nextTickTime = (metronome.startTime = System.currentTimeMillis()) + metronome.beatInterval;
                    metronome.startPlayback();
                } else {
                    // Stopping starts a review thread unless one is already running, then lets the
                    // screen turn off again.
                    metronome.stop();
                    Log.d("MetronomActivity", "Starting review thread2=" + reviewThreadRunning);
                    if (!reviewThreadRunning) {
                        ReviewThread thread = new ReviewThread(this);
                        thread.start();
                    }
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                return;

            case R.id.bpm:
            case R.id.bpm_layout:
            case R.id.tempo_layout:
            case R.id.tap_tempo:
            case R.id.tempo:
                // A tap more than 3000 ms after the last one starts a new pair. Example: taps 500
                // ms apart give 60000 / 500 = 120 bpm; a 0 ms gap is raised to 1 ms to avoid
                // dividing by zero.
                tapTime = System.currentTimeMillis();
                long interval = tapTime - lastTapTime;
                Log.d("MetronomActivity", "tap tempo action " + tapTime + "  " + interval);
                if(interval <= 3000) {
                    // the second tap of a pair sets the tempo and starts a new pair
                    tapTime = 0;
                    if (interval == 0) interval = 1;
                    int tempo = (int) (60000 / interval);
                    metronome.setTempo(tempo);
                }
                lastTapTime = tapTime;
                break;
            case R.id.bpm_m10: {
                // These four cases change metronome.tempo directly and clamp it to 15 and
                // maxTempo, so they update the tempo name, the bpm text and the intervals here
                // themselves.
                if ((metronome.tempo -= 10) < 15) metronome.tempo = 15;
                metronome.tempoName = metronome.getTempoName(metronome.tempo);
                ((TextView) metronome.activity.findViewById(R.id.tempo)).setText(metronome.tempoName);
                TextView bpmView = (TextView) metronome.activity.findViewById(R.id.bpm);
                if (MetronomePlayer.viewMode == MODERN_VIEW_MODE)
                    bpmView.setText("" + metronome.tempo);
                else
                    bpmView.setText(metronome.activity.getString(R.string.bpm) + ": " + metronome.tempo);
                metronome.updateIntervals();
                break;
            }
            case R.id.bpm_m1:
            case R.id.bpmLeftButton: {
                if (--metronome.tempo < 15) metronome.tempo = 15;
                metronome.tempoName = metronome.getTempoName(metronome.tempo);
                ((TextView) metronome.activity.findViewById(R.id.tempo)).setText(metronome.tempoName);
                TextView bpmView = (TextView) metronome.activity.findViewById(R.id.bpm);
                if (MetronomePlayer.viewMode == MODERN_VIEW_MODE)
                    bpmView.setText("" + metronome.tempo);
                else
                    bpmView.setText(metronome.activity.getString(R.string.bpm) + ": " + metronome.tempo);
                metronome.updateIntervals();
                break;
            }
            case R.id.bpm_p10: {
                // With premium, maxTempo is 500; for example 495 + 10 clamps to 500.
                if ((metronome.tempo += 10) > MetronomePlayer.maxTempo) metronome.tempo = MetronomePlayer.maxTempo;
                metronome.tempoName = metronome.getTempoName(metronome.tempo);
                ((TextView) metronome.activity.findViewById(R.id.tempo)).setText(metronome.tempoName);
                TextView bpmView = (TextView) metronome.activity.findViewById(R.id.bpm);
                if (MetronomePlayer.viewMode == MODERN_VIEW_MODE)
                    bpmView.setText("" + metronome.tempo);
                else
                    bpmView.setText(metronome.activity.getString(R.string.bpm) + ": " + metronome.tempo);
                metronome.updateIntervals();
                break;
            }
            case R.id.bpm_p1:
            case R.id.bpmRightButton: {
                if (++metronome.tempo > MetronomePlayer.maxTempo) metronome.tempo = MetronomePlayer.maxTempo;
                metronome.tempoName = metronome.getTempoName(metronome.tempo);
                ((TextView) metronome.activity.findViewById(R.id.tempo)).setText(metronome.tempoName);
                TextView bpmView = (TextView) metronome.activity.findViewById(R.id.bpm);
                if (MetronomePlayer.viewMode == MODERN_VIEW_MODE)
                    bpmView.setText("" + metronome.tempo);
                else
                    bpmView.setText(metronome.activity.getString(R.string.bpm) + ": " + metronome.tempo);
                metronome.updateIntervals();
                break;
            }
            case R.id.instrumentRightButton:
                // Past 128 wraps to 0, or to 1 when instrument zero is skipped.
                if (++metronome.instrument > 128) {
                    metronome.instrument = 0;
                    if (metronome.skipInstrumentZero)
                        metronome.instrument = 1;
                }
                ((TextView) metronome.activity.findViewById(R.id.instrument))
                        .setText(metronome.activity.getString(R.string.Instrument) + ": " + metronome.instrument);
                metronome.updateIntervals();
                return;
            case R.id.instrumentLeftButton:
                // When zero is skipped, stepping down from 1 passes 0 to -1, which then wraps to
                // 128.
                metronome.instrument--;
                if (metronome.skipInstrumentZero && metronome.instrument == 0)
                    metronome.instrument--;
                if (metronome.instrument < 0)
                    metronome.instrument = 128;
                ((TextView) metronome.activity.findViewById(R.id.instrument))
                        .setText(metronome.activity.getString(R.string.Instrument) + ": " + metronome.instrument);
                metronome.updateIntervals();
                return;
            case R.id.edit_instrument:
                // Stops playback, then captures the instrument and accents before any edit so that
                // Cancel can restore them through ToneSetListener.
                metronome.stop();
                AlertDialog.Builder builder = new AlertDialog.Builder(MetronomActivity.this);
                // Get the layout inflater
                LayoutInflater inflater = getLayoutInflater();
                selectedInstrument = metronome.instrument;
                final int prevInstrument = selectedInstrument;
                final byte rollbackTones[] = metronome.getAccents();
                builder.setTitle(R.string.Edit_instrument)
                        .setPositiveButton(R.string.OK, new ToneDialogListener(this))
                        .setNegativeButton(R.string.Cancel, new ToneSetListener(MetronomActivity.this,prevInstrument,rollbackTones))
                        .setView(inflater.inflate(R.layout.instrument_view, null));

                AlertDialog dialog = builder.create();
                dialog.show();
                // The dialog's views are looked up after show(), because the inflated content only
                // exists in the dialog from then on.
                final TextView instrumentNo = (TextView) dialog.findViewById(R.id.instrument_no);
                firstToneBar =  (SeekBar)dialog.findViewById(R.id.first_tone);
                secondToneBar =  (SeekBar)dialog.findViewById(R.id.second_tone);
                thirdToneBar =  (SeekBar)dialog.findViewById(R.id.third_tone);
                instrumentBar =  (SeekBar)dialog.findViewById(R.id.instrument_seek_bar);
                Button prevButton = (Button) dialog.findViewById(R.id.prev_instrument);
                Button nextButton = (Button) dialog.findViewById(R.id.next_instrument);
                instrumentNo.setText(getString(R.string.Instrument)  + ": " + selectedInstrument);
                // Instruments are shown 1-based while the bar is 0-based, so instrument 1 is
                // progress 0.
                instrumentBar.setProgress(selectedInstrument - 1);
                firstToneBar.setProgress(rollbackTones[0]);
                secondToneBar.setProgress(rollbackTones[1]);
                thirdToneBar.setProgress(rollbackTones[2]);
                // One seek listener serves all four bars and one click listener serves both
                // buttons, which is given the prev button and the number label.
                InstrumentSeekListener insSeekListener = new InstrumentSeekListener(this,instrumentNo);
                firstToneBar.setOnSeekBarChangeListener(insSeekListener);
                secondToneBar.setOnSeekBarChangeListener(insSeekListener);
                thirdToneBar.setOnSeekBarChangeListener(insSeekListener);
                instrumentBar.setOnSeekBarChangeListener(insSeekListener);
                InstrumentButtonListener instrumentButtonListener = new InstrumentButtonListener(this, prevButton, instrumentNo);
                prevButton.setOnClickListener(instrumentButtonListener);
                nextButton.setOnClickListener(instrumentButtonListener);
                return;
            case R.id.volumeRightButton:
                // Volume is clamped to 0 to 100 and applied to a playing player as a fraction, for
                // example 75 becomes 0.75; an IllegalStateException from the player is ignored.
                if (++metronome.volume > 100) metronome.volume = 100;
                if(metronome.player != null && metronome.playing) {
                    try {
                        float fVol = metronome.volume * 1.0f/100;
                        metronome.player.setVolume(fVol, fVol);
                    } catch (IllegalStateException e) {
                        // Don't set the volume
                    }
                }
                // The volume label is updated only outside the modern view.
                if(MetronomePlayer.viewMode != MODERN_VIEW_MODE)
                    ((TextView) metronome.activity.findViewById(R.id.volume)).setText(metronome.activity.getString(R.string.Volume) + ": " + metronome.volume);

                return;
            case R.id.volumeLeftButton:
                if (--metronome.volume < 0) metronome.volume = 0;
                if(metronome.player != null && metronome.playing) {
                    try {
                        float fVol = metronome.volume * 1.0f/100;
                        metronome.player.setVolume(fVol, fVol);
                    } catch (IllegalStateException e) {
                        // Don't set the volume
                    }
                }
                if(MetronomePlayer.viewMode != MODERN_VIEW_MODE)
                    ((TextView) metronome.activity.findViewById(R.id.volume)).setText(metronome.activity.getString(R.string.Volume) + ": " + metronome.volume);

                return;
            default:
                return;
        }
        // Reached only by the cases that break, all of which can change the tempo, so the bpm bar
        // follows the new value.
        updateBpmSeekBar(metronome.tempo);
    }

    /**
     * Assigned each time the instrument dialog opens, pointing at that dialog's bars.
     */
    public SeekBar firstToneBar;
    public SeekBar secondToneBar;
    public SeekBar thirdToneBar;
    public SeekBar instrumentBar;

    /**
     * Inverts the 15 bpm offset used in onProgressChanged; layouts without the bar are skipped.
     */
    public final void updateBpmSeekBar(int tempo) {
        SeekBar bSeek = (SeekBar) findViewById(R.id.bpm_seekBar);
        if (bSeek != null)
            bSeek.setProgress(tempo - 15);
    }

    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d("KM Metronome", "Before show Ad");
        rewardAdShowing = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        rewardAdShowing = false;
        Log.d("KM Metronome", "After show Ad");
    }

    /**
     * A completed reward turns ads off in the player.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        metronome.adsEnabled = false;
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
