package app.screen;

/**
 * Computes related integers by screen settings.
 */
public class MathUtils {
    /**
     * Example: width 1080, density 3, xCount 4, minCellWidth 50: 5·50·3 = 750, then (1080−750)/4 =
     * 82.
     */
    public static int computeGap(int xCount, int minCellWidth) {
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        float cellsWidthPift = (xCount + 1) * minCellWidth * metrics.density;
        float surplusCellWidthPift = metrics.screenWidth - cellsWidthPift;
        float gapPift = surplusCellWidthPift / xCount;
        return (int) gapPift;
    }

    /** A random whole number from min to max, both included. */
    public static int randomInRange(int min, int max) {
        return min + new java.util.Random().nextInt(max - min + 1);
    }

    /** Width in pixels of one of xCount equal cells across the screen, with gapDp between them. */
    public static int ratioOf(int xCount, int gapDp) {
        ScreenMetrics metrics = ScreenMetrics.getInstance();
        return (int) ((metrics.screenWidth - (xCount - 1) * gapDp * metrics.density) / xCount);
    }
}
