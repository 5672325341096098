/*
 * Restarts Fresco for Robolectric with a pool factory whose byte buffers live in Java arrays.
 * initialize shuts the running pipeline down and builds a PoolFactory from the default pool
 * config, replacing only its byte-buffer factory, then starts Fresco again with it. HeapBuffers
 * makes each HeapBuffer in one of three ways: from a size, from a copied array, or by draining a
 * stream through HeapStream. HeapStream gathers the bytes in a ByteArrayOutputStream and snapshots
 * them into a HeapBuffer. A HeapBuffer's array doubles as its open flag, so close and isClosed
 * share that one field.
 */
package com.syrimex.hlstreet;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.memory.PoolConfig;
import com.facebook.imagepipeline.memory.PoolFactory;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferFactory;
import com.facebook.imagepipeline.memory.PooledByteBufferOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The host's part for images under Robolectric: Fresco keeps the bytes it fetches in native
 * memory, whose library (built for Android) does not load on the JVM. Here the same pipeline keeps
 * them on the Java heap; fetching and decoding stay Fresco's own (BitmapFactory decodes in
 * Robolectric's native graphics mode).
 */
final class JvmFresco {

    private JvmFresco() {
    }

    /** Starts Fresco again, as BaseApplication did, with byte buffers on the Java heap. */
    static void initialize(Context context) {
        // TestBaseApplication calls this after BaseApplication.onCreate has set Fresco up, so the
        // old pipeline is shut down before the heap-backed one is installed.
        Fresco.shutDown();
        // Every other pool stays as PoolFactory builds it; only getPooledByteBufferFactory is
        // overridden.
        PoolFactory pools = new PoolFactory(PoolConfig.newBuilder().build()) {
            // One factory per PoolFactory, so repeated calls hand back the same instance.
            private final PooledByteBufferFactory heap = new HeapBuffers();

            @Override
            public PooledByteBufferFactory getPooledByteBufferFactory() {
                return heap;
            }
        };
        Fresco.initialize(context, ImagePipelineConfig.newBuilder(context).setPoolFactory(pools).build());
    }

    private static final class HeapBuffers implements PooledByteBufferFactory {
        @Override
        public PooledByteBuffer newByteBuffer(int size) {
            // A zero-filled array of exactly size bytes; size 0 gives an empty buffer.
            return new HeapBuffer(new byte[size], size);
        }

        @Override
        public PooledByteBuffer newByteBuffer(InputStream in) throws IOException {
            HeapStream out = new HeapStream();
            // Drains the stream in 8192-byte reads until read returns -1; a stream that never ends
            // or blocks holds this call too.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteBuffer();
        }

        @Override
        public PooledByteBuffer newByteBuffer(byte[] bytes) {
            // The clone keeps later writes to the caller's array out of the buffer; a null array
            // throws NullPointerException here.
            return new HeapBuffer(bytes.clone(), bytes.length);
        }

        @Override
        public PooledByteBuffer newByteBuffer(InputStream in, int initialCapacity) throws IOException {
            // The capacity hint is ignored and the stream is drained as in the one-argument form.
            return newByteBuffer(in);
        }

        @Override
        public PooledByteBufferOutputStream newOutputStream() {
            return new HeapStream();
        }

        @Override
        public PooledByteBufferOutputStream newOutputStream(int initialCapacity) {
            return new HeapStream();
        }
    }

    private static final class HeapStream extends PooledByteBufferOutputStream {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public void write(int b) {
            bytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        @Override
        public PooledByteBuffer toByteBuffer() {
            // toByteArray copies, so bytes written after this call do not reach the returned
            // buffer, and its size equals that copy's length.
            return new HeapBuffer(bytes.toByteArray(), bytes.size());
        }

        @Override
        public int size() {
            return bytes.size();
        }
    }

    private static final class HeapBuffer implements PooledByteBuffer {
        /**
         * Not final because close nulls it, which releases the array and is what isClosed reports.
         */
        private byte[] data;
        private final int size;

        HeapBuffer(byte[] data, int size) {
            this.data = data;
            this.size = size;
        }

        @Override
        public int size() {
            return size;
        }

        @Override
        public byte read(int offset) {
            return data[offset];
        }

        @Override
        public void read(int offset, byte[] buffer, int bufferOffset, int length) {
            // Copies no more than the bytes left after offset: with size 10, offset 6 and length
            // 8, Math.min(8, 4) copies 4.
            System.arraycopy(data, offset, buffer, bufferOffset, Math.min(length, size - offset));
        }

        @Override
        public long getNativePtr() {
            // Heap bytes have no native address, so 0 is returned.
            return 0;
        }

        @Override
        public void close() {
            // After this, read calls throw NullPointerException because data is gone.
            data = null;
        }

        @Override
        public boolean isClosed() {
            return data == null;
        }
    }
}
