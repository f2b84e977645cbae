package com.alvobex.stubs;

import com.alvobex.alvobex.R;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.channels.FileLock;
import java.net.URI;

/**
 * Starts and stops the stand-in servers of stubs/test together, each on a free loopback port,
 * with the app's settings pointed at them, after putting the Keystore's stand-in in place. Some
 * ports are fixed by the app's resource strings, so test runs on one machine take the stand-ins in
 * turn, through a lock file in the temp folder.
 */
public class StandIns {
    public RestServerStub rest;
    public ChatServerStub chat;
    public PriceTable prices;
    /** quotes (push-china, push-global and stream.example on 127.0.0.2:443, light_streamer_server_url_* on 127.0.0.1:18083) */
    public PushServerStub push;
    public MarketServerStub market;
    /** the broker API (api.broker.example on 127.0.0.3:443) */
    public BrokerServerStub broker;

    private FileLock lock;

    public static StandIns start() throws Exception {
        StandIns standIns = new StandIns();
        standIns.lock = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "alvobex-standins.lock"), "rw")
                .getChannel().lock();
        try {
            KeyStoreStandIn.install();
            standIns.rest = RestServerStub.start();
            standIns.chat = ChatServerStub.start(standIns.rest);
            standIns.prices = standIns.rest.prices;
            standIns.push = new PushServerStub(standIns.prices, 1000);
            standIns.push.start(new InetSocketAddress("127.0.0.2", 443), StandInTls.serverContext());
            standIns.push.start(new InetSocketAddress("127.0.0.1", URI.create(RuntimeEnvironment.getApplication()
                    .getString(R.string.light_streamer_server_url_global)).getPort()), null);
            standIns.market = new MarketServerStub(standIns.rest, standIns.prices);
            standIns.broker = BrokerServerStub.start(standIns.rest, standIns.prices, standIns.push);
        } catch (Exception e) {
            standIns.stop();
            throw e;
        }
        return standIns;
    }

    public void stop() {
        if (rest != null) {
            rest.stop();
        }
        if (chat != null) {
            chat.stop();
        }
        if (push != null) {
            push.stop();
        }
        if (market != null) {
            market.stop();
        }
        if (broker != null) {
            broker.stop();
        }
        try {
            lock.channel().close();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
