/*
 * Hosts a web page that drives measurements through Hwdzd. The page calls methods on the
 * JavaScript object "android", and each one opens the measurement dialog and sends a command. Each
 * reply that reaches onDataReceived updates the dialog text and, while measuring is true, sends
 * cmdCode again, so readings repeat until Cancel stops the loop. Cancel then hands the text shown
 * in the dialog back to the page's myFunction. The fields measuring, sendFlag, pendingCommand and
 * cmdCode are the state shared with the reply handler.
 */
package net.synero.waterstandardization.web_sx;

import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.example.uartdemo.Hwdzd;
import com.example.uartdemo.Tools;

import net.synero.baselibrary.util.SPUtils;
import net.synero.baselibrary.widget.dialog.CustomViewDialog;
import net.synero.waterstandardization.R;
import net.synero.web.base.BaseWebActivity;

import org.json.JSONObject;

public class WebActivity_SX extends BaseWebActivity implements Hwdzd.DataReceived {

    private FrameLayout webContainer;
    private Intent launchIntent = null;
    TextView measureText;
    private boolean measuring=false;
    private boolean sendFlag=false;
    private String lastValue;
    /**
     * Starts with "DD" only during the handshake set up by measureTemp; any other value means no
     * handshake is pending.
     */
    private String pendingCommand="xxxxx";
    String threshold="95";       //阈值
    /**
     * The starting value "HR" is what openSerial sends once after opening the port.
     */
    private String cmdCode="HR";
    Hwdzd com;
    CustomViewDialog measureDialog;

    // 是否拥有UART设备
    private boolean deviceSupported = false;

