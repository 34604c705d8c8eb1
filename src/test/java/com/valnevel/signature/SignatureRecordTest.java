/*
 * Builds one signature record in memory and checks each way it is read back. captured() writes the
 * signer's name, the reason and a SHA-256 hash of DOCUMENT, stores the pen() samples through
 * AndroidCapture, and then seals the store with an MD5 integrity key. The tests archive that store
 * to bytes and read it back. They also render its strokes into a fitted outline, hide the archive
 * in a PNG, export it to ISO 19794-7 binary and ISO 19785-3 XML, and encrypt it with a password.
 * Four of the five tests start from captured(), and each test builds its own store.
 */
package com.valnevel.signature;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.renreria.ink.boundary.BoundaryBuilder;
import com.renreria.ink.path.PathBuilder;
import com.renreria.ink.path.PressurePathBuilder;
import com.renreria.signature.sdk.AdditionalImportIsoData;
import com.valnevel.awt.compatibility.Rectangle;
import com.valnevel.ax.StreamConversion;
import com.valnevel.encryption.EncryptionUtils;
import com.valnevel.graphics.Image;
import com.valnevel.iso.ISO19785_3;
import com.valnevel.iso.ISO19794_7;
import com.valnevel.iso.ISOImporter;
import com.valnevel.iso.xml.BIRType;
import com.valnevel.pad.PenData;
import com.valnevel.sd.SigIter;
import com.valnevel.sd.Types;
import com.valnevel.sd.stream.MetricStream;
import com.valnevel.sd.stream.StrokeStream;
import com.valnevel.signature.capture.AndroidCapture;
import com.valnevel.sx.AxKey;
import com.valnevel.sx.key.IntegrityKey;
import com.valnevel.sx.sigcom.Hash;
import com.valnevel.sx.sigcom.Key;
import com.valnevel.ut.Exporter;
import com.valnevel.ut.Steg;
import com.valnevel.ut.StreamId;
import com.valnevel.ut.StreamStore;
import com.valnevel.ut.exception.ImporterException;
import com.valnevel.ut.integrity.StoreIntegrity.IntegrityStatus;
import com.valnevel.ut.integrity.StoreIntegrity.IntegrityType;
import com.valnevel.ut.stream.U32ArrayStream;

import java.io.ByteArrayOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.crypto.BadPaddingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The signature record behind the licence check: what SigObj.generateSignature stores, and the
 * render, ISO and encryption jobs that read it. Each test starts where the licence check stops.
 */
@RunWith(RobolectricTestRunner.class)
public class SignatureRecordTest {
    /**
     * These bytes are hashed with SHA-256 into the record's what field, and the first test
     * recomputes the digest from the same bytes to compare.
     */
    private static final byte[] DOCUMENT = "Orden de reparación 4711".getBytes();

    /**
     * Robolectric's application, which AndroidCapture and Render.context both need.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    /** Two strokes as SignatureCaptureView records them: 16 ms apart, the first sample dropped on store. */
    private static PenData[] pen() {
        // Each sample gives time, x, y, pressure and then two flags; the fifth argument is false
        // only on the last sample of each stroke.
        List<PenData> pen = new ArrayList<>();
        long t = 1000;
        // Leading sample at (0, 0) and t=1000; once it is dropped, the first test expects the
        // stored times to count from the next sample, starting at 0.
        pen.add(new PenData(t, 0, 0, 1f, true, true));
        for (int i = 0; i <= 10; i++) {
            // First stroke: 11 samples from (40, 60) to (240, 110), with x stepping by 20 and y by
            // 5, at t=1016..1176 and pressure 0.5.
            pen.add(new PenData(t += 16, 40 + 20 * i, 60 + 5 * i, 0.5f, i < 10, true));
        }
        for (int i = 0; i <= 6; i++) {
            // Second stroke: 7 samples at x=100 from y=30 to y=150, at t=1192..1288. That makes 1
            // + 11 + 7 = 19 samples, or 18 once the first is dropped.
            pen.add(new PenData(t += 16, 100, 30 + 20 * i, 1f, i < 6, true));
        }
        return pen.toArray(new PenData[0]);
    }

