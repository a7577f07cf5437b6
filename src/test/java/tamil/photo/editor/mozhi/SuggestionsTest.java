/*
 * Tests the transliteration suggestions of TextEditorDialogFragment's add dialog, with its static
 * TRANSLITERATION_URL pointed at a local HTTP server. Setup opens MainActivity, taps Add, and
 * keeps the dialog's edit text, suggestion list and Done view. Typing a word followed by a space
 * sends a request. When no suggestions should appear, the tests assert that the list has no
 * adapter once settle() has let replies arrive.
 */
package tamil.photo.editor.mozhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tamil.photo.editor.text.EditorTest.idleUntil;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.TransliterationServer;
import tamil.photo.editor.R;
import tamil.photo.editor.text.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SuggestionsTest {

    private HttpServer server;
    private EditText editText;
    private RecyclerView suggestions;
    private View done;

    @Before
    public void openTheAddDialog() throws Exception {
        server = TransliterationServer.start(0);
        // The field is static, so each setup overwrites it, and replying() overwrites it again.
        TextEditorDialogFragment.TRANSLITERATION_URL =
                "http://127.0.0.1:" + server.getAddress().getPort() + "/request";
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((Toolbar) activity.findViewById(R.id.my_aweseome_toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        // Lets the dialog fragment show, so it has a view to search.
        shadowOf(Looper.getMainLooper()).idle();
        View dialog = activity.getSupportFragmentManager()
                .findFragmentByTag(TextEditorDialogFragment.Companion.getTAG()).getView();
        editText = dialog.findViewById(R.id.add_text_edit_text);
        suggestions = dialog.findViewById(R.id.recyclerView);
        done = dialog.findViewById(R.id.add_text_done_tv);
    }

    @After
    public void stopTheServer() {
        server.stop(0);
    }

    /** Lets replies arrive for a while: what has not come by then does not come. */
    private static void settle() throws InterruptedException {
        // Ten rounds move the looper 1 s ahead and give server threads about 0.5 s of real time to
        // answer.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void aTypedWordGetsTamilSuggestionsAndATapReplacesIt() throws Exception {
        editText.setText("vanakkam ");
        // Waits until at least three rows are bound, because row 2 is checked.
        idleUntil(() -> suggestions.getAdapter() != null && suggestions.findViewHolderForAdapterPosition(2) != null);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        View row = suggestions.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("வணக்கம்", ((android.widget.TextView) row).getText().toString());
        row.performClick();
        // The tap replaces the typed word, trailing space included, with the suggestion alone.
        assertEquals("வணக்கம்", editText.getText().toString());

        // the delayed check after typing reads the last word once the wall clock, too, has moved on
        Thread.sleep(4600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // The log shows the later check read the replaced Tamil word rather than "vanakkam".
        assertTrue(ShadowLog.getLogsForTag(TextEditorDialogFragment.Companion.getTAG()).stream()
                .anyMatch(log -> log.msg.equals("afterTextChanged வணக்கம்")));
    }

    /** A service that sends the body once the latch opens, and that the dialog is pointed at. */
    private static HttpServer replying(String text, CountDownLatch latch) throws Exception {
        // Bound to loopback on a free port.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            try {
                // Holds the reply until the latch opens, or for 10 s at most.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag and still sends the reply.
                Thread.currentThread().interrupt();
            }
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            // The length is counted in UTF-8 bytes, not characters, so Tamil text gets the right
            // length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        // Also points the dialog here, so the setup server gets no more requests.
        TextEditorDialogFragment.TRANSLITERATION_URL = "http://127.0.0.1:" + other.getAddress().getPort() + "/request";
        return other;
    }

    @Test
    public void aReplyAfterDoneIsDropped() throws Exception {
        CountDownLatch closed = new CountDownLatch(1);
        // A well-formed reply that would otherwise show a suggestion.
        HttpServer late = replying("[\"SUCCESS\",[[\"amma\",[\"அம்மா\"],[],{}]]]", closed);
        try {
            editText.setText("amma ");
            done.performClick();
            // The latch opens only after Done, so the reply arrives after the dialog has closed.
            closed.countDown();
            settle();
            assertNull(suggestions.getAdapter());
        } finally {
            late.stop(0);
        }
    }

    @Test
    public void tamilWordsAndSpacesSendNoRequest() throws Exception {
        assertTrue(TextEditorDialogFragment.Companion.textContainsTamil("அம்மா"));
        // One Tamil character is enough, even after a Latin word.
        assertTrue(TextEditorDialogFragment.Companion.textContainsTamil("nalla அம்மா"));
        assertFalse(TextEditorDialogFragment.Companion.textContainsTamil("amma"));
        editText.setText("அம்மா ");
        settle();
        // Only spaces leave no word to send.
        editText.setText("   ");
        settle();
        assertNull(suggestions.getAdapter());
    }

    @Test
    public void aReplyOfAnotherShapeShowsNoSuggestions() throws Exception {
        // A latch count of 0 lets the reply go at once.
        HttpServer other = replying("{\"error\":\"quota\"}", new CountDownLatch(0));
        try {
            editText.setText("amma ");
            settle();
            assertNull(suggestions.getAdapter());
            // An unexpected reply leaves the typed text as it was.
            assertEquals("amma ", editText.getText().toString());
        } finally {
            other.stop(0);
        }
    }
}
