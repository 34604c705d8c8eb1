/*
 * Covers the shared SyncHandler rules that every server call uses. The static JSON readers fall
 * back to defaults, the setParam writers format values, and a real call is checked in its envelope
 * and path on the test server. The two error routes are also covered: an unknown session reaches
 * catchHandlerMessage, and any other server error reaches syncDone. TestSupport.Done records which
 * route was taken.
 */
package ifs.ra.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;
import java.util.Locale;

import ifs.ra.Globals;
import ifs.ra.ServerTest;
import ifs.ra.TestSupport;
import ifs.ra.TestSupport.Done;
import stubserver.StubServer;

/** The rules every server call rests on: reading answers, writing arguments, the request, the error routes. */
@RunWith(RobolectricTestRunner.class)
public class SyncHandlerTest extends ServerTest {

    /**
     * A single mapper, used both to build the input nodes and to parse the request body the server
     * received.
     */
    private static final ObjectMapper JSON = new ObjectMapper();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void readersGiveTheirDefaultForAbsentOrNullValues() throws Exception {
        // One node holds each kind of value: a number, JSON null, the text "null", an empty
        // string, non-numeric text, flags, dates, a zero date and an array.
        JsonNode n = JSON.readTree("{\"num\":7,\"nulo\":null,\"txtnull\":\"null\",\"vacio\":\"\",\"mal\":\"x\",\"uno\":1,\"dos\":2,"
                + "\"fecha\":\"05/12/2024\",\"cero\":\"0000-00-00\",\"fh\":\"05/12/2024 09:07\",\"lista\":[1,2]}");
        assertEquals("7", SyncHandler.stringFromJSON("num", n));
        assertEquals("", SyncHandler.stringFromJSON("nulo", n));
        assertEquals("", SyncHandler.stringFromJSON("falta", n));
        assertEquals(-1, SyncHandler.intFromJSON("falta", n, -1));
        assertEquals(-1, SyncHandler.intFromJSON("nulo", n, -1));
        // Non-numeric text gives 0, not the default; only an absent key or a null value gives -1.
        assertEquals(0, SyncHandler.intFromJSON("mal", n, -1));
        assertNull(SyncHandler.intFromJSONNull("txtnull", n));
        assertNull(SyncHandler.longFromJSONNull("vacio", n));
        assertEquals(7L, (long) SyncHandler.longFromJSONNull("num", n));
        // Unlike intFromJSON, doubleFromJSON returns the default for non-numeric text.
        assertEquals(-1, SyncHandler.doubleFromJSON("mal", n, -1), 0);
        assertNull(SyncHandler.doubleFromJSONNull("vacio", n, -1));
        assertTrue(SyncHandler.booleanFromJSON("uno", n));
        // Only 1 counts as true; 2 gives false.
        assertFalse(SyncHandler.booleanFromJSON("dos", n));
        // GregorianCalendar months are zero-based, so 11 is December, which matches "05/12/2024"
        // read as dd/MM/yyyy.
        assertEquals(new GregorianCalendar(2024, 11, 5).getTime(), SyncHandler.dateFromJSON("fecha", n));
        assertEquals(new GregorianCalendar(2024, 11, 5, 9, 7).getTime(), SyncHandler.dateTimeFromJSON("fh", n));
        // "0000-00-00", unparseable text and null all give null rather than a date.
        assertNull(SyncHandler.dateFromJSON("cero", n));
        assertNull(SyncHandler.dateFromJSON("mal", n));
        assertNull(SyncHandler.dateFromJSON("nulo", n));
        assertEquals(2, SyncHandler.arrayFromJSON("lista", n).size());
        assertNull(SyncHandler.arrayFromJSON("nulo", n));
        assertNull(SyncHandler.arrayFromJSON("falta", n));
    }

