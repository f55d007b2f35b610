/*
 * Writes a 2500-byte temporary PNG through FileRequestBody into an in-memory okio Buffer, then
 * checks the bytes, the content type, the length and each progress call. A second body over an
 * empty file with an unknown extension checks the fallback content type.
 */
package com.fenrorex.livaia.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenrorex.livaia.http.FileRequestBody;
import com.fenrorex.livaia.http.ProgressListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okio.Buffer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** FileRequestBody streams the whole file with its content type and reports progress. */
public class UploadBodyTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void streamsFileWithTypeAndProgress() throws Exception {
        byte[] bytes = new byte[2500];
        // A fixed seed gives the same content on every run.
        new Random(7).nextBytes(bytes);
        File png = tmp.newFile("photo.png");
        Files.write(png.toPath(), bytes);
        final List<String> progress = new ArrayList<>();
        FileRequestBody body = new FileRequestBody(png, new ProgressListener() {
            @Override
            public void onProgress(long current, long total, boolean done) {
                progress.add(current + "/" + total + (done ? " done" : ""));
            }
        });
        Buffer sink = new Buffer();
        body.writeTo(sink);

        assertArrayEquals(bytes, sink.readByteArray());
        assertEquals("image/png", body.contentType().toString());
        assertEquals(2500, body.contentLength());
        // Progress comes once per 1024-byte chunk: 1024, then 2048, then the last 452 bytes bring
        // it to 2500, the only call with done set.
        assertEquals("[1024/2500, 2048/2500, 2500/2500 done]", progress.toString());

        File other = tmp.newFile("notes.zzq");
        // The one-argument constructor takes no listener; the unknown extension maps to
        // application/octet-stream.
        assertEquals("application/octet-stream", new FileRequestBody(other).contentType().toString());
    }
}
