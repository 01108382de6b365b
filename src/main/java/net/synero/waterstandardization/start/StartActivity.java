/*
 * Acts as the launch screen: it shows the logo with rounded corners, then either goes straight to
 * MainActivity or, on first launch, blocks on a privacy policy dialog. The "first_open" preference
 * drives the choice. It reads as true until goToMain stores false, so refusing the policy leaves
 * it unset and the dialog returns on the next launch. Links tapped in the dialog open in
 * WebActivity on top of this screen.
 */
package net.synero.waterstandardization.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.telrolia.dialog.WebLinkDialog;

import net.synero.baselibrary.base.BaseActivity;
import net.synero.baselibrary.util.SPUtils;
import net.synero.waterstandardization.R;
import net.synero.waterstandardization.main.MainActivity;
import net.synero.web.WebActivity;

public class StartActivity extends BaseActivity {

    @Override
    public void initComponent() {
        setContentView(R.layout.activity_start);
        loadLogo();
    }

    private void loadLogo() {
        final ImageView logoView = (ImageView) findViewById(R.id.ivLogo);
        // Loading as a bitmap is what lets setResource below receive a Bitmap to wrap; the result
        // is kept in the disk cache.
        Glide.with(this).load(R.mipmap.logo).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(logoView) {
            @Override
            protected void setResource(Bitmap bitmap) {
                // The superclass sets the plain bitmap first, and it is then replaced by a rounded
                // copy with a corner radius of 10 pixels.
                super.setResource(bitmap);
                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                drawable.setCornerRadius(10);
                logoView.setImageDrawable(drawable);
            }
        });
    }

    @Override
    public void initData() {
        // SPUtils returns an Object that is cast to boolean; the default true means a missing key
        // counts as a first launch.
        boolean isFirst = (boolean) SPUtils.get(this, "first_open", true);
        if (isFirst) {
            showPolicyDialog();
        } else {
            goToMain();
        }
    }

    @Override
    public void onAfterInit(Bundle savedInstanceState) {

    }

    private void showPolicyDialog() {
        final WebLinkDialog dialog = new WebLinkDialog();
        // Neither a touch outside nor the back key dismisses it, so the user must pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setLinkColor(getResources().getColor(R.color.privacy_color));
        dialog.setTitle(getString(R.string.dialog_title))
                .setMessage(getString(R.string.app_policy))
                .setButtonColors(new int[]{getResources().getColor(R.color.privacy_color)})
                .setButtonTexts(new CharSequence[]{getString(R.string.refuse), getString(R.string.agree)})
                .setButtonListeners(new View.OnClickListener[]{new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        StartActivity.this.finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        goToMain();
                    }
                }})
                .showDialog(getSupportFragmentManager());
        dialog.setOnWebLinkClickListener(new WebLinkDialog.OnWebLinkClickListener() {
            @Override
            public void onWebLinkClick(String title, URLSpan urlSpan) {
                openWebLink(title, urlSpan);
            }
        });
    }

    private void goToMain() {
        // Storing the flag here covers the agree button; on later launches rewriting false changes
        // nothing.
        SPUtils.put(StartActivity.this, "first_open", false);
        startActivity(new Intent(StartActivity.this, MainActivity.class));
        StartActivity.this.finish();
    }

    private void openWebLink(String itemName, URLSpan span) {
        // Strips the 《 and 》 brackets from the link title, so "《Terms》" is passed on as "Terms".
        String name = itemName.replace("《", "").replace("》", "");
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("URL", span.getURL());
        intent.putExtra("NAME", name);
        startActivity(intent);
    }

}