    @Override
    public void initComponent() {

        setContentView(R.layout.web);
        webContainer = (FrameLayout) findViewById(R.id.webviewContainer);

        this.webView = new WebView(this);
        webContainer.addView(this.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        launchIntent = getIntent();
        // If initMeasure throws a NullPointerException, deviceSupported stays false and the page's
        // measurement calls only show a toast.
        try{
            initMeasure();
            deviceSupported=true;
        }
        catch(NullPointerException e)
        {
            showMsgDialog("当前设备不支持测量工作！！");
        }
    }

    @Override
    public void initData() {
        String url = launchIntent.getStringExtra("URL");
        // Every "@user_id@" placeholder is replaced with the stored USERID, or with an empty
        // string when none is stored.
        if (url.contains("@user_id@")) {
            url = url.replace("@user_id@", SPUtils.get(this, "USERID", "").toString());
        }
        setTitle(launchIntent.getStringExtra("NAME"));
        webView.addJavascriptInterface(new JsInteration(), "android");
        webView.loadUrl((url.contains("http://") || url.contains("https://")) ? url : "http://" + url);
    }

    @Override
    protected void onDestroy() {
        if (com != null) {
            com.close();
        }

        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            // On Lollipop and later the view leaves its container before it is destroyed; on older
            // versions it is destroyed first and removed afterwards.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                if(webContainer!=null) {
                    webContainer.removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            }else{
                webView.removeAllViews();
                webView.destroy();
                if (webContainer != null) {
                    webContainer.removeView(webView);
                }
            }
            webView=null;
        }
        super.onDestroy();
    }

    /**
     * Exposed to the page as "android". WebView calls these methods off the UI thread, so each
     * measurement is posted with runOnUiThread before it touches the dialog or the port.
     */
    public class JsInteration {
        @JavascriptInterface
        public void openMeasureTemp() {
            if (!deviceSupported) {
                showToast("当前设备不支持测量工作!");
            } else {
                runOnUiThread(WebActivity_SX.this::measureTemp);
            }
        }

        @JavascriptInterface
        public void openMeasureOffsetLows() {
            if (!deviceSupported) {
                showToast("当前设备不支持测量工作!");
            } else {
                runOnUiThread(WebActivity_SX.this::measureOffsetLows);
            }
        }

        @JavascriptInterface
        public void openAcceleratedSpeedLows() {
            if (!deviceSupported) {
                showToast("当前设备不支持测量工作!");
            } else {
                runOnUiThread(WebActivity_SX.this::measureAccelSpeedLows);
            }
        }

        @JavascriptInterface
        public void openSpeedLows() {
            if (!deviceSupported) {
                showToast("当前设备不支持测量工作!");
            } else {
                runOnUiThread(WebActivity_SX.this::measureSpeedLows);
            }
        }

        @JavascriptInterface
        public void openMeasureOffsetHigh() {
            if (!deviceSupported) {
                showToast("当前设备不支持测量工作!");
            } else {
                runOnUiThread(WebActivity_SX.this::measureOffsetHigh);
            }
        }

        @JavascriptInterface
        public void openSpeedHigh() {
            if (!deviceSupported) {
                showToast("当前设备不支持测量工作!");
            } else {
                runOnUiThread(WebActivity_SX.this::measureSpeedHigh);
            }
        }

        @JavascriptInterface
        public void openAcceleratedSpeedHigh() {
            if (!deviceSupported) {
                showToast("当前设备不支持测量工作!");
            } else {
                runOnUiThread(WebActivity_SX.this::measureAccelSpeedHigh);
            }
        }

        @JavascriptInterface
        public void onFinish() {
            finish();
        }
    };

    public void initMeasure() {
        initDialog();
        openSerial();
    }

    /**
     * Starts a handshake by sending "DD" followed by threshold, which is "DD95" with the default.
     * It also queues "0b0b" as the command to repeat once a reply contains the threshold.
     * measuring stays false until then, so replies do not resend cmdCode.
     */
    public void measureTemp() {
        measureDialog.show();
        measuring=false;
        sendFlag=false;
        pendingCommand="DD"+threshold;
        cmdCode="0b0b";
        com.send(sendFlag,pendingCommand);
    }

    /**
     * Each measurement starter sets measuring and sendFlag to true and sends its own command, and
     * every reply then resends that command. They differ only in the command and in whether the
     * dialog is shown before or after the first send.
     */
    public void measureOffsetLows() {
        measureDialog.show();
        measuring=true;
        sendFlag=true;
        cmdCode="0F13";
        com.send(sendFlag,cmdCode);
    }

    public void measureOffsetHigh() {
        sendFlag=true;
        measuring=true;
        cmdCode="0F23";
        com.send(sendFlag,cmdCode);
        measureDialog.show();
    }

    public void measureSpeedLows() {
        measureDialog.show();
        measuring=true;
        sendFlag=true;
        cmdCode="0F12";
        com.send(sendFlag,cmdCode);
    }

    public void measureSpeedHigh() {
        sendFlag=true;
        measuring=true;
        cmdCode="0F22";
        com.send(sendFlag,cmdCode);
        measureDialog.show();
    }

    public void measureAccelSpeedLows() {
        measureDialog.show();
        measuring=true;
        sendFlag=true;
        cmdCode="0F11";
        com.send(sendFlag,cmdCode);
    }

    public void measureAccelSpeedHigh() {
        sendFlag=true;
        measuring=true;
        cmdCode="0F21";
        com.send(sendFlag,cmdCode);
        measureDialog.show();
    }

    private void openSerial() {

        com = new Hwdzd();
        com.open();
        com.registerDataReceived(this);

        try {
            // Waits two seconds on the calling thread before the first send, which uses the
            // initial sendFlag false and cmdCode "HR".
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        com.send(sendFlag,cmdCode);
    }

    private void initDialog() {
        View content = LayoutInflater.from(this).inflate(R.layout.sbdj_dialog_content, null, false);
        measureText = content.findViewById(R.id.tvMeasure);
        Button cancelBtn = (Button) content.findViewById(R.id.btnCancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing measuring and replacing pendingCommand stops onDataReceived from
                // sending again; "HR" is then sent with sendFlag false and the port is refreshed.
                measuring=false;
                sendFlag=false;
                pendingCommand="xxxxxx";
                com.send(sendFlag,"HR");
                com.refresh();
                measureDialog.hide();
                // JSONObject.quote wraps the dialog text in double quotes and escapes quotes and
                // backslashes, so it reaches myFunction as one string literal.
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        // 将读数作为转义后的字符串传给页面
                        webView.loadUrl("javascript:myFunction(" + JSONObject.quote(measureText.getText().toString()) + ")");
                    }
                });
            }
        });
        measureDialog = new CustomViewDialog(this, content, "测量", false);
        // With cancelling disabled, the Cancel button is the only way to close the dialog.
        measureDialog.setCancelable(false);
    }

    @Override
    public void onDataReceived(final byte[] buffer, final int size) {
        runOnUiThread(new Runnable() {
            public void run() {

                    //判断readdata是否为数值
                    String readdata=new String(buffer, 0, size).trim().replace("\r\n","");
                    // Only numeric replies are kept in lastValue, but every reply is shown in the
                    // dialog.
                    if(Tools.isNumeric(readdata)) {
                        lastValue = readdata;
                    }
                    measureText.post(new Runnable(){
                        @Override
                        public void run(){
                            measureText.setText(readdata);
                        }
                    });
                // During the temperature handshake, a reply containing threshold ends it:
                // pendingCommand is cleared and measuring starts, so the block below sends "0b0b"
                // at once. With threshold "95", a reply of "95" moves on, while "90" calls
                // measureTemp, which resends "DD95" and leaves measuring false.
                if(pendingCommand.startsWith("DD")) {
                    if(readdata.contains(threshold)) {
                        pendingCommand="xxxxxx";
                        sendFlag=true;
                        measuring=true;
                    }else{
                        measureTemp();
                    }
                }
                // This resend keeps measurement continuous: each reply asks for the next one until
                // Cancel clears measuring.
                if(measuring) {
                    com.send(sendFlag, cmdCode);
                }
            }
        });
    }
}
