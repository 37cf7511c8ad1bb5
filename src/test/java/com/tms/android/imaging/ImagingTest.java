/*
 * Robolectric tests for two image screens: CreateImageActivity, which collects camera pictures
 * into a grid and uploads them, and ImagesListActivity, which lists a record's images and opens
 * one as a PDF. The camera is faked by registering an activity for ACTION_IMAGE_CAPTURE and a
 * media-store provider. The picture file the camera would write is produced by ImageMagick's
 * convert, and the uploaded TIFF is checked with identify, so both tools must be on PATH. The
 * screens load data in the background, so the tests repeatedly poll conditions through waitFor
 * rather than asserting right away.
 */
package com.tms.android.imaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.internal.view.menu.MenuBuilder;
import com.tms.android.AppTest;
import com.tms.android.R;
import com.tms.android.lib.ContextWrapper;
import com.tms.android.lib.io.TmsHttpRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class ImagingTest extends AppTest {
    /**
     * The single content address handed out by MediaStoreProvider.
     */
    static final Uri MEDIA = Uri.parse("content://media/external/images/media/1");

    /**
     * The device's media store, which hands a content address to the camera for the file it writes.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every method name and argument gets the same answer, so any caller asking the media
         * store for a new file address receives MEDIA.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable(MediaStore.EXTRA_URI, MEDIA);
            return result;
        }

        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
    /**
     * Every screen here opens for record type "O" with id "501"; the image-list test later checks
     * that "501" is passed on to the create screen.
     */
    private static Intent forRecord(Class<?> screen) {
        return new Intent(app(), screen).putExtra("type", "O").putExtra("id", "501");
    }

    /**
     * Polls until a toast has been shown and returns its text; send resets ShadowToast first, so
     * an older toast cannot satisfy this.
     */
    private static String toast() throws Exception {
        return waitFor(new Callable<String>() {
            public String call() {
                return ShadowToast.getTextOfLatestToast();
            }
        });
    }

    /**
     * A fresh MenuBuilder is filled on each call, so item visibility reflects the activity's state
     * at that moment.
     */
    private static Menu optionsMenu(Activity activity) {
        Menu menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void send(CreateImageActivity activity) {
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.menu_report_send);
    }

    /**
     * Takes a picture with the camera app and waits for its thumbnail: the first is cropped, the
     * second's crop is cancelled and the third finds no crop app.
     */
    private static void takePicture(final CreateImageActivity activity, final int count) throws Exception {
        activity.findViewById(R.id.btnImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCaptureImage).performClick();
        // The camera intent is taken off the started-activity queue so its result can be fed back
        // below.
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri picture = activity.imageUri;
        // imageUri is where the screen asked the camera to write, so an 800x600 gradient is
        // created at that path before the camera result is delivered.
        new ProcessBuilder("convert", "-size", "800x600", "gradient:white-black", picture.getPath()).start().waitFor();
        // On the third picture this makes Robolectric refuse intents that nothing handles; no crop
        // app is registered, so starting the crop fails and the screen must add the picture
        // without cropping.
        shadowOf(app()).checkActivities(count == 3);
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        if (count < 3) {
            Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(picture, crop.getData());
            // Picture 1 returns RESULT_OK from the crop and picture 2 returns RESULT_CANCELED;
            // both are still expected to add a thumbnail, because the wait below needs the grid to
            // reach count.
            shadowOf(activity).receiveResult(crop, count == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.gridViewAdapter.getCount() == count;
            }
        });
    }

    @Test
    public void picturesAreProcessedAndSentAsOneTiff() throws Exception {
        signIn("driver1");
        PackageManager packages = app().getPackageManager();
        // A camera feature plus a resolvable ACTION_IMAGE_CAPTURE activity make the capture button
        // usable, unlike the next test, which sets up neither.
        shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "Camera";
        shadowOf(packages).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);

        final CreateImageActivity activity = Robolectric.buildActivity(CreateImageActivity.class, forRecord(CreateImageActivity.class)).setup().get();
        final Spinner types = (Spinner) activity.findViewById(R.id.image_type);
        // The document-type spinner is filled from the server in the background; 4 entries are
        // expected.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return types.getCount() == 4;
            }
        });
        send(activity);
        assertEquals("Document type is required to create this record.", toast());
        // Position 2 is expected to hold the type whose id is "POD", which the wait below confirms
        // through activity.imageType.
        types.setSelection(2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.imageType != null && "POD".equals(activity.imageType.getId());
            }
        });
        send(activity);
        assertEquals("An image is required to create this record.", toast());

        takePicture(activity, 1);
        takePicture(activity, 2);
        takePicture(activity, 3);
        // The third thumbnail is kept, then the second (position 1) is long-clicked and its
        // deletion confirmed; two remain, and the kept one moves to index 1.
        ThumbnailViewItem kept = (ThumbnailViewItem) activity.gridViewAdapter.getItem(2);
        activity.gridView.getOnItemLongClickListener().onItemLongClick(activity.gridView, null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the deletion posted by the dialog click run before the grid is counted.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, activity.gridViewAdapter.getCount());
        assertEquals(kept, activity.gridViewAdapter.getItem(1));

        // A wrong password makes the upload fail with the "could not be added" toast; the right
        // password is restored afterwards.
        TmsHttpRequest.setCredentials("driver1", "expired");
        send(activity);
        assertTrue(toast().startsWith("The image could not be added."));
        TmsHttpRequest.setCredentials("driver1", "secret");
        // Removing the kept page's processed file makes sending fail while reading it ("Unable to
        // create new image."); its bytes are then written back so the next send can succeed.
        File page = new File(kept.path);
        byte[] processed = Files.readAllBytes(page.toPath());
        page.delete();
        send(activity);
        assertTrue(toast().startsWith("Unable to create new image."));
        Files.write(page.toPath(), processed);

        send(activity);
        String results = waitFor(new Callable<String>() {
            public String call() {
                String message = String.valueOf(shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
                return message.startsWith("Image added") ? message : null;
            }
        });
        // The success dialog must carry the confirmation number returned by the server.
        assertTrue(results, results.contains("confirmation number:\n\nIMG-9002"));
        // identify prints compression, bit depth, x resolution and width for each page of the TIFF
        // written for upload; two lines means the two remaining pictures became two pages, e.g.
        // "Group4 1 200 1728" each.
        Process identify = new ProcessBuilder("identify", "-format", "%C %z %x %w\\n",
                new File(Environment.getExternalStorageDirectory(), "Android/data/" + app().getPackageName() + "/files/tmp.tiff").getPath()).start();
        assertEquals("Group4 1 200 1728\nGroup4 1 200 1728\n", new String(identify.getInputStream().readAllBytes()));
    }

    @Test
    public void documentTypesThatCannotBeFetchedAndPicturesThatCannotBeReadAreSaid() throws Exception {
        signIn("driver1");
        // With the server stopped, the document-type fetch fails and the screen is expected to
        // toast about permissions.
        server.stop();
        ActivityController<CreateImageActivity> controller = Robolectric.buildActivity(CreateImageActivity.class, forRecord(CreateImageActivity.class)).setup();
        CreateImageActivity activity = controller.get();
        assertEquals("Unable to get document types. This may be a permissions issue.", toast());

        activity.findViewById(R.id.btnImage).performClick();
        // This test registers no camera feature, so the capture button is expected to stay hidden.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.btnCaptureImage).getVisibility());
        File notAPicture = File.createTempFile("picture", ".jpg");
        Files.write(notAPicture.toPath(), "not a picture".getBytes());
        // A text file with a .jpg name stands in for the camera's output, so loading it as an
        // image must fail later.
        activity.imageUri = Uri.fromFile(notAPicture);
        // The screen is made anew while the camera app is open.
        final CreateImageActivity made = controller.recreate().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return made.pb.getVisibility() == View.GONE;
            }
        });
        // The recreated screen is expected to remember imageUri, because the crop it starts after
        // the camera result must target the same file.
        activity = made;
        activity.onActivityResult(CreateImageActivity.CAPTURE_IMAGE, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(notAPicture), shadowOf(activity).getNextStartedActivityForResult().intent.getData());
        // Clears the earlier document-type toast so that toast() waits for the one caused by the
        // crop result.
        ShadowToast.reset();
        activity.onActivityResult(CreateImageActivity.CROP, Activity.RESULT_OK, null);
        assertTrue(toast().startsWith("Could not load image directly from camera."));
    }

    @Test
    public void aRecordsImagesAreListedAndOpenedAsPdf() throws Exception {
        signIn("driver1");
        ImagesListActivity activity = Robolectric.buildActivity(ImagesListActivity.class, forRecord(ImagesListActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.imagesList);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        // An entry's text is expected to be its document description followed by its date and
        // time.
        assertEquals("Bill of lading  12/17/2026 09:40", list.getAdapter().getItem(0).toString());

        list.performItemClick(null, 0, 0);
        Intent pdf = nextStarted(activity);
        assertEquals("application/pdf", pdf.getType());
        // The file the PDF viewer is given must really be a PDF, which is checked by its "%PDF"
        // header.
        assertTrue(new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath())).startsWith("%PDF"));

        // No PDF viewer is registered, so once unresolvable intents are refused, opening the same
        // entry must toast about a missing reader.
        shadowOf(app()).checkActivities(true);
        list.performItemClick(null, 0, 0);
        assertEquals("Unable to find pdf reader. Please install one from the marketplace.", toast());

        assertTrue(optionsMenu(activity).findItem(R.id.menu_new_image).isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_new_image);
        Intent create = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateImageActivity.class.getName(), create.getComponent().getClassName());
        assertEquals("501", create.getStringExtra("id"));

        // Rebuilding the screen with service version 5 revision 9 is expected to hide the
        // new-image menu item.
        ContextWrapper.SERVICE_VERSION = 5;
        ContextWrapper.SERVICE_REVISION = 9;
        activity = Robolectric.buildActivity(ImagesListActivity.class, forRecord(ImagesListActivity.class)).setup().get();
        assertTrue(!optionsMenu(activity).findItem(R.id.menu_new_image).isVisible());
    }
}
