package com.vallebex.video;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public final class GuidanceAdapter extends BaseAdapter
{
  /**
   * One guidance page per entry; getCount returns this length, so adding an image adds a page.
   */
  private final int[] images = { R.drawable.beginner_guide_1, R.drawable.beginner_guide_2, R.drawable.beginner_guide_3, R.drawable.beginner_guide_4, R.drawable.beginner_guide_5, R.drawable.beginner_guide_6 };
  private LayoutInflater inflater;
  final BeginnerGuidanceActivity activity;

  public GuidanceAdapter(BeginnerGuidanceActivity paramBeginnerGuidanceActivity, Context paramContext)
  {
    this.activity = paramBeginnerGuidanceActivity;
    this.inflater = ((LayoutInflater)paramContext.getSystemService("layout_inflater"));
  }

  @Override
  public final int getCount()
  {
    return this.images.length;
  }

  @Override
  public final Object getItem(int paramInt)
  {
    // Items are identified only by position; the position is both the item and its id.
    return Integer.valueOf(paramInt);
  }

  @Override
  public final long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup)
  {
    // Reuses the recycled view when given one; otherwise inflates a new one with no parent.
    if (paramView == null)
      paramView = this.inflater.inflate(R.layout.guidance_item, null);
    ((ImageView)paramView.findViewById(R.id.imgView)).setImageResource(this.images[paramInt]);
    return paramView;
  }
}