    /** What DynamicCapture.doCapture and SigWin.storeData write, with an MD5 key and a document hash. */
    private StreamStore captured() throws Exception {
        StreamStore store = new StreamStore();
        SigContextWrite ctx = new SigContextWrite(store);
        ctx.setWho("Ana Pérez");
        ctx.setWhy("Acepto la reparación");
        Hash hash = new Hash();
        hash.setType(IntegrityType.SHA256);
        hash.add(DOCUMENT);
        ctx.setWhat(hash);
        new AndroidCapture(context, 300, 200).store(store, pen(), 0L, 0L);
        Key key = new Key();
        key.set(IntegrityType.MD5, null);
        // Set last because the key is computed over the store as it stands, so a stream rewritten
        // afterwards makes the MD5 check report FAIL, as the first test shows by rewriting who.
        AxKey.build(store, StreamId.StreamId_ut_Integrity, new AxKey.BuildData(key)).set();
        return store;
    }

    @Test
    public void recordIsWrittenAndReadBackWithItsIntegrityAndDocumentHash() throws Exception {
        byte[] fss = StreamConversion.StrmStoreToBytes(captured());
        assertEquals('F', fss[0]);
        assertEquals('S', fss[1]);

        // Rebuild into a fresh store so that every check below reads only what survived the bytes.
        StreamStore read = new StreamStore();
        StreamConversion.BytesToStrmStore(fss, read);
        SigContextRead reader = new SigContextRead(read);
        assertEquals("Ana Pérez", reader.who());
        assertEquals("Acepto la reparación", reader.why());
        // The what field holds the digest itself, so it must equal a SHA-256 of DOCUMENT computed
        // independently here.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(DOCUMENT), reader.what().getHash());
        // The MD5 key set in captured() still matches after the round trip.
        assertEquals(IntegrityStatus.OK, IntegrityKey.build(read, StreamId.StreamId_ut_Integrity, IntegrityType.MD5, null).check());

        SigIter points = new SigIter(read);
        // The second argument is a bitmask; OR-ing the x, y and time flags selects those three
        // values per point across all strokes.
        points.reset(Types.stroke_t.s_all, Types.value_t.v_xpos.getValue() | Types.value_t.v_ypos.getValue() | Types.value_t.v_time.getValue());
        // There are 18 points because the leading sample is gone. The first point is (40, 60) at
        // time 0 and the second is (60, 65) at 16 ms.
        assertEquals(18, points.num());
        assertEquals(40, points.value(points.index(Types.value_t.v_xpos)));
        assertEquals(0, points.value(points.index(Types.value_t.v_time)));
        points.next();
        assertEquals(65, points.value(points.index(Types.value_t.v_ypos)));
        assertEquals(16, points.value(points.index(Types.value_t.v_time)));

        // An extra SHA-256 key written into the read-back store checks OK straight after it is
        // set.
        IntegrityKey extra = IntegrityKey.build(read, StreamId.StreamId_sd_ExtraHash, IntegrityType.SHA256, null);
        extra.set();
        assertEquals(IntegrityStatus.OK, extra.check());

        // Rewriting who after the MD5 key was set changes data the key covers, so its check now
        // fails.
        new SigContextWrite(read).setWho("Otra persona");
        assertEquals(IntegrityStatus.FAIL, IntegrityKey.build(read, StreamId.StreamId_ut_Integrity, IntegrityType.MD5, null).check());

        // Flipping one bit of the last byte makes the import throw instead of returning a damaged
        // store.
        fss[fss.length - 1] ^= 1;
        assertThrows(ImporterException.class, () -> StreamConversion.BytesToStrmStore(fss, new StreamStore()));
    }

