package com.elvono.internet;

import static com.elvono.internet.DiagnosisTest.await;
import static com.elvono.internet.DiagnosisTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elvono.internet.activity.TestPingActivity;
import com.elvono.internet.activity.TestPingTwoActivity;
import com.elvono.internet.utls.PingUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ping test and ping list 2. */
@RunWith(RobolectricTestRunner.class)
public class PingTest {

    static View row(ListView list, int position) {
        // Passing null as the recycled view makes the adapter inflate a new row on every call.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void pingTestShowsEachLineThenLossAndDelayInTheList() throws Exception {
        TestPingActivity tpa = Robolectric.buildActivity(TestPingActivity.class).setup().get();
        final ListView list = (ListView) tpa.findViewById(R.id.list_pingtest);
        // The test waits until the list holds exactly one row, and only then reads the result
        // text.
        await(15, () -> list.getAdapter().getCount() == 1);
        String shown = text(tpa, R.id.test_result);
        // 100(128) follows the ping format: 100 data bytes, plus 8 bytes of ICMP header and 20
        // bytes of IP header, gives 128.
        assertTrue(shown, shown.startsWith("PING 127.0.0.1 (127.0.0.1) 100(128) bytes of data."));
        // The result text must hold the raw ping summary and also the loss and delay lines taken
        // from it.
        assertTrue(shown, shown.contains("0% packet loss, time ") && shown.contains("丢包0%"));
        assertTrue(shown, shown.matches("(?s).*延迟\\d+ms.*"));
        View row = row(list, 0);
        assertEquals("127.0.0.1", text(row, R.id.ping_url));
        assertEquals("0%", text(row, R.id.ping_packetloss));
        assertTrue(text(row, R.id.ping_delay).matches("\\d+ms"));
    }

    @Test
    public void aHostThatNeverAnswersHasNoDelay() {
        // a link-local address on the loopback interface: nobody holds it, no packet leaves
        assertEquals("", PingUtils.pingdelay("fe80::1%lo", 1, 56));
    }

    @Test
    public void pingListTwoShowsAPassedResultFirst() {
        Intent result = new Intent(RuntimeEnvironment.getApplication(), TestPingTwoActivity.class)
                .putExtra("resultlost", "丢包0%").putExtra("resultdelay", "延迟1ms");
        TestPingTwoActivity tp2a = Robolectric.buildActivity(TestPingTwoActivity.class, result).setup().get();
        ListView list = (ListView) tp2a.findViewById(R.id.list_pingtest);
        // The passed result from the extras is row 0, and row 1 already shows its own delay of
        // 10ms.
        assertEquals(11, list.getAdapter().getCount());
        assertEquals("延迟1ms", text(row(list, 0), R.id.ping_delay));
        assertEquals("丢包0%", text(row(list, 0), R.id.ping_result));
        assertEquals("10ms", text(row(list, 1), R.id.ping_delay));
    }
}
