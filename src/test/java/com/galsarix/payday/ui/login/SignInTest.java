/*
 * Robolectric tests of sign-in and the navigation drawer. They cover each role's drawer entries,
 * refused logins, the remembered user name, logout, the forgot-password flow, session renewal and
 * expiry, the registrations entry, and profile and drawer state after database or sync changes.
 * drawer reads entry titles by building each row from the drawer's adapter. syncRegistrations
 * starts SynchronizationService for registrations only. Tests that change PaydayApiStub or stored
 * rows put them back in finally blocks or release the database helper they took.
 */
package com.galsarix.payday.ui.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.galsarix.payday.R;
import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.apistub.PaydayApiStub;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.synchronization.SynchronizationService;
import com.galsarix.payday.synchronization.synchronizers.MessageboardSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.RegistrationsSynchronizer;
import com.galsarix.payday.ui.MainActivity;
import com.galsarix.payday.ui.forgotpassword.ForgotPasswordActivity;
import com.galsarix.payday.ui.registrations.RegistrationsFragment;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.stmt.UpdateBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Test
    public void employeeSeesProfile() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        assertTrue(main instanceof MainActivity);
        // An employee's drawer has no Approval entry.
        assertFalse(drawer(main).contains("Approval"));
        PaydayHost.openDrawerEntry(main, "My profile");
        assertEquals("Emma", ((TextView) main.findViewById(R.id.firstname)).getText().toString());
        assertEquals("Larsen", ((TextView) main.findViewById(R.id.lastname)).getText().toString());
        assertEquals("Shop assistant", ((TextView) main.findViewById(R.id.position)).getText().toString());
    }

    @Test
    public void managerSeesManagerEntries() {
        List<String> entries = drawer(PaydayHost.signedIn("manager", "manager1"));
        // containsAll checks only that these manager entries are present, not their order.
        assertTrue(entries.containsAll(List.of("Employees in department", "Approval", "Statistics", "My profile", "Logout")));
    }

    @Test
    public void wrongPasswordShowsErrorAndStays() {
        Activity login = PaydayHost.signIn("employee", "wrong");
        EditText password = login.findViewById(R.id.password);
        // The wrong-password error is set only after the server answers, so the test waits until
        // the field has an error.
        PaydayHost.settle(() -> password.getError() != null);
        assertEquals(login.getString(R.string.error_incorrect_password), String.valueOf(password.getError()));
        // After refusal the button is usable again, no activity is started, and the login screen
        // is not finishing.
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        assertNull(PaydayHost.startedActivity(login));
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyPasswordIsRefused() {
        Activity login = PaydayHost.signIn("employee", "");
        // An empty password is refused without a server answer: only the password field gets the
        // required-field error, and the username has none.
        PaydayHost.settle(5);
        assertEquals(login.getString(R.string.error_field_required), String.valueOf(((EditText) login.findViewById(R.id.password)).getError()));
        assertNull(((EditText) login.findViewById(R.id.username)).getError());
        assertTrue(login.findViewById(R.id.sign_in_button).isEnabled());
        assertNull(PaydayHost.startedActivity(login));
    }

    @Test
    public void rememberedUserNameFillsTheFormAfterLogout() {
        // signIn with an empty password leaves the form on screen, so this test ticks remember and
        // types the password before clicking itself.
        Activity login = PaydayHost.signIn("employee", "");
        PaydayHost.settle(1);
        ((CheckBox) login.findViewById(R.id.rememberusername)).setChecked(true);
        ((EditText) login.findViewById(R.id.password)).setText("employee1");
        login.findViewById(R.id.sign_in_button).performClick();
        // awaitActivity returns the activity started from the given one, here the main screen and
        // then, after logout, the login screen again.
        Activity main = PaydayHost.awaitActivity(login);
        logout(main);
        Activity again = PaydayHost.awaitActivity(main);
        assertTrue(again instanceof LoginActivity);
        assertEquals("employee", ((EditText) again.findViewById(R.id.username)).getText().toString());
        // Because remember was ticked before sign-in, the new login form is filled with the user
        // name and the box stays checked.
        assertTrue(((CheckBox) again.findViewById(R.id.rememberusername)).isChecked());
    }

    @Test
    public void logoutFromDrawerReturnsToLogin() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        logout(main);
        Activity login = PaydayHost.awaitActivity(main);
        assertTrue(login instanceof LoginActivity);
        // The logout_message extra carries a string resource id. The -1 default makes a missing
        // extra fail the check.
        assertEquals(R.string.logout_successful, login.getIntent().getIntExtra("logout_message", -1));
        assertTrue(main.isFinishing());
        // Without remember ticked, logout leaves the user name field empty.
        assertEquals("", ((EditText) login.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void forgotPasswordShowsTheAnswer() {
        Activity login = PaydayHost.signIn("employee", "");
        PaydayHost.settle(1);
        login.findViewById(R.id.login_more_menu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the forgot-password item, as if that
        // menu entry had been tapped.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_forget_password));
        Activity forgot = PaydayHost.startedActivity(login);
        assertTrue(forgot instanceof ForgotPasswordActivity);
        // The user name typed on the login screen is carried over to the forgot-password screen.
        assertEquals("employee", ((EditText) forgot.findViewById(R.id.username)).getText().toString());
        forgot.findViewById(R.id.birthday_row).performClick();
        PaydayHost.settle(1);
        // The date picker is a fragment found under the "Datepicker" tag; a date is chosen on it
        // and confirmed with its done button.
        DatePickerDialog picker = (DatePickerDialog) ((FragmentActivity) forgot).getSupportFragmentManager().findFragmentByTag("Datepicker");
        picker.onDayOfMonthSelected(1992, 8, 3);
        picker.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
        PaydayHost.settle(1);
        forgot.findViewById(R.id.send_request).performClick();
        // Sending first shows a confirmation dialog. After its positive button is pressed, the
        // test waits for a different dialog, whose message carries the server's answer.
        AlertDialog target = ShadowAlertDialog.getLatestAlertDialog();
        target.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(PaydayHost.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != target));
        assertEquals("Instructions for a new password were sent to emma.larsen@example.com.",
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void forgottenSessionIsRefreshedAndCallsGoOn() throws Exception {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.settle(10);
        // The current session id is kept so the test can tell when the client has obtained a new
        // one.
        String session = PaydayApiClient.getPaydayHeaders().get("X-ApiSession-Id");
        PaydayHost.apiStub().forgetSessions();
        PaydayHost.openDrawerEntry(main, "Open duties");
        // After the server forgets its sessions, the next call through the drawer must renew the
        // session id instead of logging out, so no activity is started.
        assertTrue(PaydayHost.settle(() -> !session.equals(PaydayApiClient.getPaydayHeaders().get("X-ApiSession-Id"))));
        assertNull(PaydayHost.startedActivity(main));
        // A synchronizer run directly afterwards must complete with the renewed session without
        // throwing.
        new MessageboardSynchronizer(OpenHelperManager.getHelper(main, DatabaseHelper.class)).synchronize();
    }

    @Test
    public void sessionThatCannotBeRefreshedLogsOut() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.settle(10);
        PaydayApiStub stub = PaydayHost.apiStub();
        stub.forgetSessions();
        // With the password changed as well, the session can no longer be renewed with the stored
        // login, so the app must send the user to the login screen.
        stub.changePassword("employee", "changed");
        try {
            PaydayHost.openDrawerEntry(main, "Open duties");
            Activity login = PaydayHost.awaitActivity(main);
            assertTrue(login instanceof LoginActivity);
            assertEquals(R.string.session_expired, login.getIntent().getIntExtra("logout_message", -1));
            ((EditText) login.findViewById(R.id.username)).setText("employee");
            ((EditText) login.findViewById(R.id.password)).setText("changed");
            login.findViewById(R.id.sign_in_button).performClick();
            // A one-element array lets the lambda store the activity it finds while waiting for
            // MainActivity to start.
            Activity[] again = new Activity[1];
            assertTrue(PaydayHost.settle(() -> (again[0] = PaydayHost.startedActivity(login)) instanceof MainActivity));
            PaydayHost.settle(2);
            PaydayHost.openDrawerEntry(again[0], "My profile");
            assertEquals("Emma", ((TextView) again[0].findViewById(R.id.firstname)).getText().toString());
        } finally {
            // The password is changed back even if the test fails, so PaydayApiStub again accepts
            // the password the other tests sign in with.
            stub.changePassword("employee", "employee1");
        }
    }

    private static void logout(Activity main) {
        PaydayHost.openDrawerEntry(main, "Logout");
    }

    private static List<String> drawer(Activity main) {
        ListView list = main.findViewById(R.id.left_drawer);
        List<String> titles = new ArrayList<>();
        // Each row is built with a null convertView and its text1 label is read, giving the titles
        // in drawer order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text1)).getText().toString());
        }
        return titles;
    }

    @Test
    public void registrationsExtraOpensRegistrationsBehindQuickRegistration() {
        PaydayHost.signedIn("employee", "employee1");
        // MainActivity is built with the registrations fragment extra; the drawer still begins
        // with Quick registration, and RegistrationsFragment fills the content frame.
        Intent intent = new Intent().putExtra(MainActivity.EXTRA_FRAGMENT, MainActivity.FRAGMENT_REGISTRATIONS);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Quick registration", drawer(main).get(0));
        PaydayHost.settle(2);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RegistrationsFragment);
    }

    @Test
    public void quickRegistrationSyncedLaterComesFirstAndAClosedMenuStaysAsItWas() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        try {
            // Clearing showInQuickRegistration on every stored RegistrationType removes the Quick
            // registration entry. The helper is released in finally even when the update throws.
            UpdateBuilder<RegistrationType, Long> update = helper.<RegistrationType, Long>getDaoWithRuntimeException(RegistrationType.class).updateBuilder();
            update.updateColumnValue("showInQuickRegistration", false);
            update.update();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        } finally {
            OpenHelperManager.releaseHelper();
        }
        // This activity is built after the change, so its drawer starts without the entry.
        ActivityController<MainActivity> later = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(drawer(later.get()).contains("Quick registration"));
        // Syncing registrations stores the types again, and the drawer is rebuilt with Quick
        // registration first and Logout still last.
        syncRegistrations(later.get());
        List<String> entries = drawer(later.get());
        assertEquals("Quick registration", entries.get(0));
        assertEquals("Logout", entries.get(entries.size() - 1));

        // The adapter of a drawer whose activity has been destroyed must stay the same object
        // after a later sync started from another activity, so a closed screen's menu is not
        // rebuilt.
        ListAdapter closedMenu = ((ListView) later.get().findViewById(R.id.left_drawer)).getAdapter();
        later.pause().stop().destroy();
        syncRegistrations(main);
        assertSame(closedMenu, ((ListView) later.get().findViewById(R.id.left_drawer)).getAdapter());
    }

    @Test
    public void profileWithoutStoredRowOpensEmpty() {
        Activity main = PaydayHost.signedIn("employee", "employee1");
        PaydayHost.settle(10);
        DatabaseHelper helper = OpenHelperManager.getHelper(main, DatabaseHelper.class);
        // All Profile rows are deleted; opening My profile must then show empty fields rather than
        // fail.
        DatabaseHelper.deleteEntity(helper.getDaoWithRuntimeException(Profile.class));
        OpenHelperManager.releaseHelper();
        PaydayHost.openDrawerEntry(main, "My profile");
        assertEquals("", ((TextView) main.findViewById(R.id.firstname)).getText().toString());
    }

    private static void syncRegistrations(Activity from) {
        // SYNCHRONIZER_CLASS is given an ArrayList holding just RegistrationsSynchronizer, so the
        // service runs only that synchronizer.
        from.startService(new Intent(from, SynchronizationService.class)
                .putExtra(SynchronizationService.SYNCHRONIZER_CLASS, new ArrayList<>(List.of(RegistrationsSynchronizer.class))));
        PaydayHost.settle(5);
    }
}
