/*
 * Checks how payment sheet rows show wallet logos: a logo fetched over HTTP from a loopback
 * server, a fallback to a bundled drawable or to the wallet name when the fetch fails, the
 * clearing of a recycled row's logo, and the scaling, oval and background rules of
 * RoundRectImageView. Each test builds payment data with wallet(), passes it to
 * AlipayPlusClient.showPaymentSheet through show(), then reads row views by adapter position.
 * Position 0 holds the top tip and wallets start at 1. Tests that wait for a download poll with
 * TestSupport.idleUntil, because the image arrives from another thread.
 */
package com.iap.alipayplusclient;

import static com.iap.alipayplusclient.TestSupport.json;
import static com.iap.alipayplusclient.TestSupport.paymentData;
import static com.iap.alipayplusclient.TestSupport.row;
import static com.iap.alipayplusclient.TestSupport.startSheet;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iap.basic.alipay.view.RoundRectImageView;
import com.iap.cashier.callback.IAPPaymentSheetEventCallback;
import com.iap.cashier.core.PaymentSheetActivity;
import com.iap.cashier.data.model.IAPPaymentSheetEvent;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.PaymentCodeInfo;
import app.paymentsheet.PaymentSheetAdapter.PaymentOptionItem;
import sdk.core.base.common.drawable.RoundRectDrawable;

