/*
 * Robolectric tests that drive the feedback chat screen against a local FeedbackServer loaded from
 * an auto-reply JSON file. Before each test, setUp resets the app's singletons through
 * Screens.app, stores the server's URL in the "feedback" prefs and initialises FeedbackManager;
 * tearDown stops the server. Each test acts on the screen, then reads back what the server stored
 * under the user id, polling with Screens.await, which idles the main looper between checks.
 */
package com.prilaren.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.prilaren.feedback.message.Message;
import com.prilaren.feedback.message.TalkManager;
import com.prilaren.nineties.Screens;
import com.prilaren.nineties.activity.MainActivity;
import com.prilaren.nineties.cache.PrefsManager;
import com.prilaren.res.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import server.FeedbackServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest {
    private Application app;
    private FeedbackServer server;

    @Before
    public void setUp() throws Exception {
        app = Screens.app();
        server = new FeedbackServer(new File("stubs/feedback/auto_reply.json"), 0);
        // commit writes synchronously, so the URL is stored before FeedbackManager and the
        // activities read the prefs.
        app.getSharedPreferences("feedback", Context.MODE_PRIVATE).edit().putString("server_url", server.url()).commit();
        FeedbackManager.getInstance().init("mage");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * buildUrl is called only so that the user id has been written to the prefs before it is read;
     * its URL is dropped, and null comes back if no id was stored.
     */
    private String user() {
        FeedbackManager.getInstance().buildUrl("x");
        return app.getSharedPreferences("feedback", Context.MODE_PRIVATE).getString("user_id", null);
    }

    /**
     * Robolectric runs no layout pass on its own, so the list is measured and laid out at 1000 x
     * 4000 px; only rows that fit get view holders, and findViewHolderForAdapterPosition gives
     * null for the rest.
     */
    private static RecyclerView list(FeedbackActivity chat) {
        RecyclerView list = chat.findViewById(R.id.rv_messages);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list;
    }

    @Test
    public void theUserPicksAQuestionWritesAndClosesTheChat() throws Exception {
        FeedbackActivity chat = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // the first auto reply, then the questions
        Screens.await(() -> chat.findViewById(R.id.rv_messages) != null && ((RecyclerView) chat.findViewById(R.id.rv_messages)).getAdapter().getItemCount() >= 2);

        RecyclerView messages = list(chat);
        RecyclerView options = null;
        // Stops at the first row whose item view holds the options list; if no row has one,
        // options stays null.
        for (int i = 0; options == null && i < messages.getAdapter().getItemCount(); i++) {
            options = messages.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.rv_options);
        }
        // The nested options list needs its own layout pass before its rows have view holders.
        options.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        options.layout(0, 0, 1000, 1000);
        ((CheckBox) options.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_select)).setChecked(true);

        ((EditText) chat.findViewById(R.id.et_input)).setText("PRO did not unlock");
        chat.findViewById(R.id.btn_send).performClick();
        Screens.await(() -> !server.messages(user()).isEmpty());
        List<ObjectNode> stored = server.messages(user());
        // The last stored message is taken, because auto replies may already sit earlier in the
        // list.
        ObjectNode sent = stored.get(stored.size() - 1);
        assertEquals("PRO did not unlock", sent.get("content").asText());
        assertEquals(2, sent.get("qid").asLong());
        assertTrue(sent.get("fromMe").asBoolean());

        chat.findViewById(R.id.tv_solved).performClick();
        Screens.await(() -> app.getString(com.ryzenrise.mage.R.string.feedback_solved).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReplyLightsTheRedDotAndShowsInTheHistory() throws Exception {
        // The reply is stored before the home screen is built, so it is waiting when the listener
        // first asks.
        server.reply(user(), "Please update to the newest version.");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The feedback listener is registered by reflection, so the server's reply can raise the
        // unread count and show the red dot.
        ReflectionHelpers.callInstanceMethod(PrefsManager.getInstance(), "registerFeedbackListener");
        Screens.await(() -> home.findViewById(com.ryzenrise.mage.R.id.feedback_point).getVisibility() == View.VISIBLE);
        assertEquals(1, PrefsManager.getInstance().getNewFeedbackMessageCount());

        FeedbackActivity chat = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The list is laid out again on each poll, because the reply's row may arrive after the
        // first check; rows without a text view are skipped.
        Screens.await(() -> {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) chat.findViewById(R.id.rv_messages)).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                View item = list(chat).findViewHolderForAdapterPosition(i).itemView;
                View text = item.findViewById(R.id.chat_item_content_text);
                if (text != null && ((android.widget.TextView) text).getText().toString().contains("newest version")) {
                    return true;
                }
            }
            return false;
        });
        // Opening the chat marks the first stored message as replied and clears the unread count
        // checked below.
        assertTrue(TalkManager.getInstance().hasReplied(server.messages(user()).get(0).get("msgId").asLong()));
        assertEquals(0, PrefsManager.getInstance().getNewFeedbackMessageCount());
    }

    /**
     * Reads the screen's "messages" field by reflection and counts exact content matches, so a
     * message listed twice gives 2.
     */
    private static long count(FeedbackActivity chat, String content) {
        long count = 0;
        for (Message message : ReflectionHelpers.<List<Message>>getField(chat, "messages")) {
            count += content.equals(message.content) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void aSecondVisitListsEachMessageOnceInOrderAndTheAutoReplyAloneLeavesNothingUnread() throws Exception {
        // The controller is kept so the first visit can be ended completely before the second one
        // starts.
        ActivityController<FeedbackActivity> first = Robolectric.buildActivity(FeedbackActivity.class).setup();
        Screens.await(() -> ((RecyclerView) first.get().findViewById(R.id.rv_messages)).getAdapter().getItemCount() >= 2);
        ((EditText) first.get().findViewById(R.id.et_input)).setText("is anyone there?");
        first.get().findViewById(R.id.btn_send).performClick();
        Screens.await(() -> count(first.get(), "is anyone there?") == 1);
        // The support reply is stored only after the first screen is gone, so the second visit
        // must load it from the history.
        first.pause().stop().destroy();
        server.reply(user(), "We are here.");

        FeedbackActivity second = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        Screens.await(() -> count(second, "We are here.") == 1);
        assertEquals(1, count(second, "is anyone there?"));
        List<Message> shown = ReflectionHelpers.getField(second, "messages");
        // indexOf finds the first match of each text, so the reply's index must exceed the
        // question's.
        assertTrue("the reply follows the question", shown.indexOf(shown.stream().filter(m -> "We are here.".equals(m.content)).findFirst().get())
                > shown.indexOf(shown.stream().filter(m -> "is anyone there?".equals(m.content)).findFirst().get()));

        // the app's own second auto reply is kept on the server as the support side's, but support wrote nothing new
        Screens.await(() -> server.messages(user()).stream().anyMatch(m -> m.get("content").asText().startsWith("Thanks, we have")));
        // A one-slot array holds the callback's result, because the lambda can only assign into an
        // effectively final holder; null means no answer yet.
        Integer[] unread = new Integer[1];
        FeedbackManager.getInstance().requestUnreadCount(count -> unread[0] = count);
        Screens.await(() -> unread[0] != null);
        // The server holds the auto reply, yet the unread count must be 0.
        assertEquals(0, (int) unread[0]);
    }

    @Test
    public void aSendWithTheServerDownIsReported() throws Exception {
        FeedbackActivity chat = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The server stops only after the screen has loaded, so only the send fails and shows the
        // feedback_unavailable toast.
        server.stop();
        ((EditText) chat.findViewById(R.id.et_input)).setText("hello?");
        chat.findViewById(R.id.btn_send).performClick();
        Screens.await(() -> app.getString(com.ryzenrise.mage.R.string.feedback_unavailable).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theChatStateSurvivesAVisitAndRestartsItsReplies() throws Exception {
        TalkManager talk = TalkManager.getInstance();
        talk.restore();
        talk.markReplied(7);
        assertTrue(talk.hasReplied(7));
        assertFalse(talk.hasReplied(8));
        talk.release();

        // Clearing questionState drops the in-memory state, so the next check shows that 7 is not
        // still cached; restore must then read it back from the database.
        ReflectionHelpers.setField(talk, "questionState", null);
        assertFalse(talk.hasReplied(7));
        talk.restore();
        assertTrue("kept through the database", talk.hasReplied(7));
        assertFalse(talk.isSolved());
    }
}
