/*
 * Runs the incentive screen end to end under Robolectric. Each test logs in with its own account,
 * builds the workshop home from the login intent, taps its incentive button and builds
 * UserIncentive from the intent that tap started. One account expects a single row, a points total
 * and a close button that finishes the screen. The other expects a zero-incentive dialog whose
 * continue button finishes it.
 */
package ifs.ra.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.WorkshopSupport;
import ifs.ra.obj.CheckDealerType;

/** The user's incentive points, opened from the workshop's home on the dealers' DMS that has them. */
@RunWith(RobolectricTestRunner.class)
public class UserIncentiveTest extends ServerTest {

    @After
    public void tearDown() {
        // Called after every test, whether it passed or not, so the next test builds its home from
        // reset dates.
        WorkshopSupport.resetHomeDates();
    }

    private UserIncentive open(String user, String password) {
        Intent intent = TestSupport.login(user, password);
        // The account must resolve to DMS_AURGI before the home is built, because the tap below
        // expects that home's incentive button.
        assertEquals(CheckDealerType.DMS_AURGI, Globals.getvDMS(RuntimeEnvironment.getApplication()).intValue());
        ExScheduler home = Robolectric.buildActivity(ExScheduler.class, intent).setup().get();
        TestSupport.tap(home, R.id.btnUserIncentive);
        Intent next = TestSupport.started(UserIncentive.class);
        return Robolectric.buildActivity(UserIncentive.class, next).setup().get();
    }

    @Test
    public void listsTheUsersIncentivesWithTheirTotal() {
        UserIncentive incentives = open("incentivos", "incentivos1");
        LinearLayout rows = incentives.findViewById(R.id.llList);
        // The rows are awaited rather than asserted at once. This account is expected to produce
        // exactly one row, and the checks below read that row.
        TestSupport.waitFor(() -> rows.getChildCount() == 1);
        TestSupport.shown(rows.getChildAt(0));
        assertTrue(WorkshopSupport.text(rows.getChildAt(0)).contains("Talleres Centro"));
        assertTrue(WorkshopSupport.text(TestSupport.shown(incentives, R.id.tvTotalValue)).contains("Puntos"));
        assertEquals("Total: ", TestSupport.<android.widget.TextView>shown(incentives, R.id.tvTotalValueLabel).getText().toString());
        TestSupport.shown(incentives, R.id.btnAccept);
        // The close button, not btnAccept, is the one tapped and expected to finish the activity.
        TestSupport.tap(incentives, R.id.btnCloseDialog);
        assertTrue(incentives.isFinishing());
    }

    @Test
    public void aUserWithoutIncentivesIsToldSoAndTheScreenCloses() {
        UserIncentive incentives = open("sinpuntos", "sinpuntos1");
        // The null check comes first, so the dialog text is read only once a dialog exists.
        TestSupport.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && TestSupport.dialogText().contains(incentives.getString(R.string.title_zero_user_incentive)));
        WorkshopSupport.press(R.id.btnContinue);
        assertTrue(incentives.isFinishing());
    }
}
