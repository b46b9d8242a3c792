package com.iap.alipayplusclient;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.iap.basic.alipay.config.IAPConfiguration;
import com.iap.cashier.core.AlipayCashierClient;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.PaymentMethodServer;

/** Shared steps of the tests: the stand-in server, the configuration, waiting for workers. */
final class TestSupport {

    static PaymentMethodServer startServer(File dataDir) throws IOException {
        PaymentMethodServer server = new PaymentMethodServer(dataDir);
        AlipayCashierClient.getInstance().httpClient.interceptors.clear();
        AlipayCashierClient.getInstance().httpClient.interceptors.add(server.interceptor());
        return server;
    }

    static void configure(String envType, String acquirerId, String merchantId, String language) {
        IAPConfiguration configuration = new IAPConfiguration();
        configuration.envType = envType;
        configuration.acquirerId = acquirerId;
        configuration.merchantId = merchantId;
        configuration.language = language;
        AlipayPlusClient.setConfiguration(configuration);
    }

    /** Runs the main looper until done holds, while background threads do their part. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private TestSupport() {
    }
}
