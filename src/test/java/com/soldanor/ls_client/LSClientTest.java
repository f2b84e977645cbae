package com.soldanor.ls_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import com.alvobex.stubs.PriceTable;
import com.alvobex.stubs.PushServerStub;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * An LSClient session on the push stand-in: a subscribed item first gets its snapshot, then the
 * price table's moves as updates, and nothing once unsubscribed.
 */
public class LSClientTest {
    private static final String ITEM = "US.NASDAQ.AAPL";

    private final PriceTable prices = new PriceTable();
    private final PushServerStub server = new PushServerStub(prices, 300);
    private final LSClient client = new LSClient();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    @Before
    public void setUp() throws Exception {
        server.start(0);
    }

    @After
    public void tearDown() {
        client.closeConnection();
        server.stop();
    }

    @Test
    public void subscriptionReceivesSnapshotThenUpdatesUntilUnsubscribed() throws Exception {
        ConnectionInfo info = new ConnectionInfo();
        info.pushServerUrl = server.getUrl();
        info.adapter = "MarketAdapter";
        info.user = "user1";
        info.password = "token1";
        client.openConnection(info, new Connection());
        assertEquals("established", events.poll(5, TimeUnit.SECONDS));
        assertEquals("started", events.poll(5, TimeUnit.SECONDS));

        ExtendedTableInfo table = new ExtendedTableInfo(new String[] { ITEM }, "MERGE",
                new String[] { "Price", "PrevClosePx", "Symbol" }, true);
        table.setDataAdapter("NASDAQ");
        SubscribedTableKey key = client.subscribeTable(table, new Table(), false);

        double start = prices.quote(ITEM).open, close = prices.quote(ITEM).prevClose;
        assertEquals("update 1 " + ITEM + " " + start + " " + close + " AAPL", events.poll(5, TimeUnit.SECONDS));
        assertEquals("snapshot end 1 " + ITEM, events.poll(5, TimeUnit.SECONDS));
        // the first move is 0.5 % up; the fields that did not move keep their values
        double moved = Math.round(start * 1.005 * 100) / 100.0;
        assertNotEquals(start, moved, 0.001);
        assertEquals("update 1 " + ITEM + " " + moved + " " + close + " AAPL", events.poll(5, TimeUnit.SECONDS));

        client.unsubscribeTable(key);
        events.clear();
        assertNull(events.poll(1500, TimeUnit.MILLISECONDS));

        client.closeConnection();
        assertEquals("closed", events.poll(5, TimeUnit.SECONDS));
    }

    private final class Table implements HandyTableListener {
        @Override
        public void onUpdate(int itemPos, String itemName, UpdateInfo update) {
            events.add("update " + itemPos + " " + itemName + " " + update.getNewValue("Price") + " "
                    + update.getNewValue("PrevClosePx") + " " + update.getNewValue("Symbol"));
        }

        @Override
        public void onSnapshotEnd(int itemPos, String itemName) {
            events.add("snapshot end " + itemPos + " " + itemName);
        }

        @Override
        public void onRawUpdatesLost(int itemPos, String itemName, int lostUpdates) {
            events.add("lost " + lostUpdates);
        }

        @Override
        public void onUnsubscr(int itemPos, String itemName) {
        }

        @Override
        public void onUnsubscrAll() {
        }
    }

    private final class Connection implements ConnectionListener {
        @Override
        public void onConnectionEstablished() {
            events.add("established");
        }

        @Override
        public void onSessionStarted(boolean isPolling) {
            events.add("started");
        }

        @Override
        public void onNewBytes(long bytes) {
        }

        @Override
        public void onDataError(PushServerException e) {
            events.add("data error " + e.getMessage());
        }

        @Override
        public void onActivityWarning(boolean warningOn) {
        }

        @Override
        public void onClose() {
            events.add("closed");
        }

        @Override
        public void onEnd(int cause) {
            events.add("end " + cause);
        }

        @Override
        public void onFailure(PushServerException e) {
            events.add("failure " + e.getMessage());
        }

        @Override
        public void onFailure(PushConnException e) {
            events.add("failure " + e.getMessage());
        }
    }
}
