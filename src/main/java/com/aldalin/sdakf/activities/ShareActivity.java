/*
 * Shows one image or GIF passed in by intent extras, lets the user save it into the app's external
 * pictures folder and share it, and runs MoPub banner and interstitial ads alongside. onCreate
 * sets up the ads, binds the views with ButterKnife and calls init, which reads the extras, picks
 * the image or GIF view and checks whether the file is already on disk. The fields tab, type,
 * path, file and isDownloaded carry that state to the click handler. Share buttons call share
 * directly when the file exists, or saveAndShare, which first stores it and then calls share.
 * share sends the stored file as a FileProvider URI in an ACTION_SEND intent.
 */
package com.aldalin.sdakf.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.aldalin.sdakf.R;
import com.aldalin.sdakf.utility.Utility;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import pl.droidsonroids.gif.GifImageView;

/**
 * Listens for interstitial events so the interstitial can be shown as soon as it has loaded.
 */
public class ShareActivity extends AppCompatActivity implements MoPubInterstitial.InterstitialAdListener {
    @BindView(R.id.imgBack)
    ImageView imgBack;
    @BindView(R.id.txtTitle)
    TextView txtTitle;
    @BindView(R.id.imgMenu)
    ImageView imgMenu;
    @BindView(R.id.img)
    ImageView img;
    @BindView(R.id.imgGif)
    GifImageView imgGif;
    @BindView(R.id.imgDownload)
    ImageView imgDownload;
    @BindView(R.id.imgWatsapp)
    ImageView imgWatsapp;
    @BindView(R.id.imgInsta)
    ImageView imgInsta;
    @BindView(R.id.imgFb)
    ImageView imgFb;
    @BindView(R.id.imgShare)
    ImageView imgShare;

    /**
     * Bitmap fetched from path when the type is "normal"; the download button and saveAndShare
     * save this in-memory bitmap for images.
     */
    Bitmap image;
    /**
     * tab picks the image branch only when it equals "image", every other value takes the GIF
     * branch; type "download" selects getLocalFileName for the file name and is also set by
     * saveAndShare together with a local absolute path.
     */
    String tab = "", key = "", path = "", type = "normal";
    /**
     * Decides whether the share buttons call share directly or go through saveAndShare; set only
     * after the expected file has been found on disk.
     */
    private boolean isDownloaded = false;
    private RequestOptions options;
    /**
     * The file on disk that share passes to FileProvider.getUriForFile.
     */
    File file;
    private final String TAG = ShareActivity.class.getSimpleName();
    private MoPubView moPubView;
    private MoPubInterstitial mInterstitial;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        // The banner is only asked for an ad once the SDK reports it has finished initializing, in
        // initSdkListener.
        moPubView = findViewById(R.id.mopub_banner);

