/*
 * Shows one section chosen by the "sectionNum" extra, letting the user swipe to neighbouring
 * sections, bookmark, share, enlarge text and hear it read aloud. Section text, comments,
 * neighbours and bookmark state all come from the ActService singleton, looked up by the section
 * number held in currentSection. currentSection and thisSection are replaced together on each
 * swipe, and every later menu action reads them. The menu reference saved in onCreateOptionsMenu
 * is shared by the bookmark and audio toggles. The text size is stored in shared preferences, so
 * it carries over between visits.
 */
package com.belsalin.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.belsalin.R;
import com.belsalin.listeners.OnSwipeTouchListener;
import com.belsalin.models.Section;
import com.belsalin.service.ActService;

import java.util.List;
import java.util.Locale;

public class SectionDetailActivity extends AppCompatActivity {
    /**
     * Section number shown now; menu actions and swipes use it to look up data in ActService.
     */
    public String currentSection = "";
    // default text size
    public int currentFontSize = 14;
    /**
     * Upper bound for increaseFont; one step past it resets the size to the resource default.
     */
    public int MAX_FONT_SIZE = 24;
    private AdView mAdView;
    private Menu menu;
    private InterstitialAd mInterstitialAd;
    private TextToSpeech textToSpeech;
    /**
     * The Section object for currentSection, kept so playAudio can read it without another lookup.
     */
    private Section thisSection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section_detail);

        Intent intent = getIntent();
        String sectionNum = intent.getStringExtra("sectionNum");
        ActService actService = ActService.getInstance(getApplicationContext());
        Section section = actService.getSection(sectionNum);

        // An unknown number closes the screen before any view, ad or speech setup runs.
        if (section != null) {
            thisSection = section;
            currentSection = sectionNum;
            updateTitle(section);
            updateSectionText(section);
            String comment = actService.getComment(sectionNum);
            updateComment(comment);
        } else {
            Toast.makeText(this, "Please enter Valid Section Number", Toast.LENGTH_SHORT).show();
            finish();
            // finish() alone does not stop this method; without the return, the code below would
            // read section while it is null.
            return;
        }

        setActionBarDetails(section.getSectionnum());
        loadAd();
        loadInterstialAd();
        // The stored size is applied once the views are filled, so title, text and comment all
        // start at the same size.
        currentFontSize = getCurrentFontSize();
        setFontSize(currentFontSize);
        CardView cardView = findViewById(R.id.cardView);

        // A left swipe moves forward and a right swipe moves back; the card view is passed only to
        // satisfy the View parameter.
        cardView.setOnTouchListener(new OnSwipeTouchListener(SectionDetailActivity.this) {
            @Override
            public void onSwipeLeft() {
                super.onSwipeLeft();
                nextSection(cardView);
            }

            @Override
            public void onSwipeRight() {
                super.onSwipeRight();
                previousSection(cardView);
            }
        });
        intializeTextToSpeech();

    }

    /**
     * A null comment hides both the comment heading and its text. INVISIBLE keeps their space in
     * the layout. A comment shows them again, after a section without one.
     */
    private void updateComment(String comment) {
        if (comment != null) {
            TextView commentTextView = findViewById(R.id.comment_text);
            commentTextView.setText(comment);
            findViewById(R.id.comment).setVisibility(View.VISIBLE);
            commentTextView.setVisibility(View.VISIBLE);

        } else {
            TextView commentView = findViewById(R.id.comment);
            TextView commentTextView = findViewById(R.id.comment_text);
            commentView.setVisibility(View.INVISIBLE);
            commentTextView.setVisibility(View.INVISIBLE);
        }
    }


    private void loadAd() {
        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    private void intializeTextToSpeech() {

        // Set-up finishes asynchronously; onInit runs later with the status, and speak calls made
        // before then may fail.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {

            @Override
            public void onInit(int status) {
                // if No error is found then only it will run
                if (status == TextToSpeech.SUCCESS) {
                    // To Choose language of speech
                    int result = textToSpeech.setLanguage(Locale.US);
                    // A missing or unsupported US locale is only logged, so speech may still be
                    // tried later.
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "The Language is not supported!");
                    } else {
                        Log.i("TTS", "Language Supported.");
                    }
                    Log.i("TTS", "Initialization success.");
                } else {
                    Toast.makeText(getApplicationContext(), "TTS Initialization failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (textToSpeech != null) {
            // Releases the speech engine bound to the application context; skipping this would
            // keep it alive after the screen closes.
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * Each line is followed by a newline, so three lines give "a\nb\nc\n"; an empty list gives
     * empty text.
     */
    private void updateSectionText(Section section) {
        StringBuilder text = new StringBuilder();
        List<String> lines = section.getLines();
        for (String line : lines) {
            text.append(line);
            text.append("\n");
        }
        TextView sectionText = findViewById(R.id.section_text);
        sectionText.setText(text.toString());
    }

    private void updateTitle(Section section) {
        TextView sectionTitle = findViewById(R.id.section_title);
        sectionTitle.setText(section.getHeading());
    }

    /**
     * Separate screen nested here that only sets its layout and toolbar; it shares no state with
     * the outer activity.
     */
    public static class BookmarkSectionsDetails extends AppCompatActivity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_bookmark_sections_details);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
        }
    }

    /**
     * Each id is checked by its own if, and true is returned for every item, including ones this
     * method does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.add_to_bokmark) {
            ActService.getInstance(getApplicationContext()).addToBookmark(currentSection, getApplicationContext(), menu);
        }

        if (item.getItemId() == R.id.remove_from_bookmark) {
            ActService.getInstance(getApplicationContext()).removeFromBookmark(currentSection, getApplicationContext(), menu);
        }

        if (item.getItemId() == R.id.share) {
            share();
        }
        if (item.getItemId() == R.id.increase_font) {
            increaseFont();
        }

        // The up arrow shows the interstitial only if it has already loaded, then closes the
        // screen either way.
        if (item.getItemId() == android.R.id.home) {
            showInterstitial();
            finish();
        }

        if (item.getItemId() == R.id.audio) {
            playAudio();
        }

        if (item.getItemId() == R.id.stopAudio) {
           stopAudio();
        }
        return true;
    }

    private void stopAudio() {
        // Stops speech and swaps the menu back to the play item.
        if(textToSpeech!= null){
            textToSpeech.stop();
            showAudioMenu();
        }
    }

    /**
     * Reads the title then the body; QUEUE_FLUSH drops anything still being spoken, so pressing
     * play twice restarts instead of queuing.
     */
    private void playAudio() {
        StringBuilder text = new StringBuilder();
        List<String> lines = thisSection.getLines();
        for (String line : lines) {
            text.append(line);
            text.append("\n");
        }
        String speechText = "Title " + thisSection.getHeading() + " " + text;
        Log.i("TTS", "button clicked: " + speechText);
        int speechStatus = textToSpeech.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
        if (speechStatus == TextToSpeech.ERROR) {
            Log.e("TTS", "Error in converting Text to Speech!");
        }

        // The menu shows stop as soon as speech is requested, even if speak returned ERROR.
        showStopAudioMenu();
    }

    /**
     * Play and stop are never visible together; these two helpers flip which one shows.
     */
    private void showStopAudioMenu() {
        MenuItem stopAudio = menu.findItem(R.id.stopAudio);
        MenuItem audio = menu.findItem(R.id.audio);
        audio.setVisible(false);
        stopAudio.setVisible(true);

    }

    private void showAudioMenu() {
        MenuItem stopAudio = menu.findItem(R.id.stopAudio);
        MenuItem audio = menu.findItem(R.id.audio);
        audio.setVisible(true);
        stopAudio.setVisible(false);

    }

    private void share() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        String text = getSharingText();
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        // The null title gives the system chooser its default heading.
        startActivity(Intent.createChooser(sendIntent, null));

    }

    /**
     * Fetches the section again by currentSection; an unknown number yields an empty string, so an
     * empty message is shared.
     */
    private String getSharingText() {
        ActService actService = ActService.getInstance(getApplicationContext());
        Section section = actService.getSection(currentSection);
        StringBuilder result = new StringBuilder();
        if (section != null) {
            result.append("Section Number: " + section.getSectionnum() + "\n");
            result.append("Title: " + section.getHeading() + "\n");
            for (String line : section.getLines()) {
                result.append(line + "\n");
            }
        }

        return result.toString();

    }


    /**
     * Steps by 2 from 14: 16, 18, 20, 22, 24, then 26 exceeds 24 and resets. The reset converts
     * the dimension from pixels back to a size: 42 px at density 3.0 gives 14.
     */
    private void increaseFont() {
        int newFontSize = currentFontSize + 2;
        if (newFontSize > MAX_FONT_SIZE) {
            // fall back to the default text size from resources
            newFontSize = (int) (getResources().getDimension(R.dimen.section_tex_size) / getResources().getDisplayMetrics().density);
            Toast.makeText(this, "Are you looking from moon, that you need such big font !!", Toast.LENGTH_SHORT).show();
        }
        currentFontSize = newFontSize;
        setFontSize(currentFontSize);
        // save the current font in shared Prefs.
        saveFontSize(newFontSize);
    }

    /**
     * commit writes synchronously; getCurrentFontSize reads the same file and key.
     */
    private void saveFontSize(int newFontSize) {
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name_key), Context.MODE_PRIVATE);
        sharedPref.getInt("current_font_size", 14);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("current_font_size", newFontSize);
        editor.commit();
    }

    /**
     * setTextSize with a plain number uses sp. The comment heading stays 2 larger than the rest,
     * so at 16 it is 18.
     */
    private void setFontSize(int newFontSize) {
        TextView sectionTextView = findViewById(R.id.section_text);
        TextView sectionTitleView = findViewById(R.id.section_title);
        TextView commentView = findViewById(R.id.comment);
        TextView commentTextView = findViewById(R.id.comment_text);

        sectionTextView.setTextSize(newFontSize);
        sectionTitleView.setTextSize(newFontSize);
        commentView.setTextSize(newFontSize + 2);
        commentTextView.setTextSize(newFontSize);

    }

    /**
     * Looks up the earlier section number, then loads it; if there is none, the screen stays
     * unchanged.
     */
    public void previousSection(View view) {
        ActService actService = ActService.getInstance(getApplicationContext());
        String previousSectionNo = actService.getPreviousSection(currentSection);
        Section previousSection = actService.getSection(previousSectionNo);
        String comment = actService.getComment(previousSectionNo);
        if (previousSection != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("Section " + previousSection.getSectionnum());
            currentSection = previousSection.getSectionnum();
            updateTitle(previousSection);
            updateSectionText(previousSection);
            thisSection = previousSection;
            updateComment(comment);
            // Refreshes the bookmark menu item so it matches the new section rather than the one
            // left behind.
            actService.updateBookMarkLabel(actService.isBookMarked(getApplicationContext(), currentSection), menu);
        }

        // Any speech is stopped on every swipe, even when the section did not change, so the
        // reading never describes stale text.
        if(textToSpeech !=null){
            textToSpeech.stop();
            showAudioMenu();
        }
    }

    /**
     * Same flow as previousSection, using the following section number.
     */
    public void nextSection(View view) {
        ActService actService = ActService.getInstance(getApplicationContext());
        String nextSectionNo = actService.getNextSectionNum(currentSection);
        Section nextSection = actService.getSection(nextSectionNo);
        String comment = actService.getComment(nextSectionNo);
        if (nextSection != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setTitle("Section " + nextSection.getSectionnum());
            currentSection = nextSection.getSectionnum();
            thisSection = nextSection;
            updateTitle(nextSection);
            updateSectionText(nextSection);
            updateComment(comment);
            actService.updateBookMarkLabel(actService.isBookMarked(getApplicationContext(), currentSection), menu);
        }

        if(textToSpeech !=null){
            textToSpeech.stop();
            showAudioMenu();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_section_detail, menu);
        // Kept so bookmark and audio toggles can change items later, outside this callback.
        this.menu = menu;
        ActService actService = ActService.getInstance(getApplicationContext());
        // The bookmark label reflects the section shown; a swipe updates it.
        boolean bookMarked = actService.isBookMarked(getApplicationContext(), currentSection);
        actService.updateBookMarkLabel(bookMarked, menu);
        return true;
    }


    private void setActionBarDetails(String sectionNumber) {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Section " + sectionNumber);
    }

    /**
     * Returns the larger of the stored size (14 if none was saved) and the current field. With the
     * field at 14 and a stored 12, 14 wins, so a stored size can raise the start size but never
     * lower it. Any exception falls back to the field.
     */
    public int getCurrentFontSize() {
        try {
            SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(getApplicationContext().getResources().getString(R.string.app_name_key), Context.MODE_PRIVATE);
            int fontSize = sharedPref.getInt("current_font_size", 14);

            if (fontSize > currentFontSize) {
                return fontSize;
            } else {
                return currentFontSize;
            }
        } catch (Exception e) {
            return currentFontSize;
        }
    }

    /**
     * Loaded early so it may be ready when the user leaves through the up arrow.
     */
    private void loadInterstialAd() {
        MobileAds.initialize(this);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
        mInterstitialAd.loadAd(adRequest);
    }

    private void showInterstitial() {
        // Shows nothing if the ad was never created or has not finished loading; leaving the
        // screen is not delayed.
        if (mInterstitialAd != null) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }
}
