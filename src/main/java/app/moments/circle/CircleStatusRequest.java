/*
 * Holds the parameters of one circle-status query, read by CircleStatusRepository.process.
 */
package app.moments.circle;

import app.viewmodel.ModelItem;

public class CircleStatusRequest extends ModelItem {
    public boolean isHomeTimeline;
    public long maxId;
    public int count;
    public String userId;
    public long sinceId;

    public CircleStatusRequest() {

    }

    /**
     * sinceId comes before maxId. The shown callers pass -1 for whichever bound they leave open.
     */
    public CircleStatusRequest(boolean isHome, String userId, final long sinceId,final long maxId, int pageSize) {
        this.isHomeTimeline = isHome;
        this.userId = userId;
        this.sinceId = sinceId;
        this.maxId = maxId;
        this.count = pageSize;
    }
}
