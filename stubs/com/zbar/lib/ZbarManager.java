// Stand-in for ZBar's decoder: hands on to the real zxing reader.
package com.zbar.lib;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class ZbarManager {
    /**
     * Decodes a barcode or QR code in the camera frame (Y plane first, as the camera gives it),
     * within the crop area when crop is set; null when none is found.
     */
    public static String decode(byte[] data, int width, int height, boolean crop, int x, int y,
            int cropWidth, int cropHeight) {
        PlanarYUVLuminanceSource source = crop
                ? new PlanarYUVLuminanceSource(data, width, height, x, y, cropWidth, cropHeight, false)
                : new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (NotFoundException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
