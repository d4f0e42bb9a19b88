/*
 * Supplies the beginner guide pages to a ViewFlow. The page count is fixed by the six drawable
 * ids, and each page is a guidance_item layout whose image view shows the drawable at that
 * position.
 */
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
   * Array order is page order; adding or removing an id changes getCount and so the last-page
   * index GuidancePageListener checks.
   */
  private final int[] images = { R.drawable.beginner_guide_1, R.drawable.beginner_guide_2, R.drawable.beginner_guide_3, R.drawable.beginner_guide_4, R.drawable.beginner_guide_5, R.drawable.beginner_guide_6 };
  private LayoutInflater inflater;
  final BeginnerGuidanceActivity activity;

  public GuidanceAdapter(BeginnerGuidanceActivity activity, Context context)
  {
    this.activity = activity;
    this.inflater = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
  }

  @Override
  public final int getCount()
  {
    return this.images.length;
  }

  @Override
  public final Object getItem(int position)
  {
    // Items carry no data beyond their index, so both the item and its id are the position.
    return Integer.valueOf(position);
  }

  @Override
  public final long getItemId(int position)
  {
    return position;
  }

  @Override
  public final View getView(int position, View view, ViewGroup parent)
  {
    // A recycled view is reused and only its image is replaced; for position 5 it shows images[5],
    // the sixth guide picture.
    if (view == null)
      view = this.inflater.inflate(R.layout.guidance_item, null);
    ((ImageView)view.findViewById(R.id.imgView)).setImageResource(this.images[position]);
    return view;
  }
}
