// Stand-in for Glide's Registry (held by the code, never asked anything).
package com.bumptech.glide;

public class Registry {
}
