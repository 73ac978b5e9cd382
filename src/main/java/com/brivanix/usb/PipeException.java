/*
 * Checked I/O exception carrying a fixed message about a stalled endpoint.
 */
package com.brivanix.usb;

import java.io.IOException;

public class PipeException extends IOException {
    public PipeException(){
        super("EPIPE, endpoint seems to be stalled");
    }
}
