package ifs.ra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import ifs.ra.obj.Brand;
import ifs.ra.obj.Empresa;
import stubs.keystore.AndroidKeyStoreStandIn;

/** What Globals keeps in the encrypted preferences and when its getters read them. */
@RunWith(RobolectricTestRunner.class)
public class GlobalsPreferencesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();
    private SharedPreferences stored;

    @Before
    public void setUp() {
        AndroidKeyStoreStandIn.install();
        // The preferences the getters read.
        stored = ifs.polls.utils.Utils.new_EncryptedSharedPreferences(ctx);
    }

    @Test
    public void userDataIsStoredUnderTheKeysTheGettersRead() {
        Globals.setUserData(ctx, "41", "asesor", "demo", "http://127.0.0.1:9", "clave41");
        assertEquals("41", stored.getString("user_id", ""));
        assertEquals("asesor", stored.getString("user", ""));
        assertEquals("demo", stored.getString("account", ""));
        assertEquals("http://127.0.0.1:9", stored.getString("host", ""));
        assertEquals("clave41", stored.getString("validation_key", ""));
    }

    @Test
    public void gettersReadThePreferencesOnlyWhileTheirValueIsEmpty() {
        Globals.setvHostBD(ctx, "");
        stored.edit().putString("host", "http://uno").commit();
        assertEquals("http://uno", Globals.getvHost(ctx));
        stored.edit().putString("host", "http://dos").commit();
        assertEquals("http://uno", Globals.getvHost(ctx));

        // An empty currency is stored as the euro sign, which the getter then reads back.
        Globals.setvCurrency(ctx, "");
        assertEquals("€", Globals.getvCurrency(ctx));
    }

    @Test
    public void listsAreStoredAsTheyWereWhenSetAndReadBackFromThePreferences() {
        ArrayList<Empresa> companies = new ArrayList<>(Arrays.asList(
                new Empresa(1L, "Taller Centro", "Madrid", "28001", "910000000", "Madrid", "", "Calle Mayor 1", null)));
        Globals.setvCompanies(ctx, companies);
        companies.add(new Empresa(2L, "Taller Norte", "", "", "", "", "", "", null));
        assertEquals(2, Globals.getvCompanies().size());
        ArrayList<Empresa> read = Globals.getvCompanies(ctx);
        assertEquals(1, read.size());
        assertEquals("Taller Centro", read.get(0).getNombre());
        assertEquals(1L, (long) read.get(0).getId());

        Globals.setvBrands(ctx, new ArrayList<>(Arrays.asList(new Brand(3L, "Solara", 1), new Brand(4L, "Norvik", 2))));
        ArrayList<Brand> brands = Globals.getvBrands(ctx);
        assertEquals(Arrays.asList("Solara", "Norvik"), Arrays.asList(brands.get(0).getBrand(), brands.get(1).getBrand()));
        assertEquals(2, (int) brands.get(1).vehicle_type_id);
    }
}
