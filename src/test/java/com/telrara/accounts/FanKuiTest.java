package com.telrara.accounts;

import static com.telrara.accounts.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.telrara.R;
import com.telrara.TelraRaApplication;
import com.telrara.data.dao.FeedbackBean;
import com.telrara.standin.ServerStandIn;
import com.telrara.usercenter.FragmentFanKui;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        assertEquals(1, list.getAdapter().getCount());
        type(root, R.id.et_sendmessage, MESSAGE);
        root.findViewById(R.id.btn_send).performClick();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals(MESSAGE, row(list, 1));
        assertEquals("", ((TextView) root.findViewById(R.id.et_sendmessage)).getText().toString());

        List<FeedbackBean> stored = TelraRaApplication.getDaoSession().getFeedbackBeanDao().loadAll();
        assertEquals(1, stored.size());
        assertEquals(MESSAGE, stored.get(0).getContent());
        String uid = server.byEmail(Accounts.EMAIL).uid;
        assertEquals(uid, stored.get(0).getUuid());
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
}
