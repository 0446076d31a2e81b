/*
 * Runs SectionDetailActivity under Robolectric with the Act's four sections and checks what it
 * shows and does. A section opens from the "sectionNum" extra, with an unknown number giving a
 * toast and closing the screen. Other tests cover swipes that move through the Act in order and
 * stop at its ends, bookmark and read-aloud menu items that switch to match the state, sharing as
 * plain text, and a text size that steps up and wraps. Helpers build the activity, read its action
 * bar, menu and text views, and feed finger drags through the window.
 */
package com.belsalin.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.belsalin.R;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SectionDetailActivityTest {

    /**
     * setup() takes the activity through create, start, resume and visible, so the menu exists
     * before the test reads it.
     */
    private static ActivityController<SectionDetailActivity> start(String sectionNum) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionDetailActivity.class)
                .putExtra("sectionNum", sectionNum);
        return Robolectric.buildActivity(SectionDetailActivity.class, intent).setup();
    }

    private static SectionDetailActivity open(String sectionNum) {
        return start(sectionNum).get();
    }

    private static String text(SectionDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String shownSection(SectionDetailActivity activity) {
        // Joins the action bar title and the heading view, as in "Section 2: Definitions".
        return activity.getSupportActionBar().getTitle() + ": " + text(activity, R.id.section_title);
    }

    /** The menu that AppCompat built through onCreateOptionsMenu, as its action bar holds it. */
    private static Menu menu(SectionDetailActivity activity) {
        // The menu is read from the AppCompat toolbar that has the action_bar id, since that is
        // where onCreateOptionsMenu filled it.
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    private static boolean visible(SectionDetailActivity activity, int id) {
        return menu(activity).findItem(id).isVisible();
    }

    /** Drags a finger over the card through the activity's window, by dx and dy pixels. */
    private static void drag(SectionDetailActivity activity, float dx, float dy) {
        View card = activity.findViewById(R.id.cardView);
        int[] location = new int[2];
        card.getLocationInWindow(location);
        // Starts half a drag before the card's centre, so the stroke stays centred on the card:
        // with dx -200 it runs from centre + 100 to centre - 100.
        float x = location[0] + card.getWidth() / 2f - dx / 2;
        float y = location[1] + card.getHeight() / 2f - dy / 2;
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves 20 ms apart, then the up at 80 ms: a 200 px drag covers 200 px in 80 ms,
        // about 2500 px/s.
        for (int step = 1; step <= 4; step++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                    x + dx * step / 4, y + dy * step / 4, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 80, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    @Test
    public void opensSectionWithItsTextAndHidesAMissingComment() {
        // Section 1 has a comment, so its comment views are expected to be filled and visible.
        SectionDetailActivity activity = open("1");

        ActionBar actionBar = activity.getSupportActionBar();
        assertEquals("Section 1", actionBar.getTitle());
        assertTrue((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("Short title and commencement", text(activity, R.id.section_title));
        assertEquals("(1) This Act may be called the Community Library Act.\n"
                + "(2) It comes into force on the day the Minister names by notice.\n", text(activity, R.id.section_text));
        assertEquals("The Act has come into force in every district.", text(activity, R.id.comment_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment).getVisibility());
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

        SectionDetailActivity withoutComment = open("2");
        // Section 2 has no comment, and its comment views are expected to be INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, withoutComment.findViewById(R.id.comment).getVisibility());
        assertEquals(View.INVISIBLE, withoutComment.findViewById(R.id.comment_text).getVisibility());
    }

    @Test
    public void unknownSectionClosesWithToast() {
        // 99 is not among the Act's section numbers, so the screen is expected to finish at once
        // with a toast.
        SectionDetailActivity activity = open("99");

        assertTrue(activity.isFinishing());
        assertEquals("Please enter Valid Section Number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void swipesMoveInTheActsOrderAndStopAtItsEnds() {
        SectionDetailActivity activity = open("1");

        // A drag to the right asks for the previous section, and section 1 has none, so the screen
        // stays on section 1.
        drag(activity, 200, 0);
        assertEquals("Section 1: Short title and commencement", shownSection(activity));
        drag(activity, -200, 0);
        assertEquals("Section 2: Definitions", shownSection(activity));
        assertEquals("In this Act, unless the context otherwise requires,\n"
                + "(a) \"library\" means a community library set up under section 3;\n"
                + "(b) \"member\" means a person registered with a library.\n", text(activity, R.id.section_text));
        // From section 2 the three left drags reach 3 and then 4, and the third has no next
        // section, so the screen stays on 4.
        drag(activity, -200, 0);
        drag(activity, -200, 0);
        drag(activity, -200, 0);
        assertEquals("Section 4: Membership", shownSection(activity));
        drag(activity, 200, 0);
        assertEquals("Section 3: Setting up of libraries", shownSection(activity));
        // Section 2 hid the comment views: section 3 has a comment, and shows it again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_text).getVisibility());
    }

    @Test
    public void tapOrVerticalMoveKeepsTheSection() {
        SectionDetailActivity activity = open("2");

        drag(activity, 0, 0);
        drag(activity, -120, 250);
        assertEquals("Section 2: Definitions", shownSection(activity));
    }

    @Test
    public void bookmarkIsShownInTheMenuAndKept() {
        SectionDetailActivity activity = open("3");
        // A section with no bookmark shows only the add item.
        assertTrue(visible(activity, R.id.add_to_bokmark));
        assertFalse(visible(activity, R.id.remove_from_bookmark));

        shadowOf(activity).clickMenuItem(R.id.add_to_bokmark);
        assertFalse(visible(activity, R.id.add_to_bokmark));
        assertTrue(visible(activity, R.id.remove_from_bookmark));

        // A fresh activity for the same section reads the bookmark back from preferences, while
        // section 1 is still unmarked.
        SectionDetailActivity reopened = open("3");
        assertTrue(visible(reopened, R.id.remove_from_bookmark));
        assertTrue(visible(open("1"), R.id.add_to_bokmark));

        // A swipe shows the item that fits the section it moves to.
        drag(reopened, -200, 0);
        // Section 4 is not bookmarked, so the move from 3 to 4 switches the menu back to the add
        // item.
        assertTrue(visible(reopened, R.id.add_to_bokmark));
        assertFalse(visible(reopened, R.id.remove_from_bookmark));
        drag(reopened, 200, 0);
        assertTrue(visible(reopened, R.id.remove_from_bookmark));

        shadowOf(reopened).clickMenuItem(R.id.remove_from_bookmark);
        assertTrue(visible(reopened, R.id.add_to_bokmark));
        assertFalse(visible(reopened, R.id.remove_from_bookmark));
        // Removing the bookmark is saved too: section 3 opens again with the add item.
        assertTrue(visible(open("3"), R.id.add_to_bokmark));
    }

    @Test
    public void shareSendsTheSectionAsText() {
        SectionDetailActivity activity = open("4");

        shadowOf(activity).clickMenuItem(R.id.share);

        // The share item is expected to start a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text puts the number and title on their own lines, then the section's lines,
        // each ending in a newline.
        assertEquals("Section Number: 4\nTitle: Membership\n"
                + "Any person living in the district may become a member free of charge.\n",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void biggerTextCyclesUpTo24AndIsKept() {
        SectionDetailActivity activity = open("1");
        TextView sectionText = activity.findViewById(R.id.section_text);
        // Dividing the pixel size by scaledDensity gives the size in sp, whatever the screen
        // density.
        float density = sectionText.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(14, sectionText.getTextSize() / density, 0.01);

        shadowOf(activity).clickMenuItem(R.id.increase_font);
        assertEquals(16, sectionText.getTextSize() / density, 0.01);
        // At a text size of 16 the comment view is expected at 18, 2 sp above the section text.
        assertEquals(18, ((TextView) activity.findViewById(R.id.comment)).getTextSize() / density, 0.01);

        SectionDetailActivity reopened = open("2");
        TextView reopenedText = reopened.findViewById(R.id.section_text);
        // A new activity starts at the 16 saved by the first one.
        assertEquals(16, reopenedText.getTextSize() / density, 0.01);
        for (int tap = 0; tap < 4; tap++) {
            shadowOf(reopened).clickMenuItem(R.id.increase_font);
        }
        // Each tap adds 2: 16, 18, 20, 22, 24.
        assertEquals(24, reopenedText.getTextSize() / density, 0.01);
        shadowOf(reopened).clickMenuItem(R.id.increase_font);
        // A tap past 24 wraps back to 14 and shows a toast.
        assertEquals(14, reopenedText.getTextSize() / density, 0.01);
        assertEquals("Are you looking from moon, that you need such big font !!", ShadowToast.getTextOfLatestToast());
        // The wrapped size of 14 is saved as well, so the next section opens at 14.
        assertEquals(14, ((TextView) open("3").findViewById(R.id.section_text)).getTextSize() / density, 0.01);
    }

    @Test
    public void readAloudSpeaksTheSectionUntilStoppedOrSwipedOrClosed() {
        ActivityController<SectionDetailActivity> controller = start("4");
        SectionDetailActivity activity = controller.get();
        TextToSpeech textToSpeech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine is reported as ready by hand, so the speech calls below can go ahead.
        shadowOf(textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);

        shadowOf(activity).clickMenuItem(R.id.audio);
        // The spoken text is "Title", the heading and the section's lines, with no section number.
        assertEquals("Title Membership Any person living in the district may become a member free of charge.\n",
                shadowOf(textToSpeech).getLastSpokenText());
        assertFalse(visible(activity, R.id.audio));
        assertTrue(visible(activity, R.id.stopAudio));

        shadowOf(activity).clickMenuItem(R.id.stopAudio);
        assertTrue(shadowOf(textToSpeech).isStopped());
        assertTrue(visible(activity, R.id.audio));
        assertFalse(visible(activity, R.id.stopAudio));

        shadowOf(activity).clickMenuItem(R.id.audio);
        // A swipe while speaking is expected to stop the speech and put the play item back.
        drag(activity, 200, 0);
        assertTrue(visible(activity, R.id.audio));
        assertFalse(visible(activity, R.id.stopAudio));

        shadowOf(activity).clickMenuItem(R.id.audio);
        // Destroying the activity is expected to shut the speech engine down, not just stop it.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(textToSpeech).isShutdown());
    }

    @Test
    public void upClosesTheScreen() {
        SectionDetailActivity activity = open("1");

        // android.R.id.home is the id of the action bar's up button.
        shadowOf(activity).clickMenuItem(android.R.id.home);

        assertTrue(activity.isFinishing());
    }

    @Test
    public void bookmarkSectionsDetailsUsesItsToolbarAsActionBar() {
        // Built with no intent, since this activity needs no section number.
        SectionDetailActivity.BookmarkSectionsDetails activity =
                Robolectric.buildActivity(SectionDetailActivity.BookmarkSectionsDetails.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);

        // The title set through the action bar shows on the layout's toolbar only if that toolbar
        // is the action bar.
        activity.getSupportActionBar().setTitle("Bookmarks");

        assertEquals("Bookmarks", toolbar.getTitle());
    }
}
