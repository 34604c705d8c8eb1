/*
 * Login screen that sends the typed credentials or an NFC key through SyncHandlerLogin and, on
 * success, stores the reply in Globals and opens a home activity. Extras arrive through onCreate
 * or onNewIntent and go to getBundle, which fills the fields and keeps any launch_* ids in
 * launchExtras. A password login (doLogin) or an NFC result (onActivityResult) reaches startLogin,
 * which starts the handler and shows a progress dialog. The handler answers through syncDone or
 * catchHandlerMessage, and both clear handlerLogin. goHome uses launchExtras once and then empties
 * it.
 */
package ifs.ra.activities;

import android.content.Intent;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import ifs.ra.Globals;
import ifs.ra.R;
import ifs.ra.Theme;
import ifs.ra.Utils;
import ifs.ra.obj.Empresa;
import ifs.ra.obj.InfoDispositive;
import ifs.ra.sync.SyncHandler;
import ifs.ra.sync.SyncHandlerDelegate;
import ifs.ra.sync.SyncHandlerLogin;

import java.util.ArrayList;

/**
 * Launcher: account, user and password (or an NFC tag) go to the server with login. The reply is
 * kept in Globals and the user goes on to the home of the role: the self-reception kiosk, the GDPR
 * kiosk, the driver's Geocar list, the workshop's ExScheduler or the advisor's MainActivity. A
 * workfile passed by LaunchApp (launch_* extras) opens where LaunchApp would open it.
 */
public class Login extends BaseActivity implements SyncHandlerDelegate {

    // Roles in the login reply. Role 8 is the one DeliveryPreview and ExScheduler treat as the
    // workshop's; the driver and GDPR kiosk codes are those of the server's user data.
    static final int ROL_CHOFER = 3;
    static final int ROL_RGPD = 6;
    static final int ROL_TALLER = 8;

    /**
     * Request codes that onActivityResult uses to tell the preferences result from the NFC reader
     * result; they only need to differ from each other.
     */
    private static final int CODE_PREFERENCIAS = 2;
    private static final int CODE_NFC = 3;

