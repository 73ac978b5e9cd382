/*
 * Click listener that dismisses a DeleteCircleDialog and then forwards the same view to an
 * optional wrapped listener.
 */
package app.ui.message;

import android.view.View;

import com.zenbezo.minishare.moments.show.view.DeleteCircleDialog;

public class DismissClickListener implements View.OnClickListener{
    public final DeleteCircleDialog dialog;
    public final View.OnClickListener listener;

    public DismissClickListener(DeleteCircleDialog dialog, View.OnClickListener listener){
        this.dialog=dialog;
        this.listener=listener;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        // A null listener is allowed, so dismissing can be the only effect.
        if(listener!=null){
            listener.onClick(v);
        }
    }
}
