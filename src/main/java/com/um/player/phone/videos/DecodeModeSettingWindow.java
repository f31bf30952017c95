/*
 * Full-screen transparent popup for picking one of three decode modes, numbered 0, 1 and 2 and
 * stored under "decode_mode" in the private "umplayer" preferences. On construction the saved
 * mode, default 0, is read and its check mark shown. A tap sets the mode from the tapped view's
 * id, moves the mark, commits the mode, dismisses the popup and then shows a toast for the new
 * mode. show centres the popup over the given parent view.
 */
package com.um.player.phone.videos;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;

public class DecodeModeSettingWindow extends PopupWindow implements IConstants {

   private Context context;

   private View contentView;

   private View smartModeView;

   private View systemModeView;

   private View uBoModeView;

   private ImageView selectedView_1;
   
   private ImageView selectedView_2;
   
   private ImageView selectedView_3;
   
   /**
    * Index 0, 1 or 2 matching the three rows; the same value picks the check mark, is saved, and
    * picks the toast text.
    */
   private int decodeMode = 0;

   public DecodeModeSettingWindow(Context context) {
      super(context);
      this.context = context;

      // Has to run before setContentView, because it creates contentView.
      initContentView();

      setContentView(contentView);

      int width = context.getResources().getDisplayMetrics().widthPixels;
      int height = context.getResources().getDisplayMetrics().heightPixels;

      setWidth(width);
      setHeight(height);
      // A background drawable, together with outside touch and focus, lets a tap outside or the
      // back key dismiss the popup.
      setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置viewwindow背景透明
      setOutsideTouchable(true);
      setFocusable(true);
   }

   private void initContentView() {
      contentView = LayoutInflater.from(context).inflate(
            R.layout.layout_decode2, null);
      smartModeView = contentView.findViewById(R.id.decode_smart);
      smartModeView.setOnClickListener(onClickListener);

      systemModeView = contentView.findViewById(R.id.decode_sys);
      systemModeView.setOnClickListener(onClickListener);

      uBoModeView = contentView.findViewById(R.id.decode_ubo);
      uBoModeView.setOnClickListener(onClickListener);

      selectedView_1 = (ImageView) contentView.findViewById(R.id.decode_smart_selected);
      selectedView_2 = (ImageView) contentView.findViewById(R.id.decode_sys_selected);
      selectedView_3 = (ImageView) contentView.findViewById(R.id.decode_ubo_selected);
      
      SharedPreferences prefs = context.getSharedPreferences("umplayer", Context.MODE_PRIVATE);
      // A stored value outside 0 to 2 matches no case, so every mark keeps its layout visibility.
      decodeMode = prefs.getInt("decode_mode", 0);
      
      changeModeSelectedState(decodeMode);
   }
   
   /**
    * For 0, 1 or 2 exactly one mark is visible and the other two are hidden; any other index
    * changes nothing.
    */
   public void changeModeSelectedState(int mode_index) {
      switch (mode_index) {
      case 0: {
         selectedView_1.setVisibility(View.VISIBLE);
         selectedView_2.setVisibility(View.INVISIBLE);
         selectedView_3.setVisibility(View.INVISIBLE);
      }
         break;

      case 1: {
         selectedView_1.setVisibility(View.INVISIBLE);
         selectedView_2.setVisibility(View.VISIBLE);
         selectedView_3.setVisibility(View.INVISIBLE);
      }
         break;

      case 2: {
         selectedView_1.setVisibility(View.INVISIBLE);
         selectedView_2.setVisibility(View.INVISIBLE);
         selectedView_3.setVisibility(View.VISIBLE);
      }
         break;
      }
   }
   
   public void saveDecodeModeAndExit() {
      
      SharedPreferences prefs = context.getSharedPreferences("umplayer",
            Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();

      editor.putInt("decode_mode", decodeMode);

      // commit writes synchronously; its returned success flag is ignored.
      editor.commit();
      this.dismiss();
   }
 
   public void showChangedTips() {
      // Stays empty for a mode outside 0 to 2, so the toast then shows no text.
      String text = "";
      
      switch ( decodeMode ) {
      case 0:{
         text = context.getString(R.string.decode_smart_tips);
      }break;
      case 1:{
         text = context.getString(R.string.decode_sys_tips);
      }break;
      case 2:{
         text = context.getString(R.string.decode_ubo_tips);
      }break;
      }
      
      Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
   }
   
   private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         // A click from any other id keeps the previous mode, yet still saves, dismisses and
         // toasts.
         switch (v.getId()) {

         case R.id.decode_smart: {
            decodeMode = 0;
         }
            break;
         case R.id.decode_sys: {
            decodeMode = 1;
         }
            break;
         case R.id.decode_ubo: {
            decodeMode = 2;
         }
            break;
         }

         changeModeSelectedState( decodeMode );
         
         saveDecodeModeAndExit();

         // The toast runs after dismiss and still shows, because it uses the context rather than
         // the popup.
         showChangedTips();
      }

   };

   public void show(View parentView) {
      // The parent view only supplies the window token; the popup is centred with no offset.
      showAtLocation(parentView, Gravity.CENTER, 0, 0);
   }

}
