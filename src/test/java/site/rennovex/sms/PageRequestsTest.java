/*
 * Tests how the WebChromeClient answers page requests: file choosers, camera and microphone
 * permission requests, and geolocation prompts. Every fake callback appends to answers, so each
 * test checks the full ordered list of what the page was told. answerPermissions feeds grant
 * results back to the activity for the last permission request, which is what settles any page
 * request left waiting.
 */
package site.rennovex.sms;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the parseResult shadow for every test in this class.
 */
@Config(shadows = PageRequestsTest.ShadowChooserParams.class)
public class PageRequestsTest extends AppTestBase {
    private static final String CAMERA = "android.permission.CAMERA";
    /**
     * Ordered log of outcomes: picked Uri arrays or null, granted resource lists, "denied", and
     * "origin allow" strings.
     */
    private final List<Object> answers = new ArrayList<>();

    private WebChromeClient chrome() {
        return shadowOf(activity.webView).getWebChromeClient();
    }

    /** Robolectric's host has no WebView provider to read a chooser's result: this reads one pick, as it does. */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowChooserParams {
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null && data.getData() != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * A single-file PDF chooser whose createIntent is what the activity is expected to launch.
     */
    private final WebChromeClient.FileChooserParams chooser = new WebChromeClient.FileChooserParams() {
        public int getMode() {
            return MODE_OPEN;
        }

        public String[] getAcceptTypes() {
            return new String[]{"application/pdf"};
        }

        public boolean isCaptureEnabled() {
            return false;
        }

        public CharSequence getTitle() {
            return null;
        }

        public String getFilenameHint() {
            return null;
        }

        public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf");
        }
    };

    /**
     * A fake request from the portal origin that records a grant as its resource list and a deny
     * as "denied".
     */
    private PermissionRequest pageRequest(String... resources) {
        return new PermissionRequest() {
            public Uri getOrigin() {
                return Uri.parse("https://school-portal.example/");
            }

            public String[] getResources() {
                return resources;
            }

            public void grant(String[] granted) {
                answers.add(Arrays.asList(granted));
            }

            public void deny() {
                answers.add("denied");
            }
        };
    }

    @Test
    public void fileChooserHandsBackThePickedFileOrNothing() {
        launch();
        // The first chooser launches a GET_CONTENT picker for a result.
        chrome().onShowFileChooser(activity.webView, answers::add, chooser);
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // A second chooser while one is pending produces exactly one null answer and leaves one
        // callback waiting for the picker.
        chrome().onShowFileChooser(activity.webView, answers::add, chooser);
        assertEquals(Arrays.asList((Object) null), answers);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs/7")));
        assertArrayEquals(new Uri[]{Uri.parse("content://docs/7")}, (Uri[]) answers.get(1));
        // The callback is cleared once answered, so a later result cannot reach it twice.
        assertNull(activity.filePathCallback);
        chrome().onShowFileChooser(activity.webView, answers::add, chooser);
        // A cancelled picker answers null.
        shadowOf(activity).receiveResult(asked, Activity.RESULT_CANCELED, null);
        assertNull(answers.get(2));
    }

    @Test
    public void pageCameraIsGrantedWhenHeldElseAskedAndOtherRequestsDenied() {
        launch();
        // An audio-only request is denied at once; the audio and video request instead makes the
        // activity ask for the camera and wait.
        chrome().onPermissionRequest(pageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE));
        chrome().onPermissionRequest(pageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        assertEquals(Arrays.asList("denied"), answers);
        assertEquals(CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting (0) settles the waiting request by granting both of its resources, audio
        // included.
        answerPermissions(0);
        chrome().onPermissionRequest(pageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        // Refusing (-1) settles the waiting request as denied.
        answerPermissions(-1);
        shadowOf(activity).grantPermissions(CAMERA);
        // Once the camera is held, a video request is granted at once without asking.
        chrome().onPermissionRequest(pageRequest(PermissionRequest.RESOURCE_VIDEO_CAPTURE));
        assertEquals(Arrays.asList("denied",
                Arrays.asList(PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE),
                "denied", Arrays.asList(PermissionRequest.RESOURCE_VIDEO_CAPTURE)), answers);
    }

    @Test
    public void geolocationPromptIsAnsweredWithTheLocationPermission() {
        launch();
        String origin = "https://school-portal.example/";
        chrome().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"),
                Arrays.asList(asked.requestedPermissions));
        // A result carrying a different request code is ignored and answers nothing.
        activity.onRequestPermissionsResult(asked.requestCode + 40, asked.requestedPermissions, new int[]{0, 0});
        assertEquals(0, answers.size());
        // Fine location refused but coarse granted still allows: either permission is enough.
        answerPermissions(-1, 0);
        chrome().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow));
        // Both refused answers false.
        answerPermissions(-1, -1);
        shadowOf(activity).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        // With fine location already held, the prompt is allowed without asking.
        chrome().onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow));
        assertEquals(Arrays.asList(origin + " true", origin + " false", origin + " true"), answers);
    }
}
