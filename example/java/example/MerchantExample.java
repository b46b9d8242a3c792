/*
 * A merchant app's part, run under Robolectric (the Android host here); not a test. It starts the
 * stand-in payment-method server of stubs/, configures the client, inquires a payment option, shows
 * the payment sheet and prints what the sheet shows. Run from the project root:
 *   mvn -q test-compile exec:java [-Dcurrency=USD] [-DenvType=SANDBOX] [-DmerchantId=demo-merchant]
 *       [-DpaymentData=example/payment-data.json]
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iap.alipayplusclient.AlipayPlusClient;
import com.iap.basic.alipay.config.IAPConfiguration;
import com.iap.cashier.callback.IAPInquirePaymentCallback;
import com.iap.cashier.callback.IAPPaymentSheetEventCallback;
import com.iap.cashier.core.AlipayCashierClient;
import com.iap.cashier.core.PaymentSheetActivity;
import com.iap.cashier.data.model.IAPInquirePaymentOptionParams;
import com.iap.cashier.data.model.IAPPaymentOption;
import com.iap.cashier.data.model.IAPPaymentSheetEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.paymentsheet.PaymentSheetAdapter;
import stubs.PaymentMethodServer;

/**
 * Robolectric supplies the Android application, main looper and activity controller inside the
 * JVM, so `run` needs no device; `main` reaches it through `JUnitCore`.
 */
@RunWith(RobolectricTestRunner.class)
public class MerchantExample {

    public static void main(String[] args) {
        // `JUnitCore` runs the single `@Test` method and prints each failure's stack trace; the
        // exit code is 1 when anything failed, else 0.
        List<Failure> failures = JUnitCore.runClasses(MerchantExample.class).getFailures();
        for (Failure failure : failures) {
            System.out.println(failure.getTrace());
        }
        // Robolectric leaves a non-daemon main thread behind.
        System.exit(failures.isEmpty() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The server's interceptor is appended to the cashier client's `HttpClient` interceptor
        // list before the inquiry and sheet calls below are made.
        PaymentMethodServer server = new PaymentMethodServer(new File("stubs/data"));
        AlipayCashierClient.getInstance().httpClient.interceptors.add(server.interceptor());

        IAPConfiguration configuration = new IAPConfiguration();
        // Both `envType` and `merchantId` come from system properties, defaulting to "PROD" and
        // "demo-merchant"; "SANDBOX" switches to the sandbox request described on
        // `IAPConfiguration`.
        configuration.envType = System.getProperty("envType", "PROD");
        configuration.acquirerId = "demo-acquirer";
        configuration.merchantId = System.getProperty("merchantId", "demo-merchant");
        AlipayPlusClient.setConfiguration(configuration);
        // The lambda prints each behaviour log as its type followed by the behaviour map.
        AlipayPlusClient.logService = (type, behavior) -> System.out.println("log: " + type + " " + behavior);

        Application app = RuntimeEnvironment.getApplication();
        IAPInquirePaymentOptionParams params = new IAPInquirePaymentOptionParams();
        params.paymentCurrency = System.getProperty("currency", "USD");
        // The list only signals that one of the two callbacks has run; the loop below waits on it
        // and prints its first entry.
        List<String> answers = new ArrayList<>();
        AlipayPlusClient.inquirePaymentOption(app, params, new IAPInquirePaymentCallback<IAPPaymentOption>() {
            @Override
            public void onSuccess(IAPPaymentOption option) {
                // A null logo prints no logoName, so an option without a logo still reports.
                answers.add("option: " + option + (option.logo == null ? "" : " logoName=" + option.logo.logoName));
            }

            @Override
            public void onFailure(String code, String message) {
                answers.add("failure: " + code + " " + message);
            }
        });
        // Idling the main looper runs work posted to it, then a 10 ms pause gives background
        // threads time; this spins forever if neither callback ever fires.
        while (answers.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        System.out.println(answers.get(0));

        // Payment data is read as one UTF-8 string from the path in the paymentData property.
        String paymentData = new String(Files.readAllBytes(
                Paths.get(System.getProperty("paymentData", "example/payment-data.json"))), StandardCharsets.UTF_8);
        IAPPaymentSheetEventCallback<IAPPaymentSheetEvent> events =
                event -> System.out.println("event: " + event.name + " (" + event.message + ")");
        AlipayPlusClient.showPaymentSheet(app, paymentData, events);
        // `getNextStartedActivity` returns the Intent that `showPaymentSheet` started, and
        // `setup()` drives that activity through create, start and resume.
        PaymentSheetActivity sheet = Robolectric.buildActivity(PaymentSheetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Idling once more lets work posted during setup change the views before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        // A sheet that finished itself during setup has nothing to show, so only "closed" is
        // printed.
        if (sheet.isFinishing()) {
            System.out.println("sheet: closed");
        } else {
            System.out.println("sheet: " + sheet.amountText.getText());
            RecyclerView list = sheet.recyclerView;
            // Only rows currently attached as children of the RecyclerView are visited, not every
            // adapter item.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                RecyclerView.ViewHolder holder = list.getChildViewHolder(row);
                String state = "";
                if (holder instanceof PaymentSheetAdapter.PaymentOptionHolder) {
                    PaymentSheetAdapter.PaymentOptionHolder option = (PaymentSheetAdapter.PaymentOptionHolder) holder;
                    // Alpha below 1 wins over selection: a row at alpha 0.5 whose item is selected
                    // prints [disabled]. Other holder types print no state.
                    state = row.getAlpha() < 1f ? " [disabled]" : option.item.selected ? " [selected]" : " [enabled]";
                }
                System.out.println("  row " + i + ": " + texts(row) + state);
            }
        }
        server.stop();
    }

    /** The texts a row shows, joined. */
    private static String texts(View view) {
        // A view that is INVISIBLE or GONE yields "", so its whole subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            // A TextView, including its subclasses, returns its own text without looking further.
            return ((TextView) view).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = texts(((ViewGroup) view).getChildAt(i));
                if (!text.isEmpty()) {
                    // Non-empty child texts are joined in child order: "Demo Wallet", a hidden
                    // child and "Up to 10% off" give "Demo Wallet | Up to 10% off". A view that is
                    // neither a TextView nor a ViewGroup gives "".
                    texts.append(texts.length() == 0 ? "" : " | ").append(text);
                }
            }
        }
        return texts.toString();
    }
}
