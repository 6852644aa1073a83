/*
 * Tests the feedback screen, which is built here as an activity, after a sign-in. A sent message
 * must be added to the list, stored locally under the account's uid and posted to the server. An
 * empty message must be dropped. A send the server never answers must show a toast. Stored rows of
 * another uid must not be listed. open builds a fresh screen and returns its list, and row renders
 * one adapter position into a new view to read its text.
 */
package com.telrara.accounts;

import static com.telrara.accounts.Accounts.type;
import static com.telrara.accounts.Accounts.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.telrara.Looping;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.FeedbackBean;
import com.telrara.standin.ServerStandIn;
import com.telrara.usercenter.FragmentFanKui;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FanKuiTest {
    private static final String MESSAGE = "希望能看到一周的紫外线变化";
    private ServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = Accounts.server();
        Accounts.signIn(server);
    }

    private static ListView open() {
        return Robolectric.buildActivity(FragmentFanKui.class).setup().get().findViewById(R.id.listview);
    }

    private static String row(ListView list, int position) {
        View item = list.getAdapter().getView(position, null, list);
        return ((TextView) item.findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    @Test
    public void sentMessageIsStoredShownAndPosted() throws Exception {
        ListView list = open();
        View root = list.getRootView();
        // A new screen lists one row. One send adds two, so the count goes from 1 to 3 and the
        // message sits at position 1.
        assertEquals(1, list.getAdapter().getCount());
        type(root, R.id.et_sendmessage, MESSAGE);
        root.findViewById(R.id.btn_send).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(MESSAGE, row(list, 1));
        // The input field is cleared after the send.
        assertEquals("", ((TextView) root.findViewById(R.id.et_sendmessage)).getText().toString());

        List<FeedbackBean> stored = TelraRaApplication.getDaoSession().getFeedbackBeanDao().loadAll();
        assertEquals(1, stored.size());
        assertEquals(MESSAGE, stored.get(0).getContent());
        String uid = server.byEmail(Accounts.EMAIL).uid;
        assertEquals(uid, stored.get(0).getUuid());
        // The request is awaited, up to 5000 ms, before server.feedback is read, because the post
        // is not finished when the click returns.
        assertTrue(server.await("User/CreateFeedBack", 1, 5000));
        assertEquals(MESSAGE, server.feedback.get(0).content);
        assertEquals(uid, server.feedback.get(0).uid);
        assertTrue(server.secure("User/CreateFeedBack"));

        // the history is there when the screen opens again
        ListView again = open();
        assertEquals(3, again.getAdapter().getCount());
        assertEquals(MESSAGE, row(again, 1));
    }

    @Test
    public void emptyMessageIsNotSent() {
        ListView list = open();
        list.getRootView().findViewById(R.id.btn_send).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, TelraRaApplication.getDaoSession().getFeedbackBeanDao().loadAll().size());
        assertEquals(0, server.count("User/CreateFeedBack"));
    }

    /**
     * Inserts a feedback row straight through the DAO, without the screen or the server.
     */
    private static void store(String uuid, String content) {
        FeedbackBean stored = new FeedbackBean();
        stored.setUuid(uuid);
        stored.setContent(content);
        stored.setTime(new Date());
        TelraRaApplication.getDaoSession().getFeedbackBeanDao().insert(stored);
    }

    @Test
    public void scrolledRowsKeepTheirSide() {
        // Five stored messages under the signed-in uid give the list rows to scroll through.
        for (int i = 0; i < 5; i++)
            store(TelraRaApplication.userInfo.getUuid(), MESSAGE + i);
        ListView list = open();
        Looping.idle(100);
        for (int i = 0; i < 2; i++) { // a row at a time: the row that leaves is the one the next row reuses
            // Scrolling one pixel past the top child's bottom edge moves exactly that row off
            // screen, and its view is reused for the next row.
            list.scrollListBy(list.getChildAt(0).getBottom() + 1);
            Looping.idle(100);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.tv_chatcontent);
            boolean mine = ((TextView) row).getText().toString().startsWith(MESSAGE);
            // A row's text view must be aligned right exactly when its text is one of the stored
            // messages. A reused view that kept the alignment of the row it showed before fails
            // here.
            int right = ((RelativeLayout.LayoutParams) row.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT];
            assertEquals("row " + (list.getFirstVisiblePosition() + i), mine, right != 0);
        }
    }

    @Test
    public void aSendTheServerDoesNotAnswerIsToldOf() throws Exception {
        ListView list = open();
        View root = list.getRootView();
        type(root, R.id.et_sendmessage, MESSAGE);
        synchronized (server) { // the stand-in answers nothing until the app's 6 s timeout is over
            root.findViewById(R.id.btn_send).performClick();
            // until runs the main looper inside the lock, so the timeout toast is posted while the
            // server is still held back.
            until(() -> "发送失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    @Test
    public void anotherAccountsFeedbackIsNotShown() {
        // A row under another uid leaves the count at the single row a new screen starts with.
        store("another account", "别人的意见");
        assertEquals(1, open().getAdapter().getCount());
    }
}
