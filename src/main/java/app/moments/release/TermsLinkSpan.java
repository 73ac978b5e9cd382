/*
 * Clickable span for the terms text on the release screen. A tap opens a fixed terms page through
 * AppUtil.openUrl, and the text is drawn holo light blue with no underline or shadow.
 */
package app.moments.release;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import app.util.common.AppUtil;

import com.zenbezo.minishare.moments.release.ReleaseMomentFragment;

public class TermsLinkSpan extends ClickableSpan {
    public final ReleaseMomentFragment fragment;

    public TermsLinkSpan(ReleaseMomentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View widget) {
        // The click acts only while the fragment is attached to its activity.
        if (fragment.isAdded()) {
            AppUtil.openUrl("http://www.app-site.example/Terms_of_Service.html", true);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        // This replaces the link color set by super.updateDrawState, then turns off the underline
        // and shadow.
        ds.setColor(fragment.getResources()
                .getColor(android.R.color.holo_blue_light));
        ds.setUnderlineText(false);
        ds.clearShadowLayer();
    }
}
