/*
 * Full-screen transparent popup for choosing one of five app backgrounds, numbered 1, 2, 4, 5 and
 * 6 and stored under "wallpaper_index" in the private "umplayer" preferences, default 1.
 * Construction reads the saved index and shows its check mark. show records the parent view as
 * mainContainer and centres the popup over it. A tap maps the view id to an index, and
 * changeSelectedState moves the mark and stores that index. Then changeWallpaper sets
 * mainContainer's background, commits the index and dismisses. changeWallpaper relies on
 * mainContainer, so it must only run after show.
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

import com.um.mplayer.R;
import com.um.player.phone.util.IConstants;

public class WallpaperSettingWindow extends PopupWindow implements IConstants {

   private Context context;

   private View contentView;

   /**
    * The five tappable rows are numbered 1, 2, 4, 5 and 6, matching their ids; no row numbered 3
    * exists here.
    */
   private View wallpaper_1;

   private View wallpaper_2;

   private View wallpaper_4;

   private View wallpaper_5;

   private View wallpaper_6;

   private ImageView selectedView_1;
   
   private ImageView selectedView_2;
   
   private ImageView selectedView_4;
   
   private ImageView selectedView_5;
   
   private ImageView selectedView_6;
   
   /**
    * The chosen background index; the cases here handle only 1, 2, 4, 5 and 6.
    */
   private int wallpaper_index = 1;
   
   /**
    * Set in show and null until then; changeWallpaper calls setBackgroundResource on it.
    */
   private View mainContainer;

   public WallpaperSettingWindow(Context context) {
      super(context);
      this.context = context;

      // Creates contentView, wires the rows and reads the saved index; it must come before
      // setContentView.
      initContentView();

      setContentView(contentView);

      int width = context.getResources().getDisplayMetrics().widthPixels;
      int height = context.getResources().getDisplayMetrics().heightPixels;

      setWidth(width);
      setHeight(height);
      setBackgroundDrawable(new ColorDrawable(0x00000000));// 设置viewwindow背景透明
      setOutsideTouchable(true);
      setFocusable(true);
   }

   private void initContentView() {
      contentView = LayoutInflater.from(context).inflate(
            R.layout.layout_wallpaper, null);
      wallpaper_1 = contentView.findViewById(R.id.wallpaper_1);
      wallpaper_1.setOnClickListener(onClickListener);

      wallpaper_2 = contentView.findViewById(R.id.wallpaper_2);
      wallpaper_2.setOnClickListener(onClickListener);

      wallpaper_4 = contentView.findViewById(R.id.wallpaper_4);
      wallpaper_4.setOnClickListener(onClickListener);

      wallpaper_5 = contentView.findViewById(R.id.wallpaper_5);
      wallpaper_5.setOnClickListener(onClickListener);

      wallpaper_6 = contentView.findViewById(R.id.wallpaper_6);
      wallpaper_6.setOnClickListener(onClickListener);

      selectedView_1 = (ImageView) contentView.findViewById(R.id.wallpaper_1_selected);
      selectedView_2 = (ImageView) contentView.findViewById(R.id.wallpaper_2_selected);
      
      selectedView_4 = (ImageView) contentView.findViewById(R.id.wallpaper_4_selected);
      
      selectedView_5 = (ImageView) contentView.findViewById(R.id.wallpaper_5_selected);
      
      selectedView_6 = (ImageView) contentView.findViewById(R.id.wallpaper_6_selected);
      
      SharedPreferences prefs = context.getSharedPreferences("umplayer", Context.MODE_PRIVATE);
      wallpaper_index = prefs.getInt("wallpaper_index", 1);
      
      // A saved value outside the five cases shows no mark, but it still becomes wallpaper_index
      // through changeSelectedState.
      changeSelectedState(wallpaper_index);
   }
   
   /**
    * Each case shows its own mark and hides the other four. Unlike the switch, the assignment at
    * the end runs for any id, so an unmatched value such as -1 still becomes the current index.
    */
   public void changeSelectedState(int id) {
      switch (id) {
      case 1: {
         selectedView_1.setVisibility(View.VISIBLE);
         selectedView_2.setVisibility(View.INVISIBLE);
         
         selectedView_4.setVisibility(View.INVISIBLE);
         
         selectedView_5.setVisibility(View.INVISIBLE);
         
         selectedView_6.setVisibility(View.INVISIBLE);
      }
         break;

      case 2: {
         selectedView_1.setVisibility(View.INVISIBLE);
         selectedView_2.setVisibility(View.VISIBLE);
         
         selectedView_4.setVisibility(View.INVISIBLE);
         
         selectedView_5.setVisibility(View.INVISIBLE);
         
         selectedView_6.setVisibility(View.INVISIBLE);
      }
         break;

      case 4: 
         selectedView_1.setVisibility(View.INVISIBLE);
         selectedView_2.setVisibility(View.INVISIBLE);
         
         selectedView_4.setVisibility(View.VISIBLE);
         
         selectedView_5.setVisibility(View.INVISIBLE);
         
         selectedView_6.setVisibility(View.INVISIBLE);
         
         break;
         
      case 5: 
         selectedView_1.setVisibility(View.INVISIBLE);
         selectedView_2.setVisibility(View.INVISIBLE);
         
         selectedView_4.setVisibility(View.INVISIBLE);
         
         selectedView_5.setVisibility(View.VISIBLE);
         
         selectedView_6.setVisibility(View.INVISIBLE);
         
         break;
         
      case 6: 
         selectedView_1.setVisibility(View.INVISIBLE);
         selectedView_2.setVisibility(View.INVISIBLE);
         
         selectedView_4.setVisibility(View.INVISIBLE);
         
         selectedView_5.setVisibility(View.INVISIBLE);
         
         selectedView_6.setVisibility(View.VISIBLE);
         break;
      }
      
      // Assigned after the switch so that changeWallpaper, called next by the click handler, reads
      // the new choice.
      wallpaper_index = id;
   }
   
   
   /**
    * For an index outside the five cases the background stays as it is, but the index is still
    * committed and the popup still dismissed.
    */
   public void changeWallpaper() {
      switch (wallpaper_index) {
      case 1: {
         mainContainer.setBackgroundResource(R.drawable.bg_app1);
      }
         break;
      case 2: {
         mainContainer.setBackgroundResource(R.drawable.bg_app2);
      }
         break;
      case 4: {
         mainContainer.setBackgroundResource(R.drawable.bg_app4);
      }
         break;
      case 5: {
         mainContainer.setBackgroundResource(R.drawable.bg_app5);
      }
         break;
      case 6: {
         mainContainer.setBackgroundResource(R.drawable.bg_app6);
      }
         break;
      }
      
      // Committed for every index, including unmatched ones.
      SharedPreferences prefs = context.getSharedPreferences("umplayer",
            Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();

      editor.putInt("wallpaper_index", wallpaper_index);

      editor.commit();
      
      dismiss();
   }
   
   private View.OnClickListener onClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
         // Stays -1 when the id matches no row. It then flows through changeSelectedState, where
         // no mark moves, into changeWallpaper, where it is saved as -1 and the next open shows no
         // mark.
         int changedIndex = -1;
    
         switch (v.getId()) {

         case R.id.wallpaper_1: {
            changedIndex = 1;
         }
            break;
         case R.id.wallpaper_2: {
            changedIndex = 2;
         }
            break;
         case R.id.wallpaper_4: {
            changedIndex = 4;
         }
            break;
         case R.id.wallpaper_5: {
            changedIndex = 5;
         }
            break;
         case R.id.wallpaper_6: {
            changedIndex = 6;
         }
            break;
         }

         // Order matters: changeWallpaper reads wallpaper_index, which this call has just set.
         changeSelectedState( changedIndex );
         changeWallpaper();
      }

   };

   public void show(View parentView) {
      // Stored before showing; this parent is the view whose background changeWallpaper replaces,
      // so callers pass the container to restyle.
      this.mainContainer = parentView;
      showAtLocation(parentView, Gravity.CENTER, 0, 0);
   }



}