@RunWith(RobolectricTestRunner.class)
public class LogoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Ignores every sheet event, since these tests look only at views.
     */
    private final IAPPaymentSheetEventCallback<IAPPaymentSheetEvent> callback = event -> { };
    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private HttpServer images;
    private String address;

    @Before
    public void setUp() throws Exception {
        // The flag is static and outlives a test, so it is reset here; a sheet left showing by an
        // earlier test would otherwise block this one.
        PaymentSheetActivity.isShowing = false;
        TestSupport.configure("PROD", "demo-acquirer", "demo-merchant", null);
        // Serves a 96x48 image as /logo.png, nothing else.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/ic_close.png"));
        // Port 0 lets the system pick a free port, and the real port is read back into address
        // after start.
        images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        images.createContext("/", exchange -> {
            // Only the exact path /logo.png is found, so any other URL, such as /missing.png,
            // takes the failed-download path.
            boolean found = exchange.getRequestURI().getPath().equals("/logo.png");
            // A length of -1 tells the JDK server that the 404 response has no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(png);
                }
            }
        });
        images.start();
        address = "http://127.0.0.1:" + images.getAddress().getPort();
    }

    @After
    public void tearDown() {
        images.stop(0);
    }

    /**
     * Unlike TestSupport.wallet, this puts a logoUrl into walletLogo next to logoName and adds a
     * fixed normalUrl redirection.
     */
    private static String wallet(String name, String logoUrl) {
        return json("{'walletName':'" + name + "','enabled':true,'walletLogo':{'logoName':'" + name + "','logoUrl':'"
                + logoUrl + "'},'redirectionInfo':{'normalUrl':'https://wallet.example'}}");
    }

    private PaymentSheetActivity show(String... wallets) {
        AlipayPlusClient.showPaymentSheet(app, paymentData(wallets), callback);
        return startSheet().get();
    }

    @Test
    public void aRowShowsItsRemoteLogoRounded() throws Exception {
        PaymentSheetActivity sheet = show(wallet("Remote", address + "/logo.png"));
        RoundRectImageView logo = row(sheet, 1).findViewById(R.id.iv_logo);

        // Polls because the logo is fetched off the main thread and only lands in the view once
        // the main looper runs its result.
        TestSupport.idleUntil(() -> logo.getDrawable() instanceof RoundRectDrawable);

        RoundRectDrawable drawable = (RoundRectDrawable) logo.getDrawable();
        // 96 is the width of the served image, which shows the downloaded bitmap was used rather
        // than a bundled one.
        assertEquals(96, drawable.bitmapWidth);
        // Radius and border are density-scaled, 8 and 1 times density: for example 24 and 3 pixels
        // at density 3, with half a pixel of tolerance.
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(8 * density, drawable.cornerRadius, 0.5f);
        assertEquals(1 * density, drawable.outerBorderWidth, 0.5f);
        assertEquals(ScaleType.CENTER_CROP, drawable.scaleType);
    }

    @Test
    public void aFailedLogoFallsBackToTheLocalLogoOrTheName() throws Exception {
        // Both URLs get a 404. GCash has a bundled logo to fall back on and Unknown does not.
        PaymentSheetActivity sheet = show(wallet("GCash", address + "/missing.png"), wallet("Unknown", address + "/x.png"));
        TextView unknownName = row(sheet, 2).findViewById(R.id.tv_logo);

        // The name text appears only after the second wallet's download has failed.
        TestSupport.idleUntil(() -> unknownName.getVisibility() == View.VISIBLE);

        assertEquals("Unknown", unknownName.getText().toString());
        assertEquals(View.GONE, row(sheet, 2).findViewById(R.id.iv_logo).getVisibility());
        RoundRectImageView gcash = row(sheet, 1).findViewById(R.id.iv_logo);
        // The failed GCash download falls back to R.drawable.gcash, which is still wrapped as a
        // RoundRectDrawable.
        assertEquals(R.drawable.gcash, gcash.resourceId);
        assertEquals(View.VISIBLE, gcash.getVisibility());
        assertTrue(gcash.getDrawable() instanceof RoundRectDrawable);
    }

    @Test
    public void aRecycledRowDropsTheLogoOfItsPreviousWallet() {
        // Named has an empty logoUrl. Recycling is simulated by rebinding view holders directly
        // instead of scrolling.
        PaymentSheetActivity sheet = show(wallet("GCash", address + "/logo.png"), wallet("Named", ""));
        RecyclerView.ViewHolder gcashRow = sheet.recyclerView.findViewHolderForAdapterPosition(1);
        RecyclerView.ViewHolder namedRow = sheet.recyclerView.findViewHolderForAdapterPosition(2);
        PaymentCodeInfo.Wallet named = ((PaymentOptionItem) sheet.adapter.items.get(2)).walletInfo;

        // With no walletLogo at all, the name text stays empty rather than showing the wallet
        // name.
        named.setWalletLogo(null);
        sheet.adapter.onBindViewHolder(namedRow, 2);
        assertEquals("", ((TextView) namedRow.itemView.findViewById(R.id.tv_logo)).getText().toString());

        named.setWalletLogo(new PaymentCodeInfo.WalletLogo());
        // Binds the holder that showed GCash to a wallet with an empty logo. No drawable from
        // GCash may remain.
        sheet.adapter.onBindViewHolder(gcashRow, 2);
        assertNull(((RoundRectImageView) gcashRow.itemView.findViewById(R.id.iv_logo)).getDrawable());
    }

    @Test
    public void roundRectImageViewRules() {
        // Inflating with a null parent is enough to read the attributes the layout sets on the
        // view.
        View item = LayoutInflater.from(app).inflate(R.layout.item_payment_sheet, null);
        RoundRectImageView fromLayout = item.findViewById(R.id.iv_logo);
        // The item layout sets CENTER_CROP, while a view built without attributes keeps
        // FIT_CENTER.
        assertSame(ScaleType.CENTER_CROP, fromLayout.getScaleType());
        assertSame(ScaleType.FIT_CENTER, new RoundRectImageView(app, null).getScaleType());

        fromLayout.setImageBitmap(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888));
        // In oval mode the 200x120 bitmap is drawn as a 120x120 square, both sides taking the
        // shorter one.
        fromLayout.setOval(true);
        RoundRectDrawable drawable = (RoundRectDrawable) fromLayout.getDrawable();
        assertEquals(120f, drawable.realDrawWidth, 0f);
        assertEquals(120f, drawable.realDrawHeight, 0f);

        // With riv_mutate_background set, the background from android:background is wrapped as a
        // RoundRectDrawable too.
        RoundRectImageView mutated = new RoundRectImageView(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.riv_mutate_background, "true")
                .addAttribute(android.R.attr.background, "@drawable/checked").build());
        assertTrue(mutated.getBackground() instanceof RoundRectDrawable);
    }
}
