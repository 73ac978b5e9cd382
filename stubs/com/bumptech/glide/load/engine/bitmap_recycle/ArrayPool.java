// Stand-in for Glide's ArrayPool (buffers are plain new arrays here).
package com.bumptech.glide.load.engine.bitmap_recycle;

public interface ArrayPool {
}
