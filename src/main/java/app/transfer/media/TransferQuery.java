package app.transfer.media;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * A query of transfer rows by status group, network kind, device and cloud flag.
 */
public class TransferQuery {
    /**
     * Status groups: 1 waiting (8), 2 running (9), 4 paused (7), 8 done (0), 16 stopped by the
     * network or the peer (10, 11, 12).
     */
    public int statusMask;
    /**
     * Network kinds, one bit per net value: 1 a peer in the group (0), 2 Wi-Fi only (1), 4 any
     * network (2).
     */
    public int cloudMask;
    public String device;
    public List<Integer> cloudIds = new ArrayList<>();
    public String order;

    private static final int[][] STATUS_GROUPS = {{8}, {9}, {7}, {0}, {10, 11, 12}};
    private static final String[] ORDER_COLUMNS = {"_id", "createtime"};

    public void addCloudId(int cloud) {
        cloudIds.add(cloud);
    }

    /**
     * column 0 is the row id, 1 the creation time; direction 1 is ascending, 0 descending.
     */
    public void orderBy(int column, int direction) {
        order = ORDER_COLUMNS[column] + (direction == 1 ? " ASC" : " DESC");
    }

    public Cursor query(ContentResolver resolver, String[] projection, Uri uri) {
        StringBuilder where = new StringBuilder();
        List<String> args = new ArrayList<>();
        List<Integer> statuses = new ArrayList<>();
        for (int bit = 0; bit < STATUS_GROUPS.length; bit++) {
            if ((statusMask & (1 << bit)) != 0) {
                for (int status : STATUS_GROUPS[bit]) {
                    statuses.add(status);
                }
            }
        }
        appendIn(where, args, "status", statuses);
        List<Integer> nets = new ArrayList<>();
        for (int net = 0; net < 3; net++) {
            if ((cloudMask & (1 << net)) != 0) {
                nets.add(net);
            }
        }
        appendIn(where, args, "net", nets);
        appendIn(where, args, "cloud", cloudIds);
        if (device != null) {
            if (where.length() > 0) {
                where.append(" AND ");
            }
            where.append("device=?");
            args.add(device);
        }
        return resolver.query(uri, projection, where.length() > 0 ? where.toString() : null,
                args.toArray(new String[0]), order);
    }

    private static void appendIn(StringBuilder where, List<String> args, String column, List<Integer> values) {
        if (values.isEmpty()) {
            return;
        }
        if (where.length() > 0) {
            where.append(" AND ");
        }
        where.append(column).append(" IN (");
        for (int i = 0; i < values.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(String.valueOf(values.get(i)));
        }
        where.append(')');
    }
}
