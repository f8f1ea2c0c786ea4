/*
 * Shows the user's promo code and shares an invite link built from it through several apps.
 * onCreate appends the code to url, so the share methods, which all read url, depend on it having
 * run. Most buttons send a plain-text intent pinned to one app's package through doShare, which
 * turns a missing app into a snackbar. The image share first writes a bundled picture to private
 * storage and hands it over through a FileProvider.
 */
package com.selmetec.palmtaxi.client.menu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SocialActivity extends BaseActivity {
    /**
     * The name is fixed, so every image share reuses the same file in the app's files directory.
     */
    private static final String filename = "cache.png";
    @Bind(R.id.toolbar)
    RelativeLayout toolbar;

    @Bind(R.id.promoTextView)
    TextView promoTextView;

    private String url = "https://app.example/invite/promocode/";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_social);
        ButterKnife.bind(this);

        // The font tag makes Html.fromHtml render only the code in a medium sans-serif face inside
        // the plain sentence.
        String promoCode = "Поделись промо-кодом: <font face='sans-serif-medium'>" + palmTaxi.getPromo() + "</font>";
        promoTextView.setText(Html.fromHtml(promoCode));
        // The base url ends with a slash, so a promo of ABC makes the shared link that base
        // followed by ABC.
        url += palmTaxi.getPromo();
    }

    @OnClick(R.id.backButton)
    public void back() {
        finish();
    }

    private Intent getShareIntent() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, url);
        return share;
    }

    /**
     * startActivity throws when no activity matches a package-pinned intent; that case is caught
     * here and reported with the package name instead of ending the screen.
     */
    private void doShare(Intent shareIntent) {
        try {
            startActivity(shareIntent);
        }
        catch (Exception e) {
            showSnackbar(toolbar, "Не найден пакет " + shareIntent.getPackage());
        }
    }

    @OnClick(R.id.vkShare)
    public void shareVk() {
        Intent shareIntent = getShareIntent();
        shareIntent.setPackage("com.vkontakte.android");
        doShare(shareIntent);
    }

    @OnClick(R.id.twShare)
    public void shareTwitter() {
        Intent shareIntent = getShareIntent();
        shareIntent.setPackage("com.twitter.android");
        doShare(shareIntent);
    }

    @OnClick(R.id.okShare)
    public void shareOk() {
        Intent shareIntent = getShareIntent();
        shareIntent.setPackage("ru.ok.android");
        doShare(shareIntent);
    }

    @OnClick(R.id.fbShare)
    public void shareFacebook() {
        // Searches the activities that accept the plain-text share for a package starting with the
        // wanted prefix and pins the intent to the first match. With no match, it opens the web
        // sharer page with the invite link through a view intent instead.
        Intent shareIntent = getShareIntent();
        boolean found = false;
        final PackageManager packageManager = getPackageManager();
        List<ResolveInfo> shareApps = packageManager.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo app : shareApps) {
            Log.d("share", app.activityInfo.packageName);
            if (app.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
                shareIntent.setPackage(app.activityInfo.packageName);
                found = true;
                break;
            }
        }

        if (!found) {
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + url;
            shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
        }
        startActivity(shareIntent);
    }

    /**
     * The image is written only when the file is absent. An existing file is reused unchanged; a
     * failed write leaves none. PNG is lossless, so the quality value 100 has no effect.
     */
    private void prepareMedia(File file) {
        if (!file.exists()) {
            Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.share);
            try {
                // openFileOutput writes into getFilesDir() under the same name, which is how this
                // stream reaches the file passed in.
                FileOutputStream fos = openFileOutput(filename, Context.MODE_PRIVATE);
                bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                file.delete();
            }

        }
    }

    @OnClick(R.id.igShare)
    public void shareInstagram() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");

        File media = new File(getFilesDir(), filename);
        prepareMedia(media);

        // The authority must match a FileProvider declared for the app, and the file must lie in a
        // path it exposes. The read-grant flag below lets the receiving app open the content URI.
        Uri screenshotUri = FileProvider.getUriForFile(this, "com.selmetec.palmtaxi.client.fileprovider", media);

        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        shareIntent.setPackage("com.instagram.android");
        doShare(shareIntent);
    }

    @OnClick(R.id.smsShare)
    public void shareSMS() {
        // This intent pins no package. It uses the platform's SMS MIME type with an sms_body extra
        // holding the invitation text and the link.
        Intent shareIntent = new Intent(Intent.ACTION_VIEW);
        shareIntent.setType("vnd.android-dir/mms-sms");
        shareIntent.putExtra("sms_body", "Скачай приложение и получи 150 бонусов\n" + url);

        doShare(shareIntent);
    }
}
