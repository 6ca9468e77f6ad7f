/*
 * Drives ShareActivity under Robolectric against a local HTTP server that serves small generated
 * PNG and GIF pictures, and checks what the screen shows, where saves land, which share intents
 * start and the order of ad calls. serve() fills served and starts the server before each test,
 * and reset() tears everything down after it. Paths starting with slow or cut hold their answer
 * until released completes, so a test can look at the screen while a fetch is still under way.
 * Work on other threads reaches the test only through idle() and await(), which pump the main
 * looper.
 */
package com.aldalin.sdakf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.aldalin.sdakf.R;
import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Response bodies keyed by request path with its leading slash, e.g. "/photo.png", the same
     * key that HttpExchange.getRequestURI().getPath() yields.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    /**
     * Request count per path: merge puts 1 on the first fetch and adds 1 on each later one, so a
     * test can show that a saved GIF is shared without a second download.
     */
    private final Map<String, Integer> fetches = new ConcurrentHashMap<>();
    /** Holds the answers for slow and cut items until the test lets them go. */
    private final CompletableFuture<Void> released = new CompletableFuture<>();
    /**
     * A cached pool gives each exchange its own thread, so a held slow or cut answer blocks only
     * itself while other paths are still served.
     */
    private final ExecutorService handlers = Executors.newCachedThreadPool();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        served.put("/photo.png", picture("png"));
        served.put("/anim.gif", picture("gif"));
        served.put("/slow.png", picture("png"));
        served.put("/slow.gif", picture("gif"));
        served.put("/cut.gif", picture("gif"));
        // Port 0 lets the system choose a free port, and url() reads the chosen port back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(handlers);
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath();
            fetches.merge(name, 1, Integer::sum);
            // A length of 0 in sendResponseHeaders means a chunked body of unknown length, so the
            // client reads half the GIF and then waits; the thrown IOException ends the exchange
            // without a final chunk, and the reader sees the body fail.
            if (name.startsWith("/cut")) {
                // The connection drops halfway through the GIF.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(served.get(name), 0, served.get(name).length / 2);
                exchange.getResponseBody().flush();
                // completeOnTimeout completes the shared future with null after 5 seconds, so a
                // test that never releases still frees this handler thread.
                released.completeOnTimeout(null, 5, TimeUnit.SECONDS).join();
                throw new IOException("dropped");
            }
            if (name.startsWith("/slow")) {
                released.completeOnTimeout(null, 5, TimeUnit.SECONDS).join();
            }
            // Whole-body answer: the exact length is announced, the bytes are written, and close()
            // ends the exchange.
            exchange.sendResponseHeaders(200, served.get(name).length);
            exchange.getResponseBody().write(served.get(name));
            exchange.close();
        });
        server.start();
    }

    @After
    public void reset() {
        // Completing released first frees any handler still held, since stop(0) does not wait for
        // open exchanges to finish.
        released.complete(null);
        server.stop(0);
        handlers.shutdown();
        idle();
        // Glide's singleton and FileProvider's static path cache would otherwise carry over into
        // the next test's application instance, so both are dropped here.
        Glide.tearDown();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /**
     * Builds an 8×8 RGB image with one red pixel at (2,2) and encodes it through ImageIO in the
     * given format, "png" or "gif".
     */
    private static byte[] picture(String format) throws Exception {
        BufferedImage image = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 2, 0xFF0000);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    private String url(String name) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    /**
     * Same directory that Utility.folder builds, but this method does not create it, so a test
     * that writes files first calls mkdirs itself.
     */
    private static File folder(String kind) {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/" + kind);
    }

    /**
     * title and key stay fixed; tab picks "image" or "gif", path is a URL or a local file, and
     * type is "normal" or "download".
     */
    private static Intent intent(String tab, String path, String type) {
        return new Intent().putExtra("title", "Sunset").putExtra("key", "k1")
                .putExtra("tab", tab).putExtra("path", path).putExtra("type", type);
    }

    private static ShareActivity launch(String tab, String path, String type) {
        // setup() takes the activity through create, start, resume and visible before returning
        // it.
        return Robolectric.buildActivity(ShareActivity.class, intent(tab, path, type)).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    /** Fetches and Glide run on their own threads; the main looper then hands on what they got. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart (about 5 s), pumping the main looper each round; the
        // final assert fails the test if the condition never held.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitDrawable(ImageView view) throws InterruptedException {
        await(() -> view.getDrawable() != null);
    }

    private static boolean showsSaved(ImageView button) {
        // Checks the resource id the drawable was created from, so the saved state of the download
        // button is tested without comparing pixels.
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_download_complete;
    }

    private static Intent shared(ShareActivity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call gives the next
        // one or null; awaitShared only peeks until one appears.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Intent awaitShared(ShareActivity activity) throws InterruptedException {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shared(activity);
    }

    /**
     * The stream must be a content URI under the app's FileProvider authority whose last segment
     * is the saved file's name.
     */
    private static void assertStreams(Intent send, String name) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.aldalin.sdakf.Provider", uri.getAuthority());
        assertEquals(name, uri.getLastPathSegment());
    }

    @Test
    public void opensRemoteImage() throws Exception {
        // slow.png is held by the server, so the image view is still empty right after launch.
        ShareActivity activity = launch("image", url("slow.png"), "normal");
        assertEquals("Sunset", activity.txtTitle.getText().toString());
        assertEquals(View.VISIBLE, activity.imgBack.getVisibility());
        assertEquals(View.GONE, activity.imgMenu.getVisibility());
        assertEquals(View.GONE, activity.imgGif.getVisibility());
        assertEquals(View.VISIBLE, activity.imgDownload.getVisibility());
        assertFalse(showsSaved(activity.imgDownload));
        // The screen is up while the picture is still on its way.
        assertNull(activity.img.getDrawable());
        released.complete(null);
        awaitDrawable(activity.img);
    }

    @Test
    public void opensSavedImage() throws Exception {
        // Writing the file where Utility saves images stands for an earlier download; with type
        // "download" the download button is hidden.
        File saved = new File(folder("Images"), "photo.png");
        saved.getParentFile().mkdirs();
        Files.write(saved.toPath(), served.get("/photo.png"));
        ShareActivity activity = launch("image", saved.getAbsolutePath(), "download");
        assertEquals(View.GONE, activity.imgDownload.getVisibility());
        awaitDrawable(activity.img);
    }

    @Test
    public void opensGif() throws Exception {
        ShareActivity activity = launch("gif", url("anim.gif"), "normal");
        assertEquals(View.VISIBLE, activity.imgGif.getVisibility());
        assertEquals(View.GONE, activity.img.getVisibility());
        awaitDrawable(activity.imgGif);
    }

    @Test
    public void saveWritesImageAndGifWhereTheyAreFoundAgain() throws Exception {
        ShareActivity activity = launch("image", url("photo.png"), "normal");
        awaitDrawable(activity.img);
        // The image is saved on the main thread during the click, so the file can be checked at
        // once; the GIF below is saved on a thread and must be awaited.
        click(activity.imgDownload);
        assertTrue(new File(folder("Images"), "photo.png").length() > 0);
        assertTrue(showsSaved(activity.imgDownload));
        // A fresh screen for the same URL finds the file by its last path segment and shows the
        // saved icon.
        assertTrue(showsSaved(launch("image", url("photo.png"), "normal").imgDownload));

        activity = launch("gif", url("anim.gif"), "normal");
        click(activity.imgDownload);
        File gif = new File(folder("GIF"), "anim.gif");
        await(gif::exists);
        // Equal lengths show the whole body was renamed into place, not a partial file.
        assertEquals(served.get("/anim.gif").length, gif.length());
        assertTrue(showsSaved(activity.imgDownload));
        assertTrue(showsSaved(launch("gif", gif.getAbsolutePath(), "download").imgDownload));
    }

    @Test
    public void sharesToAnInstalledAppOnly() throws Exception {
        ShareActivity activity = launch("image", url("photo.png"), "normal");
        awaitDrawable(activity.img);
        // With no com.whatsapp package installed, the tap shows a toast and starts nothing.
        click(activity.imgWatsapp);
        assertEquals("Please first install application", ShadowToast.getTextOfLatestToast());
        assertNull(shared(activity));

        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering the package in the shadow PackageManager makes getPackageInfo succeed, so
        // appInstalledOrNot returns true.
        shadowOf(activity.getPackageManager()).installPackage(whatsapp);
        click(activity.imgWatsapp);
        Intent send = shared(activity);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertStreams(send, "photo.png");
    }

    @Test
    public void sharesThroughChooserAfterSavingImageOrGif() throws Exception {
        ShareActivity activity = launch("image", url("photo.png"), "normal");
        awaitDrawable(activity.img);
        click(activity.imgShare);
        Intent chooser = shared(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share Image", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertStreams(chooser.getParcelableExtra(Intent.EXTRA_INTENT), "photo.png");

        // slow.gif is held, so the share tap returns before any chooser starts; the chooser
        // appears only after release and the download completing.
        activity = launch("gif", url("slow.gif"), "normal");
        click(activity.imgShare);
        // The tap returns while the GIF is still on its way.
        assertNull(shared(activity));
        released.complete(null);
        chooser = awaitShared(activity);
        assertEquals("Share GIF", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        assertStreams(chooser.getParcelableExtra(Intent.EXTRA_INTENT), "slow.gif");
    }

    @Test
    public void backLeavesTheScreen() {
        ShareActivity activity = launch("image", url("photo.png"), "normal");
        click(activity.imgBack);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForBannerAfterInitializationAndShowsLoadedInterstitialThenDestroysBoth() {
        // Clearing the log keeps earlier tests' lines out of the "MoPub" list.
        ShadowLog.clear();
        ActivityController<ShareActivity> screen = Robolectric.buildActivity(ShareActivity.class,
                intent("image", url("photo.png"), "normal")).setup();
        screen.destroy();
        List<String> calls = ShadowLog.getLogsForTag("MoPub").stream().map(log -> log.msg).collect(Collectors.toList());
        // The list must match exactly, so any call added, dropped or reordered between setup and
        // destroy fails the test.
        assertEquals(List.of("banner setAdUnitId YOUR_MOPUB_BANNER_AD_UNIT_ID", "banner setAdSize HEIGHT_250",
                "initializeSdk YOUR_MOPUB_BANNER_AD_UNIT_ID", "banner loadAd",
                "interstitial YOUR_MOPUB_INTERSTITIAL_AD_UNIT_ID", "interstitial loaded", "interstitial shown",
                "banner destroy", "interstitial destroy"), calls);
    }

    @Test
    public void bindingWiresViewsAndUnbindsOnce() throws Exception {
        ShareActivity activity = launch("image", url("photo.png"), "normal");
        awaitDrawable(activity.img);
        // Binds a second time over the activity's own binding; unbind nulls the fields and removes
        // the click listeners, and a second unbind throws IllegalStateException.
        Unbinder unbinder = ButterKnife.bind(activity);
        assertNotNull(activity.imgShare);
        ImageView share = activity.imgShare;
        assertTrue(share.hasOnClickListeners());
        unbinder.unbind();
        assertNull(activity.imgShare);
        assertFalse(share.hasOnClickListeners());
        assertThrows(IllegalStateException.class, unbinder::unbind);
    }

    @Test
    public void onlyAWholeGifCountsAsSavedAndIsSharedWithoutFetchingAgain() throws Exception {
        // Both the share tap and the download start a fetch of cut.gif, so while the server holds
        // both, two part files exist; each name carries its thread id, which keeps them apart.
        ShareActivity activity = launch("gif", url("cut.gif"), "normal");
        click(activity.imgShare);
        click(activity.imgDownload);
        await(() -> folder("GIF").list().length == 2);
        released.complete(null);
        // After release both reads fail, each part file is deleted and the folder ends empty, and
        // since no whole GIF exists, nothing is shared.
        await(() -> folder("GIF").list().length == 0);
        assertNull(shared(activity));

        activity = launch("gif", url("anim.gif"), "normal");
        awaitDrawable(activity.imgGif);
        click(activity.imgDownload);
        await(new File(folder("GIF"), "anim.gif")::exists);
        // The count is taken once the GIF is saved; it must not change after sharing, because
        // sharing uses the saved file.
        int fetched = fetches.get("/anim.gif");
        click(activity.imgShare);
        assertStreams(shared(activity).getParcelableExtra(Intent.EXTRA_INTENT), "anim.gif");
        assertEquals(fetched, (int) fetches.get("/anim.gif"));
    }

    @Test
    public void imageWithoutBitmapSharesNothing() throws Exception {
        // A readable image outside the Images folder, opened as a download; a share tap must start
        // nothing and save no copy named other.png.
        File elsewhere = new File(RuntimeEnvironment.getApplication().getCacheDir(), "other.png");
        Files.write(elsewhere.toPath(), served.get("/photo.png"));
        ShareActivity activity = launch("image", elsewhere.getAbsolutePath(), "download");
        click(activity.imgShare);
        assertNull(shared(activity));
        assertFalse(new File(folder("Images"), "other.png").exists());
    }
}
