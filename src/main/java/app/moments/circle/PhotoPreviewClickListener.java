/*
 * Opens the photo preview screen at the clicked image, passing the adapter's URL list. The two
 * adapter modes differ in skip code and extras.
 */
package app.moments.circle;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zenbezo.minishare.moments.show.NineRecycleAdapter;
import com.zenbezo.minishare.ui.activity.photopicker.intent.PhotoPreviewIntent;

public class PhotoPreviewClickListener implements View.OnClickListener {
    public final NineRecycleAdapter adapter;
    public final int position;

    public PhotoPreviewClickListener(NineRecycleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // Single-image mode uses skip code 1001 and turns off the transition animation, so the
        // context must be an Activity.
        if (adapter.singleImage) {
            Intent intent = new PhotoPreviewIntent(adapter.context);
            intent.putExtra("extra_current_item", position);
            intent.putStringArrayListExtra("extra_photos", adapter.urls);
            intent.putExtra("skip_code", 1001);
            adapter.context.startActivity(intent);
            ((Activity) adapter.context).overridePendingTransition(0, 0);
        } else {
            // The other mode adds the callback's status sid and the adapter's spanCount under
            // "get_bean_position_id", uses skip code 1002 and keeps the default transition.
            Intent intent = new PhotoPreviewIntent(adapter.context);
            intent.putExtra("extra_current_item", position);
            intent.putStringArrayListExtra("extra_photos", adapter.urls);
            intent.putExtra("get_bean_id", adapter.callback.sid);
            intent.putExtra("get_bean_position_id", adapter.spanCount);
            intent.putExtra("skip_code", 1002);
            adapter.context.startActivity(intent);
        }
    }
}
