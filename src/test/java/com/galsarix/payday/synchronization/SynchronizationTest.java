/*
 * Robolectric tests of synchronization against the API stub. Each test signs in as employee and
 * lets the app settle, then either runs synchronizers directly or starts SynchronizationService
 * with one synchronizer class and waits for its finish broadcast. They cover what happens when the
 * stub forgets its sessions and when signing in again fails. They also check that each
 * synchronizer replaces local rows with the server's, plus two response-mapping details.
 */
package com.galsarix.payday.synchronization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.galsarix.payday.api.PaydayApiClient;
import com.galsarix.payday.api.UnauthorizedException;
import com.galsarix.payday.api.dto.registrations.registrationtypes.RegistrationTypeResponse;
import com.galsarix.payday.api.dto.workplan.WorkScheduleResponse;
import com.galsarix.payday.apistub.PaydayApiStub;
import com.galsarix.payday.host.PaydayHost;
import com.galsarix.payday.model.DatabaseHelper;
import com.galsarix.payday.model.employee.Colleague;
import com.galsarix.payday.model.employee.Profile;
import com.galsarix.payday.model.messageboard.MessageBoardItem;
import com.galsarix.payday.model.messages.Message;
import com.galsarix.payday.model.messages.MessageType;
import com.galsarix.payday.model.registrations.Department;
import com.galsarix.payday.model.registrations.Registration;
import com.galsarix.payday.model.registrations.RegistrationType;
import com.galsarix.payday.model.workplan.WorkScheduleItem;
import com.galsarix.payday.synchronization.synchronizers.ColleaguesSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.DepartmentSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.MessageboardSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.MessagesSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.ProfileSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.RegistrationsSynchronizer;
import com.galsarix.payday.synchronization.synchronizers.Synchronizer;
import com.galsarix.payday.synchronization.synchronizers.WorkPlanSynchronizer;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SynchronizationTest {

    private DatabaseHelper helper;
    /**
     * Finish broadcasts from SynchronizationService, collected by the receiver registered in
     * signIn; the tests expect one per started sync.
     */
    private final List<Intent> finished = new ArrayList<>();

    @Before
    public void signIn() {
        // Signs in and lets the app settle, which fills the tables that the tests below count.
        PaydayHost.signedIn("employee", "employee1");
        PaydayHost.settle(10);
        helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finished.add(intent);
            }
        }, SynchronizationService.intentFilter);
    }

    @Test
    public void forgottenSessionIsRefreshedAndTheSyncGoesOn() throws Exception {
        Dao<MessageBoardItem, Long> board = helper.getDao(MessageBoardItem.class);
        long stored = board.countOf();
        assertTrue(stored > 0);
        // Emptying the table makes the restored count proof that the sync really ran after the
        // session was refreshed.
        board.deleteBuilder().delete();
        // The stub now rejects the stored session, so the service has to sign in again to
        // continue.
        PaydayHost.apiStub().forgetSessions();
        sync(MessageboardSynchronizer.class);
        assertEquals(1, finished.size());
        assertTrue(finished.get(0).getBooleanExtra(SynchronizationService.EXTRA_SUCCESSFUL, false));
        assertEquals(stored, board.countOf());
    }

    @Test
    public void refreshRefusedEndsTheSyncAsFailedAndKeepsLocalData() throws Exception {
        Dao<WorkScheduleItem, Long> plan = helper.getDao(WorkScheduleItem.class);
        long stored = plan.countOf();
        PaydayApiStub stub = PaydayHost.apiStub();
        stub.forgetSessions();
        // With the password changed, the refresh login is refused too. The password is restored in
        // finally so that other tests can still sign in.
        stub.changePassword("employee", "changed");
        try {
            sync(WorkPlanSynchronizer.class);
        } finally {
            stub.changePassword("employee", "employee1");
        }
        assertEquals(1, finished.size());
        assertTrue(!finished.get(0).getBooleanExtra(SynchronizationService.EXTRA_SUCCESSFUL, true));
        assertTrue(finished.get(0).hasExtra(SynchronizationService.EXTRA_PAYDAY_EXCEPTION));
        // The failed sync must not have cleared the work plan.
        assertEquals(stored, plan.countOf());
    }

    @Test
    public void failedDownloadDeletesNothing() throws Exception {
        Dao<Message, Long> messages = helper.getDao(Message.class);
        long stored = messages.countOf();
        assertTrue(stored > 0);
        PaydayHost.apiStub().forgetSessions();
        try {
            // Called directly rather than through the service, so no session refresh happens and
            // UnauthorizedException reaches the test.
            new MessagesSynchronizer(helper).synchronize();
            fail();
        } catch (UnauthorizedException expected) {
            // No row was removed, so nothing is deleted before the download succeeds.
            assertEquals(stored, messages.countOf());
        }
    }

    @Test
    public void eachSynchronizerReplacesLocalRowsWithTheServers() throws Exception {
        // RegistrationsSynchronizer covers both registration types and registrations, and
        // MessagesSynchronizer covers both message types and messages. Each check uses a new
        // synchronizer instance.
        replaces(RegistrationType.class, new RegistrationType(), new RegistrationsSynchronizer(helper));
        replaces(Registration.class, new Registration(), new RegistrationsSynchronizer(helper));
        replaces(MessageType.class, new MessageType(), new MessagesSynchronizer(helper));
        replaces(Message.class, new Message(), new MessagesSynchronizer(helper));
        replaces(MessageBoardItem.class, new MessageBoardItem(), new MessageboardSynchronizer(helper));
        replaces(WorkScheduleItem.class, new WorkScheduleItem(), new WorkPlanSynchronizer(helper));
        replaces(Department.class, new Department(), new DepartmentSynchronizer(helper));
        replaces(Colleague.class, new Colleague(), new ColleaguesSynchronizer(helper));
        Dao<Profile, Long> profiles = helper.getDao(Profile.class);
        // The profile is a single row with id 1 that holds the signed-in user's name.
        new ProfileSynchronizer(helper).synchronize();
        assertEquals(1, profiles.countOf());
        assertEquals("employee", profiles.queryForId(1L).getUserName());
    }

    /**
     * Adds an empty row of the type and runs the synchronizer. It then checks that the row count
     * is back to its earlier value and that the added row's id is gone. The type name labels each
     * failing assertion.
     */
    private <T> void replaces(Class<T> type, T stale, Synchronizer synchronizer) throws Exception {
        Dao<T, Long> dao = helper.getDao(type);
        long stored = dao.countOf();
        assertTrue(type.getSimpleName(), stored > 0);
        dao.create(stale);
        synchronizer.synchronize();
        assertEquals(type.getSimpleName(), stored, dao.countOf());
        // ORMLite's create set the generated id on stale, and extractId reads it back.
        assertNull(type.getSimpleName(), dao.queryForId(dao.extractId(stale)));
    }

    private void sync(Class<? extends Synchronizer> synchronizer) {
        // One class wrapped in an ArrayList, which goes into the intent as a Serializable extra.
        ArrayList<Class> synchronizers = new ArrayList<>();
        synchronizers.add(synchronizer);
        Context app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, SynchronizationService.class).putExtra(SynchronizationService.SYNCHRONIZER_CLASS, synchronizers));
        // Waits for the first finish broadcast; the callers check how many arrived.
        PaydayHost.settle(() -> !finished.isEmpty());
    }

    @Test
    public void workScheduleWithoutItemsLeavesAnEmptyPlan() throws Exception {
        // An anonymous subclass whose initializer calls the protected deleteEntity and
        // saveToDatabase directly, with no network request; synchronize is never called.
        new WorkPlanSynchronizer(helper) {
            {
                deleteEntity(getHelper().<WorkScheduleItem, Long>getDaoWithRuntimeException(WorkScheduleItem.class));
                // A response built with no items must leave an empty plan rather than fail.
                saveToDatabase(new WorkScheduleResponse());
            }
        };
        assertEquals(0, helper.getDao(WorkScheduleItem.class).countOf());
    }

    @Test
    public void refreshAnsweredWithAnErrorEndsTheSyncAsFailed() {
        PaydayHost.apiStub().forgetSessions();
        // Without stored credentials, the refresh cannot sign in.
        PaydayApiClient.setupLoginInfo(null, null); // as signing out does
        sync(MessageboardSynchronizer.class);
        assertEquals(1, finished.size());
        assertFalse(finished.get(0).getBooleanExtra(SynchronizationService.EXTRA_SUCCESSFUL, true));
    }

    @Test
    public void passwordOutsideLatin1StillRefreshesTheSession() {
        PaydayApiStub stub = PaydayHost.apiStub();
        stub.changePassword("employee", "employee\u01421");
        PaydayApiClient.setPassword("employee\u01421"); // as signing in with it does
        stub.forgetSessions();
        try {
            sync(MessageboardSynchronizer.class);
        } finally {
            stub.changePassword("employee", "employee1");
            PaydayApiClient.setPassword("employee1");
        }
        // Success shows that the refresh login was accepted with this password.
        assertTrue(finished.get(0).getBooleanExtra(SynchronizationService.EXTRA_SUCCESSFUL, false));
    }

    @Test
    public void registrationTypeGroupReadsTheBreakFlag() {
        // break is a Java keyword, so the JSON key has to land in the field named _break.
        assertTrue(new Gson().fromJson("{\"typeGroup\":{\"break\":true}}", RegistrationTypeResponse.class).typeGroup._break);
    }
}