    @Test
    public void renderedPngShowsTheStrokesAndCarriesTheRecord() throws Exception {
        StreamStore store = captured();
        // The outline that renderBitmap fills: the strokes scaled to fit the 380 px box.
        RectF outline = renderedOutline(store);
        // The strokes span x 40..240 and y 30..150, which is 200 by 120 px. Since they are wider
        // than tall, the 380 px width sets the scale (380 / 200 = 1.9), so the outline runs from
        // about x=10 to x=390, within 4 px.
        assertEquals(10, outline.left, 4);
        assertEquals(390, outline.right, 4);
        // lower than wide, centred on the box
        assertEquals(400, outline.top + outline.bottom, 2);
        // Scaled by 1.9, the 120 px height becomes about 228 px, so it must stay under the box's
        // 300 px bound.
        assertTrue(outline.bottom - outline.top < 300);

        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // One opaque black pixel sits at the centre; every other pixel of a fresh ARGB_8888 bitmap
        // is 0, which is fully transparent.
        bitmap.setPixel(200, 200, Color.BLACK);
        byte[] fss = StreamConversion.StrmStoreToBytes(store);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Steg.encode hides the archive bytes in the bitmap before it is written out as a 400 by
        // 400 PNG.
        Image.getPng(Steg.encode(bitmap, fss), 400, 400, png);

        Image image = new Image(png.toByteArray());
        assertEquals(400, image.getWidth());
        assertArrayEquals(fss, Steg.decode(image));
        // The mask clears the lowest bit of each colour channel, so the black pixel passes even if
        // the hidden data changed those bits; alpha must stay 0xFF.
        assertEquals(0xFF000000, image.getPixels()[200 * 400 + 200] & 0xFFFEFEFE);
        assertEquals(0, Color.alpha(image.getPixels()[0]));
        // An Image built from bytes that carry no hidden record decodes to null rather than
        // throwing.
        assertNull(Steg.decode(new Image(StreamConversion.StrmStoreToBytes(new StreamStore()))));
    }

    @Test
    public void aDotMadeOfOnePointIsRendered() throws Exception {
        List<PenData> pen = new ArrayList<>(Arrays.asList(pen()));
        // The new samples continue 16 ms after the last pen() sample.
        long t = pen.get(pen.size() - 1).getTime();
        // Two samples at the same point (300, 120), the second ending the stroke, so the stroke
        // has no movement. At x=300 it lies right of both strokes and widens the span to 40..300.
        pen.add(new PenData(t + 16, 300, 120, 1f, true, true));
        pen.add(new PenData(t + 32, 300, 120, 1f, false, true));
        StreamStore store = new StreamStore();
        new AndroidCapture(context, 300, 200).store(store, pen.toArray(new PenData[0]), 0L, 0L);
        // The dot is the rightmost point, so its outline reaches the right edge of the box.
        assertEquals(390, renderedOutline(store).right, 4);
    }

    /**
     * The bounds of the outline that renderBitmap fills for the store's strokes, fitted into the 380 px box at
     * (10, 10): SigObj.renderBitmap(400, 400, PNG, 5, BLACK, WHITE, 0, 0, RenderEncodeData | ARGB_8888 | BackgroundTransparent).
     */
    private RectF renderedOutline(StreamStore store) throws Exception {
        Render render = new Render();
        // Fitting into the rectangle (10, 10)-(390, 390) gives the 380 px box; inkWidth 5 is the
        // pen width of the render call being mirrored.
        render.mode = Render.Mode.fit_rect;
        render.rc = new Rectangle(10, 10, 390, 390);
        render.inkWidth = 5f;
        render.context = context;
        PressurePathBuilder builder = new PressurePathBuilder();
        builder.setNormalizationConfig(0.f, 1.f);
        builder.setMovementThreshold(2);
        // Width follows a sigmoid between 2.5 and 5, which is half and full inkWidth.
        builder.setPropertyConfig(PathBuilder.PropertyName.Width, 2.5f, 5f, Float.NaN, Float.NaN, PathBuilder.PropertyFunction.Sigmoid, 1f, false);
        BoundaryBuilder boundary = new BoundaryBuilder();
        // render fills boundary with the outline of the store's strokes; the outline is then read
        // from boundary, not from a bitmap.
        new SigWin(store).render(render, builder, boundary, false);
        // The rectangle starts inverted so that the first point sets all four edges; if the
        // boundary holds no points, it stays inverted with left at Float.MAX_VALUE.
        RectF bounds = new RectF(Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE);
        // The boundary nests parts, each an iterable of curves, each curve an array of points, and
        // every point widens the box.
        for (Iterable<PointF[]> part : boundary.getBoundary()) {
            for (PointF[] curve : part) {
                for (PointF p : curve) {
                    bounds.set(Math.min(bounds.left, p.x), Math.min(bounds.top, p.y), Math.max(bounds.right, p.x), Math.max(bounds.bottom, p.y));
                }
            }
        }
        return bounds;
    }

