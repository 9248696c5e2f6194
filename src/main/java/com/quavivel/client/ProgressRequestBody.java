package com.quavivel.client;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps a request body (the multipart upload) and reports how many bytes of it have been written
 * so far. Content type and length are the wrapped body's, so the multipart boundary is kept.
 */
public class ProgressRequestBody extends RequestBody {

    /**
     * Receives the cumulative number of bytes written, on the main thread.
     */
    public interface ProgressListener {
        void onProgress(float progress);
    }

    private final RequestBody mDelegate;
    private final ProgressListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.mDelegate = delegate;
        this.mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mDelegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mDelegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink));
        mDelegate.writeTo(countingSink);
        countingSink.flush();
    }

    private final class CountingSink extends ForwardingSink {
        private long mBytesWritten;

        CountingSink(Sink delegate) {
            super(delegate);
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            mBytesWritten += byteCount;
            final float written = mBytesWritten;
            if (mListener != null) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgress(written);
                    }
                });
            }
        }
    }
}
