// Stand-in for the ad SDK's AdDatabase (plain: no ad is ever stored, so none is found).
package adsdk.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdDatabase {
    public AdDatabase(Context context) {
    }

    /** The stored ads: none. */
    public List<AdInfo> queryAds() {
        return new ArrayList<>();
    }
}
