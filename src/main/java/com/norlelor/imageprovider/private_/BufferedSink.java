/*
 * Producer wrapper that writes to an upstream producer and keeps in its own buffer whatever the
 * upstream leaves unwritten. It registers as the upstream's write callback, so when the upstream
 * becomes writable the buffer is flushed and then its own callback is told it can write. Writes
 * and end run on the event loop's thread, and calls from other threads are reposted there. An end
 * requested while data is buffered is deferred until the buffer empties.
 */
package com.norlelor.imageprovider.private_;

public class BufferedSink implements Producer {

    Producer upstream;
    DataBuffer buffer = new DataBuffer();
    WriteCallback callback;
    boolean ended;
    boolean paused;
    /**
     * Caps how many leftover bytes one non-forced drain moves into the buffer; the default is
     * Integer.MAX_VALUE.
     */
    int maxChunk = 0x7fffffff;
    
    public int getMaxChunk() {
        return this.maxChunk;
    }
    
    public BufferedSink(Producer upstream) {
        setUpstream(upstream);
    }
    
    @Override
    public CompletionCallback getCompletionCallback() {
        return this.upstream.getCompletionCallback();
    }
    
    @Override
    public boolean isOpen() {
        return this.upstream.isOpen();
    }
    
    @Override
    public EventLoop getEventLoop() {
        return this.upstream.getEventLoop();
    }
    
    @Override
    public void setCompletionCallback(CompletionCallback handler) {
        this.upstream.setCompletionCallback(handler);
    }
    
    @Override
    public WriteCallback getWriteCallback() {
        return this.callback;
    }
    
    /**
     * While paused nothing is sent. Upstream.end is called only once the buffer is empty and end
     * was requested, and onWritable fires only when the buffer is empty.
     */
    private void flushBuffer() {
        if (this.paused) {
            return;
        }
        if (this.buffer.hasRemaining()) {
            this.upstream.write(this.buffer);
            if (this.buffer.remaining() == 0 && this.ended) {
                this.upstream.end();
            }
        }
        if (!this.buffer.hasRemaining() && this.callback != null) {
            this.callback.onWritable();
        }
    }
    
    @Override
    public void setWriteCallback(WriteCallback callback) {
        this.callback = callback;
    }
    
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            flushBuffer();
        }
    }
    
    /**
     * True whenever anything is buffered or the sink is paused, so new data never skips ahead of
     * buffered bytes.
     */
    public boolean isFull() {
        return this.buffer.hasRemaining() || this.paused;
    }
    
    public void setUpstream(Producer upstream) {
        this.upstream = upstream;
        this.upstream.setWriteCallback(new WriteCallback() {
            @Override
            public void onWritable() {
                flushBuffer();
            }
        });
    }
    
    public Producer getUpstream() {
        return this.upstream;
    }
    
    @Override
    public void end() {
        // Off the loop thread the call is reposted; on it, an empty buffer ends upstream at once,
        // otherwise the ended flag lets flushBuffer end it later.
        if (getEventLoop().getThread() == Thread.currentThread()) {
            if (!this.buffer.hasRemaining()) {
                this.upstream.end();
            } else {
                this.ended = true;
            }
        } else {
            getEventLoop().post(new Runnable() {
                @Override
                public void run() {
                    end();
                }
            });
        }
    }
    
    public void setMaxChunk(int maxChunk) {
        // A negative value is caught only when Java assertions are enabled.
        assert maxChunk >= 0;
        this.maxChunk = maxChunk;
    }
    
    public int getBufferedCount() {
        return this.buffer.remaining();
    }
    
    /**
     * For example, if upstream takes 3 of 10 bytes and maxChunk is 4, then 4 bytes move into the
     * buffer and 3 stay in data; with force all 7 move. When full, nothing is written upstream and
     * all bytes go to the buffer.
     */
    protected void drain(final DataBuffer data, final boolean force) {
        if (getEventLoop().getThread() == Thread.currentThread()) {
            if (!isFull()) {
                this.upstream.write(data);
            }
            if (data.remaining() > 0) {
                int max = Math.min(data.remaining(), this.maxChunk);
                if (force) {
                    max = data.remaining();
                }
                if (max > 0) {
                    data.moveTo(this.buffer, max);
                    return;
                }
                return;
            }
            return;
        }
        // Reposting reruns the whole method on the loop thread, where the full check and the write
        // happen.
        getEventLoop().post(new Runnable() {
            @Override
            public void run() {
                drain(data, force);
            }
        });
    }
    
    @Override
    public void write(DataBuffer data) {
        drain(data, false);
    }
}