    @Test
    public void isoBinaryAndXmlExportsImportBackAsTheSameStrokes() throws Exception {
        StreamStore store = captured();
        Exporter exporter = new Exporter();
        // Writes the ISO 19794-7 binary into the exporter; its first three bytes are the SDI
        // marker.
        ISO19794_7.write(store, exporter);
        byte[] iso = exporter.toByteArray();
        assertEquals("SDI", new String(iso, 0, 3));

        ISO19794_7.BDB bdb = new ISO19794_7.BDB();
        // Parses the binary back into a BDB. The new store built from it takes its who and when
        // from data, and who is then checked to reach the imported store.
        bdb.read(new ISOImporter(iso));
        AdditionalImportIsoData data = new AdditionalImportIsoData();
        data.setWho("Ana Pérez");
        data.setWhen(new Date(1700000000000L));
        StreamStore imported = new StreamStore();
        ISO19794_7.isoToStreamStore(bdb, imported, data);

        assertEquals("Ana Pérez", new SigContextRead(imported).who());
        U32ArrayStream original = store.getStream(StreamId.StreamId_sd_XposData, U32ArrayStream.class);
        U32ArrayStream xs = imported.getStream(StreamId.StreamId_sd_XposData, U32ArrayStream.class);
        U32ArrayStream ts = imported.getStream(StreamId.StreamId_sd_TimeData, U32ArrayStream.class);
        // Dividing the resolution by 1000 gives the pixels-per-millimetre factor used to turn
        // imported micrometre values back into pixels.
        double pxPerMm = store.getStream(StreamId.StreamId_sd_XposHeader, MetricStream.class).resolution() / 1000.0;
        assertEquals(original.m_vector.size(), xs.m_vector.size());
        StrokeStream down = store.getStream(StreamId.StreamId_sd_StroData, StrokeStream.class);
        StrokeStream importedDown = imported.getStream(StreamId.StreamId_sd_StroData, StrokeStream.class);
        for (int i = 0; i < xs.m_vector.size(); i++) {
            // micrometres back to pixels, tenths of a millisecond
            assertEquals(original.getValue(i), xs.getValue(i) / 1000.0 * pxPerMm, 1.0);
            // Sample i lies 16·i ms after the first, which reads as 160·i tenths; for example, the
            // fourth point reads 480.
            assertEquals(16 * i * 10, ts.getValue(i));
            // Pen-down state must match point by point, so the stroke breaks survive the export.
            assertEquals(down.isDown(i), importedDown.isDown(i));
        }

        String xml = ISO19785_3.write(store);
        assertTrue(xml.contains("<BIR xmlns=\"http://standards.iso.org/iso-iec/19785/-3/ed-2/\">"));
        BIRType bir = ISO19785_3.read(xml);
        // The XML BIR wraps the same binary: its BDB element is the Base64 form of the ISO bytes
        // written above.
        assertArrayEquals(iso, Base64.getDecoder().decode(bir.getBDB()));
        // The when field holds local seconds and an offset in minutes, so subtracting offset·60
        // gives UTC seconds; an offset of 60, for example, removes 3600 s. Multiplying by 1000
        // then compares in milliseconds with the BIR creation date.
        long when = new SigContextRead(store).when().localTime - new SigContextRead(store).when().offset * 60L;
        assertEquals(when * 1000, ISO19785_3.getISO8601UTCDate(bir.getBDBInfo().getCreationDate()).getTime());
    }

    @Test
    public void passwordEncryptionRoundTripsTheRecord() throws Exception {
        byte[] fss = StreamConversion.StrmStoreToBytes(captured());
        // Encrypts the archive bytes with a password; the result begins with an 8-byte marker that
        // isEncrypted detects and plain archive bytes lack.
        byte[] encrypted = EncryptionUtils.encrypt(fss, "taller2024");

        assertTrue(EncryptionUtils.isEncrypted(encrypted));
        assertFalse(EncryptionUtils.isEncrypted(fss));
        assertEquals("wgssAES_", new String(encrypted, 0, 8));
        assertArrayEquals(fss, EncryptionUtils.decrypt(encrypted, "taller2024"));
        // A wrong password either fails on padding, recorded here as null, or yields other bytes.
        // Either way the result must differ from the archive, and Arrays.equals against null is
        // false.
        byte[] wrong;
        try {
            wrong = EncryptionUtils.decrypt(encrypted, "otra");
        } catch (BadPaddingException e) {
            wrong = null;
        }
        assertFalse(Arrays.equals(fss, wrong));
    }
}