    @Test
    public void writersSendFlagsAsOneOrZeroAndDatesAndNumbersInTheServerFormat() {
        Locale locale = Locale.getDefault();
        // Under es_ES the decimal separator is a comma. The expected "3.00" shows that
        // setParamDouble writes a point regardless of the locale. The locale is restored in
        // finally.
        Locale.setDefault(new Locale("es", "ES"));
        try {
            // No call is made, so the handler only needs a context for its setParam methods.
            SyncHandler handler = new SyncHandlerGetAuxiliars(ctx, null);
            ObjectNode args = JSON.createObjectNode();
            handler.setParamBool("si", true, args);
            handler.setParamBool("no", false, args);
            handler.setParamDate("fecha", new GregorianCalendar(2024, 11, 5, 9, 7).getTime(), args);
            // A null date is written as an empty string, not as JSON null.
            handler.setParamDate("sin_fecha", null, args);
            handler.setParamDateTime("fecha_hora", new GregorianCalendar(2024, 11, 5, 9, 7).getTime(), args);
            // 3 becomes "3.00", while 1.23456 keeps all its decimals: at least two decimals are
            // written, without rounding to two.
            handler.setParamDouble("entero", 3, args);
            handler.setParamDouble("decimales", 1.23456, args);
            assertEquals("{\"si\":1,\"no\":0,\"fecha\":\"05/12/2024\",\"sin_fecha\":\"\",\"fecha_hora\":\"05/12/2024 09:07\","
                    + "\"entero\":\"3.00\",\"decimales\":\"1.23456\"}", args.toString());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void requestGoesInTheEnvelopeToHostMethodAndOperation() throws Exception {
        TestSupport.login("asesor", "asesor1");
        SyncHandlerUpdateDeviceToken handler = new SyncHandlerUpdateDeviceToken(ctx, new Done());
        handler.setId(Globals.getvUserID(ctx));
        // The "+" must arrive URL-encoded, as "ab%2Bcd", inside the body.
        handler.setNotificationToken("ab+cd");
        assertTrue(TestSupport.call(handler).ok);

        StubServer.Request sent = server.lastRequest();
        // The path joins the lower-cased method and operation with a dash: User and
        // UPDATE_DEVICE_TOKEN give "user-update_device_token".
        assertEquals("/inforserveis_api/api/operation/user-update_device_token", sent.path());
        assertTrue(sent.body().contains("\"ab%2Bcd\""));
        // The request body wraps the call in OperationParams, which holds the fixed fields and the
        // args with the session's account, user and key.
        JsonNode op = JSON.readTree(sent.body()).get("OperationParams");
        assertEquals("YOUR_API_TOKEN", op.get("token").asText());
        assertEquals("json", op.get("format").asText());
        assertEquals("IFRAPlugin", op.get("uid").asText());
        assertEquals("User", op.get("method").asText());
        JsonNode args = op.get("args");
        assertEquals("demo", args.get("account").asText());
        assertEquals(Globals.getvUserID(ctx), args.get("user_id").asText());
        assertEquals(Globals.getvValidation_key(ctx), args.get("validation_key").asText());
        assertEquals("UPDATE_DEVICE_TOKEN", args.get("operation").asText());

        // With no host set, the default host is used.
        String defaultHost = Globals.vHostDefault;
        // The default host is pointed at the test server and the stored host is blanked, so the
        // call can only reach the server through the default. The default is restored in finally.
        Globals.vHostDefault = server.url();
        Globals.setvHostBD(ctx, "");
        try {
            assertTrue(TestSupport.call(new SyncHandlerGetAuxiliars(ctx, new Done())).ok);
            assertEquals("/inforserveis_api/api/operation/getauxiliars", server.lastRequest().path());
        } finally {
            Globals.vHostDefault = defaultHost;
        }
    }

    @Test
    public void anUnknownSessionGoesToCatchHandlerMessageOtherErrorsToSyncDone() {
        // A validation key the server does not know is refused as a session error.
        // catchHandlerMessage records caught, and ok stays null because syncDone is never called.
        Globals.setvValidation_key(ctx, "caducada");
        Done refused = TestSupport.call(new SyncHandlerGetAuxiliars(ctx, new Done()));
        assertTrue(refused.caught);
        assertNull(refused.ok);

        // A fresh login gives back a valid key, so the next failure is an ordinary server error.
        TestSupport.login("asesor", "asesor1");
        SyncHandlerGetRecepcio missing = new SyncHandlerGetRecepcio(ctx, new Done());
        // No reception has this id, so the server answers with an error code instead of data.
        missing.setId_ra("999999");
        Done failed = TestSupport.call(missing);
        assertFalse(failed.caught);
        assertFalse(failed.ok);
        // The server's error code is kept on the handler and can be read through getErrorMessage.
        assertEquals("00008_ELEMENT_NOT_FOUND", missing.getErrorMessage());
    }
}
