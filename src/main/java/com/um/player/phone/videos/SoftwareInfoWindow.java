/*
 * Full-screen transparent popup that shows the about layout. Its confirm button closes it through
 * finish. show centres it over the given parent view, and because it is focusable and
 * outside-touchable, a tap outside or the back key also closes it.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;

public class SoftwareInfoWindow extends PopupWindow implements IConstants {

   private Context context;

   private View contentView;
   
   private ImageView okView;

   public SoftwareInfoWindow(Context context) {
      super(context);
      this.context = context;

      // Creates contentView and wires the confirm button; it must come before setContentView.
      initContentView();

      setContentView(contentView);

      int width = context.getResources().getDisplayMetrics().widthPixels;
      int height = context.getResources().getDisplayMetrics().heightPixels;

      setWidth(width);
      setHeight(height);
      // Without a background, taps outside and the back key would not dismiss the popup.
      setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置viewwindow背景透明
      setOutsideTouchable(true);
      setFocusable(true);
   }

   private void initContentView() {
      contentView = LayoutInflater.from(context).inflate(
            R.layout.layout_about, null);
      
      okView = (ImageView) contentView.findViewById(R.id.confirm_btn);
      okView.setOnClickListener(onClickListener);
   }

   /**
    * Public so callers can close the window too; it only dismisses.
    */
   public void finish() {
      this.dismiss();
   }
   
   private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {

         finish();
      }

   };

   public void show(View parentView) {
      showAtLocation(parentView, Gravity.CENTER, 0, 0);
   }

}
