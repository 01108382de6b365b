package net.synero.waterstandardization;

import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.example.uartdemo.SerialPort;

import net.synero.waterstandardization.main.MainActivity;
import net.synero.waterstandardization.web_sx.WebActivity_SX;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Measurement pages (menu code web$sx_): WebActivity_SX with the serial measuring device on port 14. */
public class MeasureTest extends AppTest {

    private OutputStream fromApp;
    private final StringBuffer deviceLog = new StringBuffer();

    @After
    public void detachDevice() throws IOException {
        SerialPort.setDevice(14, null, null);
        if (fromApp != null) {
            fromApp.close(); // unplugged: the device thread ends, then the app's reader thread
        }
    }

    @Test
    public void temperatureReadingsAndCancelHandValueToPage() throws Exception {
        attachThermometer();
        WebActivity_SX sx = openFromMenu();
        WebActivity_SX.JsInteration android = (WebActivity_SX.JsInteration) shadowOf(webView(sx)).getJavascriptInterface("android");

        android.openMeasureTemp();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView reading = (TextView) dialog.findViewById(R.id.tvMeasure);
        // "95" acknowledges the threshold, then every poll brings a fresh reading
        until(() -> reading.getText().toString().startsWith("36.") && !reading.getText().toString().equals("36.1"));

        String shown = reading.getText().toString();
        dialog.findViewById(R.id.btnCancel).performClick();
        assertEquals("javascript:myFunction(\"" + shown + "\")", shadowOf(webView(sx)).getLastLoadedUrl());
        assertTrue(!dialog.isShowing());
        // polling stops: after the reply still under way, the device hears nothing after "HR"
        long t = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() > t + 500);
        assertTrue(deviceLog.toString(), deviceLog.toString().startsWith("HRDD95\u000b\u000b") && deviceLog.toString().endsWith("\u000b\u000bHR"));
    }

    @Test
    public void withoutDeviceEveryMeasurementIsRefused() {
        WebActivity_SX sx = openFromMenu();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("当前设备不支持测量工作！！"));

        WebActivity_SX.JsInteration android = (WebActivity_SX.JsInteration) shadowOf(webView(sx)).getJavascriptInterface("android");
        android.openMeasureTemp();
        until(() -> "当前设备不支持测量工作!".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        android.openAcceleratedSpeedHigh();
        until(() -> "当前设备不支持测量工作!".equals(ShadowToast.getTextOfLatestToast()));

        android.onFinish();
        assertTrue(sx.isFinishing());
    }

    @Test
    public void pageCallOnBridgeThreadShowsReadingsOnUiThread() throws Exception {
        attachThermometer();
        WebActivity_SX sx = openFromMenu();
        WebActivity_SX.JsInteration android = (WebActivity_SX.JsInteration) shadowOf(webView(sx)).getJavascriptInterface("android");
        // a page's call reaches the bridge on the WebView's own thread, which it leaves again
        HandlerThread bridge = new HandlerThread("JavaBridge");
        bridge.start();
        new Handler(bridge.getLooper()).post(android::openMeasureTemp);
        bridge.quitSafely();
        bridge.join();

        until(() -> ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.tvMeasure) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView reading = (TextView) dialog.findViewById(R.id.tvMeasure);
        until(() -> reading.getText().toString().startsWith("36."));
    }

    /** A thermometer on port 14: answers "95" to DD95 and then a reading to every poll (hex 0b0b). */
    private void attachThermometer() throws IOException {
        PipedInputStream appIn = new PipedInputStream();
        OutputStream toApp = new PipedOutputStream(appIn);
        PipedInputStream deviceIn = new PipedInputStream();
        fromApp = new PipedOutputStream(deviceIn);
        SerialPort.setDevice(14, appIn, fromApp);
        Thread device = new Thread(() -> {
            StringBuilder heard = new StringBuilder();
            byte[] buf = new byte[64];
            int n = 0;
            try {
                for (int size; (size = deviceIn.read(buf)) > 0; ) {
                    heard.append(new String(buf, 0, size, "ISO-8859-1"));
                    deviceLog.append(new String(buf, 0, size, "ISO-8859-1"));
                    for (int at; (at = heard.indexOf("DD95")) >= 0; heard.delete(0, at + 4)) {
                        toApp.write("95\r\n".getBytes());
                    }
                    for (int at; (at = heard.indexOf("\u000b\u000b")) >= 0; heard.delete(0, at + 2)) {
                        toApp.write(("36." + (++n % 10) + "\r\n").getBytes());
                    }
                }
            } catch (IOException e) {
                // the app closed the port
            }
        });
        device.setDaemon(true);
        device.start();
    }

    /** Logs in through the app's own screens and clicks the web$sx_ item of the main menu. */
    private WebActivity_SX openFromMenu() {
        MainActivity main = LoginTest.logIn("admin", "admin123", false);
        GridView menu = (GridView) main.findViewById(R.id.gdvMenu);
        ListAdapter adapter = menu.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("web$sx_sbdj".equals(((JSONObject) adapter.getItem(i)).optString("APPCODE"))) {
                menu.performItemClick(adapter.getView(i, null, menu), i, i);
            }
        }
        WebActivity_SX sx = open(WebActivity_SX.class);
        assertEquals("设备点检", ((TextView) sx.findViewById(R.id.topTitle)).getText().toString());
        assertTrue(shadowOf(webView(sx)).getLastLoadedUrl().endsWith("/page/sbdj?user_id=1001"));
        return sx;
    }

    private static WebView webView(WebActivity_SX sx) {
        return (WebView) ((ViewGroup) sx.findViewById(R.id.webviewContainer)).getChildAt(0);
    }
}
