/*
 * Checks the binary round trips that the signature record rests on. Values written through
 * Exporter must come back from ImporterImpl in the same order and types, and a delta-coded
 * U32ArrayStream must survive a write and a read. A TimeIndexStream must re-write identical bytes,
 * and a BlobStream takes over an exporter's bytes. A StreamStore archive carries a marker and a
 * checksum, refuses duplicate stream ids and reads back only the streams it holds.
 */
package com.valnevel.ut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.valnevel.sd.stream.TimeIndexStream;
import com.valnevel.ut.exception.ImporterException;
import com.valnevel.ut.exception.StreamStoreException;
import com.valnevel.ut.stream.BlobStream;
import com.valnevel.ut.stream.U32ArrayStream;
import com.valnevel.ut.stream.Utf8Stream;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The binary rules under the signature record: Exporter/Importer, delta coding, the stream store. */
public class StreamRulesTest {

    @Test
    public void importerReadsBackWhatTheExporterWrites() {
        Exporter ex = new Exporter();
        // The reads below follow the same order and types as these writes.
        ex.i32v(0);
        ex.i32v(300);
        ex.i32v(Integer.MAX_VALUE);
        ex.i64v(5_000_000_000_000L);
        ex.i16(-60);
        ex.i32(0x12345678);
        ex.pushString("Añ");
        ex.pushString("");
        byte[] bytes = ex.toByteArray();
        // i32v(0) takes a single byte, so 300 starts at index 1: 0xAC is 44 with the high bit set,
        // 0x02 is 2, and 2·128 + 44 = 300.
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x02}, Arrays.copyOfRange(bytes, 1, 3));

        Importer in = new ImporterImpl(bytes);
        assertEquals(0, in.i32v());
        assertEquals(300, in.i32v());
        assertEquals(Integer.MAX_VALUE, in.i32v());
        assertEquals(5_000_000_000_000L, in.i64v());
        assertEquals(-60, in.i16());
        assertEquals(0x12345678, in.i32());
        // Both a non-ASCII string and an empty one come back unchanged.
        assertEquals("Añ", in.popString());
        assertEquals("", in.popString());
        // size() is 0 once every written value has been read.
        assertEquals(0, in.size());
    }

    private static List<Integer> deltaRoundTrip(List<Integer> values) {
        // The values are written with delta encoding, but the reading stream below is built
        // without one, so the read must take the encoding from the bytes.
        U32ArrayStream out = new U32ArrayStream(StreamId.StreamId_sd_XposData, U32ArrayStream.Encoding.Encoding_delta);
        values.forEach(out::value);
        Exporter ex = new Exporter();
        out.write(ex);
        U32ArrayStream in = new U32ArrayStream(StreamId.StreamId_sd_XposData);
        in.read(new ImporterImpl(ex.toByteArray()));
        return in.m_vector;
    }

    @Test
    public void deltaCodingKeepsRunsOfEqualAndOfDistinctSteps() {
        // The list has runs of equal values (delta 0), equal steps of +5, a drop to a negative
        // value and a jump of 103 from -3 to 100.
        List<Integer> mixed = Arrays.asList(5, 5, 5, 5, 10, 15, 20, 7, 7, -3, 100, 101, 102, 50, 50);
        assertEquals(mixed, deltaRoundTrip(mixed));
        // Every step here differs, including negative values and a jump to 30000.
        List<Integer> distinct = Arrays.asList(1, 4, 2, 9, -7, 30000, 3);
        assertEquals(distinct, deltaRoundTrip(distinct));
        // A single value and an empty list must both round trip.
        assertEquals(Arrays.asList(42), deltaRoundTrip(Arrays.asList(42)));
        assertEquals(Arrays.asList(), deltaRoundTrip(Arrays.asList()));
    }

    @Test
    public void anEmptyTimeIndexIsReadAndWrittenBack() {
        TimeIndexStream out = new TimeIndexStream(StreamId.StreamId_sd_TimeIndex);
        // Nothing is added after reset, so the stream written is empty, and re-writing what was
        // read must give the same bytes.
        out.reset(0, 1000, 16);
        Exporter ex = new Exporter();
        out.write(ex);
        TimeIndexStream in = new TimeIndexStream(StreamId.StreamId_sd_TimeIndex);
        in.read(new ImporterImpl(ex.toByteArray()));
        Exporter again = new Exporter();
        in.write(again);
        assertArrayEquals(ex.toByteArray(), again.toByteArray());
    }

    @Test
    public void blobStreamTakesWhatAnExporterHolds() {
        Exporter ex = new Exporter();
        ex.pushString("NIC");
        BlobStream blob = new BlobStream(StreamId.StreamId_sd_Nic);
        blob.setValue(ex);
        assertArrayEquals(ex.toByteArray(), blob.getValue());
    }

    @Test
    public void storeArchivesWithChecksumAndDecodesStreamsOnDemand() throws Exception {
        StreamStore store = new StreamStore();
        Utf8Stream who = new Utf8Stream(StreamId.StreamId_sd_Who);
        who.setValue("José");
        store.addStream(who);
        // A second stream with an id already in the store is refused.
        assertThrows(StreamStoreException.class, () -> store.addStream(new Utf8Stream(StreamId.StreamId_sd_Who)));
        Exporter ex = new Exporter();
        store.archive(ex);
        byte[] bytes = ex.toByteArray();
        assertEquals('F', bytes[0]);
        assertEquals('S', bytes[1]);

        StreamStore read = new StreamStore();
        read.archive(new ImporterImpl(bytes));
        assertEquals("José", read.getStream(StreamId.StreamId_sd_Who, Utf8Stream.class).getValue());
        // A stream that was never added reads back as null.
        assertNull(read.getStream(StreamId.StreamId_sd_Why, Utf8Stream.class));

        byte[] badSum = bytes.clone();
        // Flipping one bit just after the two marker bytes makes the stored checksum disagree, and
        // archive throws with that message.
        badSum[2] ^= 1;
        assertEquals("Checksum not matched", assertThrows(ImporterException.class,
                () -> new StreamStore().archive(new ImporterImpl(badSum))).getMessage());
    }
}