    private EditText etCuenta, etUsuario, etPassword;
    /**
     * The login request in flight, or null when there is none; syncDone compares handlers by
     * identity against this field.
     */
    private SyncHandlerLogin handlerLogin;
    /**
     * Starts empty, so goHome reads 0 for every launch id and the role decides the home until an
     * intent carries launch_workfile_id.
     */
    private Bundle launchExtras = new Bundle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Utils.updateApplicationDialog sends the user here to leave the app.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            // Returns before any view is set up, so this instance ends without touching Globals or
            // the layout.
            finish();
            return;
        }

        // Android requires the window feature to be requested before setContentView adds content;
        // the reverse order throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);

        // Runs before getViews, which reads the saved account and user through Globals.
        Globals.init(this);
        // While Login shows there is no session, so LaunchApp sends a deep link here.
        Globals.set_LoginOk(this, "0");

        // getViews must run first: getBundle writes into etCuenta and etUsuario, which are only
        // assigned there.
        getViews();
        getBundle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When the running Login gets a new intent, setIntent makes later getIntent calls return
        // it, and getBundle may overwrite the fields and launchExtras.
        super.onNewIntent(intent);
        setIntent(intent);
        getBundle(intent);
    }

    private void getViews() {
        etCuenta = findViewById(R.id.etCuenta);
        etUsuario = findViewById(R.id.etUsuario);
        etPassword = findViewById(R.id.etPassword);
        // Prefilled with the last saved values; extras read by getBundle can replace them.
        etCuenta.setText(Globals.getvAccount(this));
        etUsuario.setText(Globals.get_etusuario_value(this));

        Button btnEntrar = findViewById(R.id.btnEntrar);
        btnEntrar.setBackgroundColor(Theme.getBrandColor());
        btnEntrar.setTextColor(Theme.getTextColor());
        btnEntrar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                doLogin();
            }
        });

        ImageView btnPreferencias = findViewById(R.id.btnPreferencias);
        Theme.setImageViewEnabled(this, btnPreferencias, true);
        btnPreferencias.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startActivityForResult(new Intent(Login.this, Preferencias.class), CODE_PREFERENCIAS);
            }
        });

        ImageView btnNfc = findViewById(R.id.btnNfc);
        Theme.setImageViewEnabled(this, btnNfc, true);
        btnNfc.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, NfcOnOff.class);
                // NfcOnOff starts with an empty NFCKEY and INPUT set; the key it returns is read
                // under CODE_NFC in onActivityResult.
                intent.putExtra("NFCKEY", "");
                intent.putExtra("INPUT", true);
                startActivityForResult(intent, CODE_NFC);
            }
        });

        TextView tvCambiarPassword = findViewById(R.id.tvCambiarPassword);
        tvCambiarPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, ChangePassword.class);
                // ChangePassword gets what is typed now; the password is passed untrimmed, as
                // doLogin sends it.
                intent.putExtra("account", etCuenta.getText().toString().trim());
                intent.putExtra("username", etUsuario.getText().toString().trim());
                intent.putExtra("old_password", etPassword.getText().toString());
                startActivity(intent);
            }
        });

        // The recovery page mails a link that opens ChangePassword.
        TextView tvOlvidoPassword = findViewById(R.id.tvOlvidoPassword);
        tvOlvidoPassword.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The recovery URL pattern is filled with the host subdomain first and the
                // lowercased language second.
                String url = String.format(Globals.recovery_password_url, Utils.getHostSubdomain(),
                        Globals.getvLanguage().toLowerCase());
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }

    /** ChangePassword comes back with account and user_name; LaunchApp with the launch_* ids. */
    private void getBundle(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        // Only extras that are present overwrite the fields, so a launch intent without account
        // leaves the typed account as is.
        if (extras.getString("account") != null) etCuenta.setText(extras.getString("account"));
        if (extras.getString("user_name") != null) etUsuario.setText(extras.getString("user_name"));
        // A new Bundle replaces the old one, so ids from an earlier intent never mix with these;
        // keys missing from the extras read as 0.
        if (extras.containsKey("launch_workfile_id")) {
            launchExtras = new Bundle();
            launchExtras.putLong("launch_workfile_id", extras.getLong("launch_workfile_id"));
            launchExtras.putLong("launch_reception_id", extras.getLong("launch_reception_id"));
            launchExtras.putLong("launch_plate_id", extras.getLong("launch_plate_id"));
            launchExtras.putLong("launch_reparation_id", extras.getLong("launch_reparation_id"));
            launchExtras.putInt("launch_status", extras.getInt("launch_status"));
        }
    }

    private void doLogin() {
        String cuenta = etCuenta.getText().toString().trim();
        String usuario = etUsuario.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are sent as typed.
        String password = etPassword.getText().toString();
        // All three fields are required; if any is empty no request starts and only a message is
        // shown.
        if (cuenta.isEmpty() || usuario.isEmpty() || password.isEmpty()) {
            Utils.showMessage(getString(R.string.login_datos_obligatorios), getString(R.string.title_ok), this);
            return;
        }
        // Clears any NFC token kept from an earlier tag login, so this login is recorded as a
        // password login.
        Globals.setvtoken_Nfc(this, "");
        startLogin(cuenta, usuario, password, "");
    }

    /** An NFC login takes the account linked to the tag, and the user from the reply. */
    private void doLoginNfc(String nfckey) {
        // If no account is linked to the tag, the typed account is used; user and password go
        // empty and the key identifies the user.
        String cuenta = Globals.getCuentaFromNfc(this, nfckey);
        if (cuenta.isEmpty()) cuenta = etCuenta.getText().toString().trim();
        Globals.setvtoken_Nfc(this, nfckey);
        startLogin(cuenta, "", "", nfckey);
    }

    private void startLogin(String cuenta, String usuario, String password, String nfc) {
        // Offline, checkInternetConnection itself tells the user.
        if (!Utils.checkInternetConnection(this)) return;
        // The device token is made once and stored, so later logins send the same value.
        String deviceToken = Globals.getvDeviceToken(this);
        if (deviceToken.isEmpty()) {
            deviceToken = Utils.getDeviceToken(this);
            Globals.setvDeviceToken(this, deviceToken);
        }
        InfoDispositive info = new InfoDispositive(this, this);
        // Both device flags are sent as the strings "Si" or "No".
        info.ExistNfc = NfcAdapter.getDefaultAdapter(this) != null ? "Si" : "No";
        info.EnterbyNfc = nfc.isEmpty() ? "No" : "Si";

        // A logout leaves isLoginOut set, which stops every request.
        Globals.isLoginOut = false;
        // A new handler replaces any earlier one, so a late reply from the earlier one fails the
        // identity check in syncDone and is dropped.
        handlerLogin = new SyncHandlerLogin(this, this);
        handlerLogin.setAccount(cuenta);
        handlerLogin.setUsername(usuario);
        handlerLogin.setPassword(password);
        handlerLogin.setNfc(nfc);
        handlerLogin.setDevice_token(deviceToken);
        handlerLogin.setDevice_data(info.GetInfoJson(info));
        handlerLogin.setNotificationToken(Globals.getvFirebaseNotificationToken(this));
        handlerLogin.start();
        // The dialog is kept in progressDialog and removed by hideLoading in either callback.
        progressDialog = Utils.showNewProgressDialog(this, progressDialog, getString(R.string.title_loading));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data or extras, changes nothing.
        if (resultCode != RESULT_OK || data == null || data.getExtras() == null) return;
        if (requestCode == CODE_PREFERENCIAS) {
            // The host chosen in Preferencias is stored as the database host for later requests.
            Globals.setvHostBD(this, data.getExtras().getString("host"));
        } else if (requestCode == CODE_NFC) {
            String nfckey = data.getExtras().getString("NFCKEY");
            // A null or empty key from the reader does not start a login.
            if (nfckey != null && !nfckey.isEmpty()) doLoginNfc(nfckey);
        }
    }

    @Override
    public void syncDone(boolean ok, SyncHandler handler) {
        // Replies from any handler other than the current one are ignored, loading dialog
        // included.
        if (handler != handlerLogin) return;
        hideLoading();
        // Cleared before the result is used, so a new login can start from the message that
        // follows.
        handlerLogin = null;
        SyncHandlerLogin h = (SyncHandlerLogin) handler;
        if (ok) {
            saveLogin(h);
            goHome(h);
        } else if (!h.getCancelled()) {
            String error = h.getErrorMessage();
            // The invalid credentials code is matched without case and shown as the localized
            // wrong password text; a null or empty error falls back to the generic login error.
            if ("01001_INVALID_USERNAME_PASSWORD".equalsIgnoreCase(error))
                error = getString(R.string.passwordincorrecto);
            else if (error == null || error.isEmpty())
                error = getString(R.string.incidenciaentrar);
            Utils.showMessage(error, getString(R.string.title_ok), this);
        }
    }

    @Override
    public void catchHandlerMessage(SyncHandler handler) {
        hideLoading();
        // The loading dialog is hidden in every case, but the field is cleared only when the
        // message belongs to the current login.
        if (handler == handlerLogin) handlerLogin = null;
        if ("OLD_APK_VERSION".equalsIgnoreCase(handler.getErrorMessage()))
            Utils.updateApplicationDialog(this);
        else
            Utils.showMessage(getString(R.string.incidenciaentrar), getString(R.string.title_ok), this);
    }

    /** Keeps the session, the user's data, the branches and the account's settings. */
    private void saveLogin(SyncHandlerLogin h) {
        // An empty host in the reply keeps the host Globals already has.
        String host = h.getHost().isEmpty() ? Globals.getvHost() : h.getHost();
        Globals.setUserData(this, h.getId(), h.getUsername(), h.getAccount(), host, h.getValidationKey());
        Globals.set_LoginOk(this, "1");
        Globals.set_IdUsuario(this, h.getId());
        // The user id from the reply is also stored as the final receptor id.
        Globals.setId_receptor_final(this, h.getId());
        Globals.set_etusuario_value(this, h.getUsername());
        Globals.set_userDmsId(this, h.user_dms_id);
        Globals.setvUserNombreCompleto(this, h.getNombre());
        Globals.setvUserMail(this, h.getMail());
        Globals.setvUserPassword(this, h.getPassword());
        // The language is replaced only when the reply carries one; otherwise the stored language
        // stays.
        if (!h.getLanguage().isEmpty()) Globals.setvLanguage(this, h.getLanguage());
        Globals.setvRole(this, h.getRole());
        Globals.setSecondary_role(this, h.getSecondaryRole());

        ArrayList<Empresa> empreses = h.getEmpreses();
        Globals.setvCompanies(this, empreses);
        // The first company becomes the current one; with an empty list the current company values
        // in Globals are left unchanged.
        if (!empreses.isEmpty()) {
            Empresa e = empreses.get(0);
            Globals.setvCompanyId(this, e.getId());
            Globals.set_idempresa(this, String.valueOf(e.getId()));
            Globals.set_nombreempresa(this, e.getNombre());
            // The address is built as street, newline, postal code and town, newline, province,
            // newline, phone, newline.
            Globals.set_direccioempresa(this, e.getDireccion() + "\n" + e.getCp() + " " + e.getPoblacion() + "\n" + e.getProvincia() + "\n" + e.getTelefono() + "\n");
        }

        // From here the account settings in the reply are copied one to one into Globals.
        Globals.setvCommercialNotifications(this, h.getCommercialNotifications());
        Globals.setvShowAllSchedules(this, h.getShowAllSchedules());
        Globals.setvDiscount(this, h.getDiscount());
        Globals.setvMaxDiscount(this, h.getMaxDiscount());
        Globals.setvSectionType(this, h.section_type);
        Globals.setvTracking(this, h.tracking);
        Globals.setvMechanicKitPrivilege(this, h.mechanic_kit_privilege);
        Globals.setvColor(this, h.color);
        Globals.setvSecondaryColor(this, h.secondary_color);
        Globals.setvUserColor(this, h.user_color);
        Globals.setvUserLogo(this, h.user_logo);
        Globals.setvUserTextColor(this, h.user_text_color);
        Globals.setvUserSecondaryColor(this, h.user_secondary_color);
        Globals.setvTestDriver(this, h.test_driver);
        Globals.setvPPS(this, h.pps);
        Globals.setvValidateAction(this, h.validate_action);
        Globals.setvVehicleClients(this, h.vehicle_clients);
        Globals.setvDAT(this, h.dat);
        Globals.setvGDPR(this, h.gdpr);
        Globals.setvGdprApiType(this, h.gdpr_api_type);
        Globals.setvSlotDuration(this, h.slot_duration);
        Globals.setvStartTime(this, h.start_time);
        Globals.setvEndTime(this, h.end_time);
        Globals.setvPlanning(this, h.planning);
        Globals.setvDMS(this, h.dms);
        Globals.setvDmsType(this, h.dms_type);
        Globals.setvWarehouseRequests(this, h.warehouse_requests);
        Globals.setvBranchLogo(this, h.branch_logo);
        Globals.setvRentacar(this, h.getRentacar());
        Globals.setvBlockWorkfileDone(this, h.block_workfile_done);
        Globals.setvExtensionFromScratch(this, h.extension_from_scratch);
        Globals.setvDiscounts(this, h.discounts);
        Globals.setvUserIncentive(this, h.user_incentive);
        Globals.setvPaymentProvider(this, h.payment_provider);
        Globals.setvReplacementVehicle(this, h.replacement_vehicle);
        Globals.setvShowAllReparationsVisibility(this, h.showAllReparationsVisibility);
        Globals.setvOrGenerator(this, h.orGenerator);
        Globals.setvCapital_letters_code(this, h.capital_letters_code);
        Globals.setvVehicle_mandatory_vin(this, h.vehicle_mandatory_vin);
        Globals.setvCarool(this, h.carool);
        Globals.setvOcw_Active(this, h.ocw_active);
        Globals.setvWyz(this, h.wyz);
        Globals.setvClientDefinitions(this, h.getClientDefinitions());
        Globals.setvPlateDefinitions(this, h.getPlateDefinitions());
        Globals.setvOrDefinitions(this, h.getOrDefinitions());
        Globals.setvDmsSections(this, h.getDmsSections());
        Globals.setvDmsClientTypes(this, h.dms_client_types);
        Globals.setvWebhookSyncs(this, h.webhook_syncs);
    }

    /**
     * A workfile from LaunchApp opens where LaunchApp sends it (1 and 14 reception, 3 to 6
     * workshop); otherwise the role decides. Every home gets the extras MainActivity and
     * ExScheduler read, and GeocarMain IDEMPRESA and empreses.
     */
    private void goHome(SyncHandlerLogin h) {
        Class<?> home;
        // On an empty launchExtras this reads 0, which matches none of the launch branches.
        int launchStatus = launchExtras.getInt("launch_status");
        // The checks run in order: launch workfiles first, then self reception, then role. A
        // workfile id of 12 with status 4 opens ExScheduler even for a driver, while statuses 2 or
        // 7 fall through to the role checks.
        if (launchExtras.getLong("launch_workfile_id") > 0 && (launchStatus == 1 || launchStatus == 14))
            home = MainActivity.class;
        else if (launchExtras.getLong("launch_workfile_id") > 0 && launchStatus >= 3 && launchStatus <= 6)
            home = ExScheduler.class;
        else if (h.getAutoRecepcion() == 1)
            home = AutoRecScheduler.class;
        else if (h.getRole() == ROL_RGPD)
            home = h.gdpr_api_type == 1 ? GDPRApi_form.class : GDPR_form.class;
        else if (h.getRole() == ROL_CHOFER)
            home = GeocarMain.class;
        else if (h.getRole() == ROL_TALLER)
            home = ExScheduler.class;
        else
            home = MainActivity.class;

        Intent intent = new Intent(this, home);
        // Copies launchExtras so the launch ids travel on to the home activity.
        Bundle bundle = new Bundle(launchExtras);
        bundle.putString("IDUSUARIO", h.getId());
        bundle.putString("IDEMPRESA", Globals.get_idempresa(this));
        bundle.putString("NOMBREEMPRESA", Globals.get_nombreempresa(this));
        bundle.putString("DIRECCIOEMPRESA", Globals.get_direccioempresa(this));
        // MAIL is always sent as an empty string.
        bundle.putString("MAIL", "");
        bundle.putString("NOMBRE", h.getUsername());
        bundle.putString("user_dms_id", h.user_dms_id);
        bundle.putSerializable("empreses", h.getEmpreses());
        intent.putExtras(bundle);
        // Emptied so a later login on this screen does not reopen the same workfile.
        launchExtras = new Bundle();
        // The password field is cleared before the home opens.
        etPassword.setText("");
        startActivity(intent);
    }
}
