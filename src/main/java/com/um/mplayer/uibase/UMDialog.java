/*
 * Builds a themed tip dialog from the umdialog layout. Builder collects a title, a message or
 * custom view, an icon, up to two button labels with click listeners and a dismiss listener.
 * create then inflates the layout, fills it in and returns the dialog without showing it. The
 * screen size given to the Builder sets the dialog's minimum size. A button click runs its
 * listener and then dismisses the dialog, so the dismiss listener follows the button listener.
 */
package com.um.mplayer.uibase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.um.mplayer.R;

public class UMDialog extends Dialog implements DialogInterface{
    public UMDialog(Context context) {
        super(context);
    }

    public UMDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Setters return the builder so calls chain. Values take effect only in create, and setting
     * one twice keeps the last value.
     */
    public static class Builder {
        private Context context;
        private String strTitle;
        private String strMessage;
        private String strPositiveButtonText;
        private String strNegativeButtonText;
        private View contentView;

        private DialogInterface.OnDismissListener dismissListener;
       
        private Drawable icon;
        
        /**
         * Screen size in landscape order: miScreenW always holds the larger side.
         */
        private int miScreenW,miScreenH;

        public Builder(Context context, int screenW,int screenH) {
            this.context = context;
            // keep the larger dimension as the width
            if(screenW < screenH) {
	        	// For example 720 by 1280 is stored as width 1280 and height 720, so create sizes
	        	// the dialog the same whichever orientation was passed.
	        	miScreenW = screenH;
	        	miScreenH = screenW;
	        } else {
	        	miScreenW = screenW;
	        	miScreenH = screenH;
	        }
        }

        /**
         * Set the Dialog title from String
         *
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.strTitle = title;
            return this;
        }

        /**
         * Set the Dialog title from resource
         *
         * @param title
         * @return
         */
        public Builder setTitle(int title) {
            // Resource variants read the text from the builder's context at the moment of the
            // call.
            this.strTitle = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog message from String
         *
         * @param message
         * @return
         */
        public Builder setMessage(String message) {
            this.strMessage = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         *
         * @param message
         * @return
         */
        public Builder setMessage(int message) {
            this.strMessage = (String) context.getText(message);
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        /**
         * Set a custom view shown when no message is set
         *
         * @param v
         * @return
         */
        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * Set the positive button text and it's listener
         *
         * @param positiveButtonText
         * @return
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.strPositiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.strPositiveButtonText = (String) context
                    .getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.strNegativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.strNegativeButtonText = (String) context
                    .getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }


        /**
         * Read inside the button click handlers when they fire, after create has returned.
         */
        DialogInterface.OnClickListener positiveButtonClickListener;

        DialogInterface.OnClickListener negativeButtonClickListener;

        public UMDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final UMDialog umdialog = new UMDialog(context,
                    R.style.umdialogStyle);

            View layout = inflater.inflate(R.layout.umdialog, null);
            // Minimum height is 30% of the shorter screen side and minimum width 60% of the longer
            // side, with fractions truncated. For 1280 by 720 that gives 216 high and 768 wide.
            layout.setMinimumHeight((int) (miScreenH * 0.3));
			layout.setMinimumWidth((int) (miScreenW * 0.6));
            umdialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            ImageView imageIcon = ((ImageView) layout
                    .findViewById(R.id.imageview_icon));

            // A null icon passes null to the image view.
            imageIcon.setImageDrawable(icon);


            // The back key cancels the dialog, and cancelling ends in a dismissal, so the dismiss
            // listener still runs.
            umdialog.setCancelable(true);

            umdialog.setOnDismissListener(dismissListener);
            
            // set the dialog title
            TextView textviewTitle = ((TextView) layout.findViewById(R.id.textview_title));
            textviewTitle.setText(strTitle);
            
            // set the dialog message
            TextView textviewMessage = ((TextView) layout.findViewById(R.id.textview_content));
            // A message takes precedence. The content view replaces the content area's children
            // only when no message was set; with neither, the text view keeps what the layout gave
            // it.
            if (strMessage != null) {
                textviewMessage.setText(strMessage);
            } else if (contentView != null) {
                // if no message set
                // add the contentView to the dialog body
                ((LinearLayout) layout.findViewById(R.id.linearlayout_content))
                        .removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.linearlayout_content))
                        .addView(contentView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            
            Button positiveButton = ((Button) layout.findViewById(R.id.button_positive));
            // Without a label the button is removed from the layout with GONE, not just left
            // blank.
            if (strPositiveButtonText != null) {
                positiveButton.setText(strPositiveButtonText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (positiveButtonClickListener != null) {
                            // The listener receives the dialog itself and BUTTON_POSITIVE, a
                            // constant inherited through DialogInterface.
                            positiveButtonClickListener.onClick(umdialog, BUTTON_POSITIVE);
                        }
                        // dismiss runs after the listener, and also when none was set, which
                        // triggers the dismiss listener registered above.
                        umdialog.dismiss();
                    }
                });
            } else {
                //if no confirm button just set the visibility to GONE
                positiveButton.setVisibility(View.GONE);
            }

            Button negativeButton = ((Button) layout.findViewById(R.id.button_negative));
            if (strNegativeButtonText != null) {
                negativeButton.setText(strNegativeButtonText);
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeButtonClickListener != null) {
                            // Same order as the positive button: the listener first with
                            // BUTTON_NEGATIVE, then dismissal.
                            negativeButtonClickListener.onClick(umdialog, BUTTON_NEGATIVE);
                        }
                        umdialog.dismiss();
                    }
                });
            } else {
                // if no cancel button just set the visibility to GONE
                negativeButton.setVisibility(View.GONE);
            }
            // The dialog is returned unshown; the caller must call show.
            umdialog.setContentView(layout);
            return umdialog;
        }
    }


}
