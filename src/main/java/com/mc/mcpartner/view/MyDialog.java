/*
 * Provides a dialog that spans the screen width, along with a builder that assembles it from a
 * custom layout containing a title, a message and two text buttons. The builder's setters only
 * store values and return the builder for chaining. create() reads those values once, fills in the
 * layout, and hides a button when its text was never set and the message when it is null. Each
 * visible button calls its listener, if there is one, and then dismisses the dialog. show() sets
 * the window attributes after the dialog is shown, so it ends up centred, full width, and as tall
 * as its content.
 */
package com.mc.mcpartner.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mc.mcpartner.R;

public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }

    public MyDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void show() {
        try {
            super.show();
            // These attributes are changed after super.show(), so they apply to the window the
            // dialog has just displayed.
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Removing the decor view's padding lets the full-width layout reach both screen edges
            // instead of being inset.
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(params);
        } catch (Exception e) {
            // Any exception from showing or from the window setup is printed and swallowed, so
            // callers never see a failure here.
            e.printStackTrace();
        }
    }


    public static class Builder {

        private Context context;

        /**
         * Dialogs can be cancelled unless the caller turns this off.
         */
        private boolean cancelable = true;
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        private String title;
        private String message;

        /**
         * Used only when a message is set; it becomes the message view's layout gravity inside its
         * parent.
         */
        private int messageLayoutGravity = Gravity.CENTER_HORIZONTAL;

        public Builder(Context context) {
            this.context = context;
        }




        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;

            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {

            this.title = title;
            return this;
        }


        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessageLayoutGravity(int gravity) {
            this.messageLayoutGravity = gravity;
            return this;
        }



        /**
         * Set the positive button text and it's listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }


        /**
         * Set the negative button text and it's listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public MyDialog create() {
            // instantiate the dialog with the custom Theme
            final MyDialog dialog = new MyDialog(context, R.style.Dialog);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
            TextView title_text = (TextView)layout.findViewById(R.id.title_text);
            TextView message_text = (TextView)layout.findViewById(R.id.message_text);
            TextView sure_text = (TextView)layout.findViewById(R.id.sure_text);
            TextView cancel_text = (TextView)layout.findViewById(R.id.cancel_text);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setCanceledOnTouchOutside(true);
            // Because setCancelable runs after setCanceledOnTouchOutside, the builder's cancelable
            // flag is the last setting applied to the dialog.
            dialog.setCancelable(cancelable);
            // set the confirm button
            if (positiveButtonText != null) {
                sure_text.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    sure_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener receives the dialog and BUTTON_POSITIVE before the
                            // dismiss; the dismiss then happens whatever the listener did.
                            positiveButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_POSITIVE);
                            dialog.dismiss();
                        }
                    });
                } else {
                    // With text but no listener, the button simply closes the dialog.
                    sure_text.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.sure_text).setVisibility(View.GONE);
            }
            // set the cancel button
            if (negativeButtonText != null) {
                cancel_text.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancel_text.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                            dialog.dismiss();
                        }
                    });
                } else {
                    cancel_text.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                layout.findViewById(R.id.cancel_text).setVisibility(View.GONE);
            }
            // set the title
            if (title != null) {
                title_text.setText(title);
            }

            // set the content message
            if (message != null) {
                message_text.setText(message);
                // The cast requires message_text's parent in the layout to be a LinearLayout; any
                // other parent type would throw here.
                LinearLayout.LayoutParams messageParams = (LinearLayout.LayoutParams) message_text.getLayoutParams();
                messageParams.gravity = messageLayoutGravity;
                message_text.setLayoutParams(messageParams);
            } else {
                message_text.setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