        moPubView.setAdUnitId("YOUR_MOPUB_BANNER_AD_UNIT_ID");
        moPubView.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);

        initializeMoPubSDK("YOUR_MOPUB_BANNER_AD_UNIT_ID");

        // Loaded straight away; onInterstitialLoaded shows it when loading completes.
        mInterstitial = new MoPubInterstitial(this, "YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID");
        mInterstitial.setInterstitialAdListener(this);

        mInterstitial.load();
        // Binding must precede init, because init reads and changes the bound views, which are
        // null until bind has run.
        ButterKnife.bind(this);
        init();


    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        // Shows the interstitial only when the SDK reports it ready.
        if (mInterstitial.isReady()) {
            mInterstitial.show();
        }
    }

    /**
     * Failure, show, click and dismissal need no action; the screen works the same without the
     * interstitial.
     */
    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {

    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {

    }

    /**
     * Configures the SDK with the banner unit id and with legitimate-interest consent turned off;
     * completion arrives in the listener below.
     */
    private void initializeMoPubSDK(String adUnitId) {
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(adUnitId).withLegitimateInterestAllowed(false).build();

        MoPub.initializeSdk(this, sdkConfiguration, initSdkListener());
    }

    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                /* MoPub SDK initialized; request the banner. */
                moPubView.loadAd();
            }
        };
    }

    /**
     * Releases both ad objects when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        moPubView.destroy();
        mInterstitial.destroy();

    }

    /**
     * Reads the extras before adjusting the header buttons.
     */
    private void init() {
        getIntentData();
        imgBack.setVisibility(View.VISIBLE);
        imgMenu.setVisibility(View.GONE);
        options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.ic_placeholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.ic_placeholder)
                .priority(Priority.HIGH);
    }

    /**
     * The extras "tab" and "type" must be present, since equals is called on them directly. Under
     * Images for tab "image" and GIF otherwise, the file name comes from getLocalFileName for type
     * "download" and from getFileName for any other type.
     */
    private void getIntentData() {
        if (getIntent() != null) {
            txtTitle.setText(getIntent().getStringExtra("title"));
            key = getIntent().getStringExtra("key");
            tab = getIntent().getStringExtra("tab");
            path = getIntent().getStringExtra("path");
            type = getIntent().getStringExtra("type");
            // An item opened as a download has no use for the download button.
            if (type.equals("download")) {
                imgDownload.setVisibility(View.GONE);
            }
            if (tab.equals("image")) {
                img.setVisibility(View.VISIBLE);
                imgGif.setVisibility(View.GONE);

                if (type.equals("download")) {
                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images", Utility.getLocalFileName(path));

                } else {
                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images", Utility.getFileName(path));
                }
                Log.d("TAG", "getIntentData: " + file.getAbsolutePath());
                // An existing file marks the item as saved, so later share clicks skip saving and
                // use this file.
                if (file.exists()) {
                    isDownloaded = true;
                    imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_complete));
                }
                // Only the "normal" type fetches a bitmap over the network itself; other types
                // hand the source to Glide.
                if (type.equals("normal")) {
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                        // Lifts StrictMode checks for the calling thread, here the UI thread.
                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                        StrictMode.setThreadPolicy(policy);
                    }
                    // The bitmap is fetched off the UI thread and shown once it has arrived.
                    new Thread(() -> {
                        // The stream closes with the try block; decodeStream yields null when the
                        // data is not a decodable image.
                        try (InputStream in = new URL(path).openConnection().getInputStream()) {
                            image = BitmapFactory.decodeStream(in);
                            // Views may only be touched on the UI thread, so the bitmap is set
                            // through runOnUiThread.
                            runOnUiThread(() -> img.setImageBitmap(image));
                        } catch (IOException e) {
                            System.out.println(e);
                        }
                    }).start();
                } else {
                    // Loads the same "path" extra already stored in the path field.
                    Glide.with(this).load(getIntent().getStringExtra("path")).into(img);
                }
            } else {
                img.setVisibility(View.GONE);
                imgGif.setVisibility(View.VISIBLE);
                if (type.equals("download")) {
                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF", Utility.getLocalFileName(path));
                } else {
                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF", Utility.getFileName(path));

                }
                Log.d("TAG", "getIntentData: " + file.getAbsolutePath());
                if (file.exists()) {
                    isDownloaded = true;
                    imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_complete));
                }

                // GIFs always load through Glide with full disk caching, whatever the type.
                Glide.with(this).load(path).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imgGif);
            }
        }
    }


    /**
     * All six buttons route here; the binding class delivers the clicks through debouncing
     * listeners.
     */
    @OnClick({R.id.imgBack, R.id.imgDownload, R.id.imgFb, R.id.imgInsta, R.id.imgWatsapp, R.id.imgShare})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.imgDownload:
                // Saves only while no file is known; the icon changes but isDownloaded is not set
                // here, so the share buttons still go through saveAndShare.
                if (!isDownloaded) {
                    if (tab.equals("image")) {
                        // Images are saved from the bitmap in memory, GIFs from path.
                        Utility.saveImage(this, image, Utility.getFileName(path));
                    } else {
                        Utility.saveGIFfile(this, path, Utility.getFileName(path));
                    }
                    imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_complete));
                }

                break;
            case R.id.imgFb:
                if (!isDownloaded) {
                    // Each app button first checks that its target package is installed and shows
                    // a toast otherwise, then shares directly when saved or saves first.
                    if (Utility.appInstalledOrNot(this, "com.facebook.katana")) {
                        saveAndShare("fb");
                    } else {
                        Toast.makeText(this, "Please first install application", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (Utility.appInstalledOrNot(this, "com.facebook.katana")) {
                        share("fb");
                    } else {
                        Toast.makeText(this, "Please first install application", Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            case R.id.imgInsta:
                if (!isDownloaded) {
                    if (Utility.appInstalledOrNot(this, "com.instagram.android")) {
                        saveAndShare("insta");
                    } else {
                        Toast.makeText(this, "Please first install application", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (Utility.appInstalledOrNot(this, "com.instagram.android")) {
                        share("insta");
                    } else {
                        Toast.makeText(this, "Please first install application", Toast.LENGTH_SHORT).show();
                    }

                }


                break;
            case R.id.imgWatsapp:
                if (!isDownloaded) {
                    if (Utility.appInstalledOrNot(this, "com.whatsapp")) {
                        saveAndShare("whatsapp");
                    } else {
                        Toast.makeText(this, "Please first install application", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    if (Utility.appInstalledOrNot(this, "com.whatsapp")) {
                        share("whatsapp");
                    } else {
                        Toast.makeText(this, "Please first install application", Toast.LENGTH_SHORT).show();

                    }
                }

                break;
            case R.id.imgShare:
                // The general button skips the installed-app check and passes an empty target,
                // which share turns into a chooser.
                if (!isDownloaded) {
                    saveAndShare("");
                } else {
                    share("");
                }

                break;
        }
    }

    /**
     * type names a target app, "fb", "whatsapp" or "insta", which pins the intent to that package,
     * or is empty for a system chooser; any other value sets no package and starts the intent
     * without a chooser. The two branches differ only in MIME type, image/jpeg or image/gif, and
     * chooser title.
     */
    public void share(String type) {
        if (tab.equals("image")) {

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            switch (type) {
                case "fb":
                    shareIntent.setPackage("com.facebook.katana");
                    break;
                case "whatsapp":
                    shareIntent.setPackage("com.whatsapp");
                    break;
                case "insta":
                    shareIntent.setPackage("com.instagram.android");
                    break;
            }

            // The file is exposed as a content URI under the authority package name + ".Provider";
            // getUriForFile throws IllegalArgumentException when the file lies outside the
            // provider's configured paths.
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".Provider", file));
            if (type.equals("")) {
                startActivity(Intent.createChooser(shareIntent, "Share Image"));
            } else {
                startActivity(shareIntent);
            }
        } else {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/gif");
            switch (type) {
                case "fb":
                    shareIntent.setPackage("com.facebook.katana");
                    break;
                case "whatsapp":
                    shareIntent.setPackage("com.whatsapp");
                    break;
                case "insta":
                    shareIntent.setPackage("com.instagram.android");
                    break;
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".Provider", file));
            if (type.equals(""))
                startActivity(Intent.createChooser(shareIntent, "Share GIF"));
            else
                startActivity(shareIntent);

        }
    }

    /**
     * Does nothing when the item is already saved. The parameter type is the share target and
     * shadows the field, so this.type refers to the item's type.
     */
    public void saveAndShare(String type) {
        if (!isDownloaded) {
            if (tab.equals("image")) {
                Utility.saveImage(this, image, Utility.getFileName(path));
                // Success is judged only by whether the expected file exists afterwards; when it
                // does not, nothing is shared and no message is shown.
                File savedFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/Images", Utility.getFileName(path));
                Log.d("TAG", "getIntentData: " + savedFile.getAbsolutePath());
                if (savedFile.exists()) {
                    isDownloaded = true;
                    imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_complete));
                    // From here the item counts as a local download, with path pointing at the
                    // saved file.
                    this.type = "download";
                    path = savedFile.getAbsolutePath();
                    file = savedFile;
                    share(type);
                }
            } else {
                // Download the GIF into the app's pictures folder unless it is already there, then share it
                String gifPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF/" + Utility.getFileName(path);
                File gifFile = new File(gifPath);
                // Creates the GIF folder when missing, so the part file can be opened in it.
                gifFile.getParentFile().mkdirs();
                if (!gifFile.exists()) {
                    // The download runs off the UI thread, into a part file of its own that takes
                    // the GIF's name only once complete; the rest runs on the UI thread again.
                    new Thread(() -> {
                        BufferedInputStream in = null;
                        FileOutputStream out = null;
                        // Each thread writes its own part file, so two downloads of the same GIF
                        // never write into one file; thread id 42, for example, writes gifPath +
                        // ".42.part".
                        File part = new File(gifPath + "." + Thread.currentThread().getId() + ".part");

                        try {
                            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
                                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                StrictMode.setThreadPolicy(policy);
                            }
                            in = new BufferedInputStream(new URL(path).openStream());

                            out = new FileOutputStream(part);

                            // Copies in 2048-byte chunks; read returns -1 at end of stream and may
                            // return fewer bytes on any call, so only count bytes are written each
                            // time.
                            byte data[] = new byte[2048];
                            int count;
                            while ((count = in.read(data, 0, 2048)) != -1) {
                                out.write(data, 0, count);
                                System.out.println(count);
                            }
                            out.flush();
                            // Closed before the rename so every byte is written out; the second
                            // close in finally has no further effect.
                            out.close();
                            part.renameTo(gifFile);
                            // UI updates and the share run back on the UI thread.
                            runOnUiThread(() -> {
                                synchronized (this) {


                                    Toast.makeText(this, "Saved successfully!!", Toast.LENGTH_LONG).show();
                                    // Local broadcast with action REFRESH_GIF for any receiver
                                    // registered in this app.
                                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("REFRESH_GIF"));
                                    file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/GIF", Utility.getFileName(path));
                                    Log.d("TAG", "getIntentData: " + file.getAbsolutePath());
                                    // The file rebuilt here is the same path as gifPath, so
                                    // sharing happens only if the rename produced it.
                                    if (file.exists()) {
                                        isDownloaded = true;
                                        imgDownload.setImageDrawable(getResources().getDrawable(R.drawable.ic_download_complete));
                                        this.type = "download";
                                        path = file.getAbsolutePath();
                                        // type here is the captured parameter, the share target,
                                        // not the field set just above.
                                        share(type);
                                    }
                                }
                            });
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();


                        } catch (MalformedURLException ex2) {
                            ex2.printStackTrace();

                        } catch (IOException iox) {
                            iox.printStackTrace();
                            // A download cut short leaves no file behind, so it never counts as
                            // saved.
                            part.delete();
                        } finally {
                            // Closes whichever streams were opened, also when the failure happened
                            // before out existed.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        System.out.println("Done");
                    }).start();
                } else {
                    // An existing GIF is shared straight away without downloading again.
                    file = gifFile;
                    share(type);
                }
            }

        }
    }

}
