package com.evrerex.kinglocker.sweetalert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrerex.kinglocker.R;

/**
 * The app's message dialog: a round icon in the colour of the type, a title, a text, a confirm
 * button and an optional cancel button. Setters return the dialog so calls can be chained, and
 * may be called before or after show().
 */
public class SweetAlertDialog extends Dialog {

    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;

    /**
     * Called with the dialog when its button is tapped. The listener decides whether the dialog
     * closes.
     */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private final int alertType;
    private String titleText;
    private String contentText;
    private String confirmText;
    private String cancelText;
    private boolean showCancel;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;

    private ImageView iconView;
    private TextView titleTextView;
    private TextView contentTextView;
    private Button confirmButton;
    private Button cancelButton;

    /**
     * alertType picks the icon colour: ERROR_TYPE (1) red, SUCCESS_TYPE (2) green, 7 (notices
     * such as "no keys left") blue, 8 (questions before a delete) orange.
     */
    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        this.alertType = alertType;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alert_dialog);
        iconView = findViewById(R.id.custom_image);
        titleTextView = findViewById(R.id.title_text);
        contentTextView = findViewById(R.id.content_text);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);

        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        icon.setColor(ContextCompat.getColor(getContext(), colorOfType(alertType)));
        iconView.setImageDrawable(icon);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmClickListener != null) {
                    confirmClickListener.onClick(SweetAlertDialog.this);
                } else {
                    dismissWithAnimation();
                }
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelClickListener != null) {
                    cancelClickListener.onClick(SweetAlertDialog.this);
                } else {
                    cancel();
                }
            }
        });
        updateViews();
    }

    private static int colorOfType(int alertType) {
        switch (alertType) {
            case ERROR_TYPE:
                return R.color.error_stroke_color;
            case SUCCESS_TYPE:
                return R.color.success_stroke_color;
            case 7:
                return R.color.info_stroke_color;
            case 8:
                return R.color.warning_stroke_color;
            default:
                return R.color.info_stroke_color;
        }
    }

    /**
     * Copies the texts into the views once they exist. A missing title or content hides its view.
     */
    private void updateViews() {
        if (titleTextView == null) {
            return;
        }
        titleTextView.setText(titleText);
        titleTextView.setVisibility(titleText == null ? View.GONE : View.VISIBLE);
        contentTextView.setText(contentText);
        contentTextView.setVisibility(contentText == null ? View.GONE : View.VISIBLE);
        confirmButton.setText(confirmText != null ? confirmText : getContext().getString(R.string.dialog_ok));
        cancelButton.setText(cancelText != null ? cancelText : getContext().getString(R.string.dialog_cancel));
        cancelButton.setVisibility(showCancel ? View.VISIBLE : View.GONE);
    }

    public SweetAlertDialog setTitleText(String text) {
        titleText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancelText = text;
        updateViews();
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        showCancel = show;
        updateViews();
        return this;
    }

    /**
     * Without a confirm listener the confirm button just closes the dialog.
     */
    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmClickListener = listener;
        return this;
    }

    /**
     * Without a cancel listener the cancel button cancels the dialog.
     */
    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelClickListener = listener;
        return this;
    }

    /**
     * A screen that has already closed (its reply came after the user left) has no window to
     * hold the dialog: then nothing is shown, as with the progress dialog.
     */
    @Override
    public void show() {
        try {
            super.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the dialog. The app defines no animations, so it closes at once.
     */
    public void dismissWithAnimation() {
        dismiss();
    }
}
