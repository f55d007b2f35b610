/*
 * Streams a file into an OkHttp request and reports upload progress to an optional listener. The
 * constructors take the media type from the file name through HttpApi.judgeType and record the
 * file length once. writeTo then copies the file to the sink in chunks of up to 1024 bytes,
 * flushing and reporting the running byte count after each chunk.
 */
package com.fenrorex.livaia.http;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

public class FileRequestBody extends RequestBody {

    private MediaType contentType;
    private File file;
    private ProgressListener listener;
    private long currentBytes;
    private long contentBytes;

    public FileRequestBody(File file) {
        this(file, null);
    }


    public FileRequestBody(File file, ProgressListener listener) {
        this(MediaType.parse(HttpApi.judgeType(file.getName())), file, listener);
    }


    public FileRequestBody(MediaType type, File file, ProgressListener listener) {
        this.contentType = type;
        this.file = file;
        this.listener = listener;
        try {
            // The progress total is fixed here, so later changes to the file's size are not
            // reflected in it.
            contentBytes = contentLength();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    @Override
    public long contentLength() throws IOException {
        return file.length();
    }


    @Override
    public MediaType contentType() {
        return contentType;
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        int length = 0;
        // Each write, a retry too, counts from the start of the file.
        this.currentBytes = 0;
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(file));
            byte[] buffer = new byte[1024];
            while ((length = source.read(buffer)) > 0) {
                sink.write(buffer, 0, length);
                sink.flush();
                this.currentBytes += length;
                // Chunks past the recorded length give no callback. With full 1024-byte reads, a
                // 2500-byte file reports 1024, 2048, then 2500 with done true.
                if (listener != null && currentBytes <= contentBytes) {
                    listener.onProgress(currentBytes, contentBytes, currentBytes >= contentBytes);
                }

            }
        } finally {
            Util.closeQuietly(source);
        }
    }
}
