/*
 * Covers start-up, sign-in and sign-out. MainActivity sends a user without a session to
 * LoginActivity and shows the dashboard to one with a session. LoginActivity checks its fields and
 * the password, then stores the user's details and permission values in SessionManager. Fresh
 * SessionManager instances read that stored state back. An unverified user must request access and
 * enter the OTP in VerificationAccess before the inherited login helper succeeds.
 */
package com.zalvotor.hse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class StartTest extends AppTest {

    @Test
    public void launcherWithoutSessionOpensLogin() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The redirect carries FLAG_ACTIVITY_CLEAR_TOP, and the launcher finishes itself.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launcherWithSessionShowsDashboard() throws Exception {
        login("admin", "admin123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The dashboard is an AttachmentFragment in frame_container.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.frame_container) instanceof AttachmentFragment);
        assertEquals("Dashboard", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void loginChecksFieldsAndPasswordThenStoresSession() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) activity.findViewById(R.id.username)).setText("admin");
        activity.findViewById(R.id.btn_login).performClick();
        // A missing password is caught before any request, so the toast can be read at once.
        assertEquals("Please enter username and password.", ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.password)).setText("wrong");
        activity.findViewById(R.id.btn_login).performClick();
        // The password check is answered asynchronously, so the test waits for the toast.
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login leaves no session behind.
        assertFalse(new SessionManager(activity).isLoggedIn());

        ((TextView) activity.findViewById(R.id.password)).setText("admin123");
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        HashMap<String, String> user = new SessionManager(activity).getUserDetails();
        // Name, auth level 1, user id 11 and picture name are joined so one comparison covers all
        // four stored values.
        assertEquals("Asha Rao 1 11 asha.jpg", user.get("name") + " " + user.get("auth") + " " + user.get("user_id") + " " + user.get("pro_pic"));
        // For this user each permission key holds the matching AuthLevel constant.
        assertEquals(AuthLevel.CREATE_OBSERVETION, user.get(SessionManager.KEY_O_CREATE));
        assertEquals(AuthLevel.CLOSE_OBSERVETION, user.get(SessionManager.KEY_O_CLOSE));
        assertEquals(AuthLevel.CREATE_SCORE, user.get(SessionManager.KEY_S_CREATE));
        assertEquals(AuthLevel.VIEW_REPORT, user.get(SessionManager.KEY_R_VIEW));
        assertEquals(AuthLevel.OBSERVATION_EDIT_OBSERVATION_DATE, user.get(SessionManager.KEY_O_EOD));
    }

    @Test
    public void logoutFromMenuEndsSession() throws Exception {
        login("ravi", "ravi123");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onOptionsItemSelected(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_logout));
        assertFalse(new SessionManager(activity).isLoggedIn());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void requestAccessAndOtpLetUnverifiedUserLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_request_access).performClick();
        // Request access needs only a username and is refused without one.
        assertEquals("Please enter username.", ShadowToast.getTextOfLatestToast());
        ((TextView) login.findViewById(R.id.username)).setText("meena");
        ((TextView) login.findViewById(R.id.password)).setText("meena123");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> "Access not verified. Request access first.".equals(ShadowToast.getTextOfLatestToast()));

        login.findViewById(R.id.btn_request_access).performClick();
        // peek waits without consuming the intent; getNextStartedActivity then takes it.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(VerificationAccess.class.getName(), intent.getComponent().getClassName());
        // The user id travels to VerificationAccess as the string "13".
        assertEquals("13", intent.getStringExtra("user_id"));
        VerificationAccess verify = Robolectric.buildActivity(VerificationAccess.class, intent).setup().get();
        assertTrue(((TextView) verify.findViewById(R.id.message_TV)).getText().toString().contains("Meena Iyer"));

        verify.findViewById(R.id.btn_verify).performClick();
        assertEquals("Please Enter OTP.", ShadowToast.getTextOfLatestToast());
        ((TextView) verify.findViewById(R.id.otp_ET)).setText("x" + intent.getStringExtra("otp"));
        verify.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong OTP keeps the screen open for another try.
        assertFalse(verify.isFinishing());

        ((TextView) verify.findViewById(R.id.otp_ET)).setText(intent.getStringExtra("otp"));
        verify.findViewById(R.id.btn_verify).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Access granted. You can log in now."
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Confirming the dialog finishes VerificationAccess.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(verify::isFinishing);
        // The helper logs in only now that access is granted, which completes the check.
        login("meena", "meena123");
    }
}
