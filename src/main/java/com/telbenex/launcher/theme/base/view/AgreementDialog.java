/*
 * Builds the protocol dialog from its layout and reports the user's choice through one listener.
 * It starts out not cancelable, so back presses and outside touches leave it open until
 * setDismissible(true); Agree dismisses it and then calls onAgree.
 */
package com.telbenex.launcher.theme.base.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.launcher.theme.base.R;

/**
 * Asks the user to agree to the data protocol. Agree closes it with onAgree; closing it otherwise,
 * once dismissible, calls onDismiss.
 */
public class AgreementDialog extends Dialog {
    private AgreementListener listener;

    public AgreementDialog(Context context) {
        super(context);
        setContentView(R.layout.agreement_dialog);
        setCancelable(false);
        // Only a cancel reaches onDismiss. The dismiss() on Agree does not, so an agreement does
        // not also call onDismiss.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        findViewById(R.id.agreement_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // The listener is optional; without one the click just closes the dialog.
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
    }

    /**
     * Takes a drawable resource id and the title text.
     */
    public void setLogoAndTitle(int drawable, String title) {
        ((ImageView) findViewById(R.id.agreement_logo)).setImageResource(drawable);
        ((TextView) findViewById(R.id.agreement_title)).setText(title);
    }

    public void setAgreementListener(AgreementListener listener) {
        this.listener = listener;
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
    }

    public interface AgreementListener {
        void onAgree();

        void onDismiss();
    }
}
