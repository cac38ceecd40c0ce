/*
 * Holds the views of one category grid row, so CategoryAdapter can rebind a recycled row without
 * repeating findViewById.
 */
package com.pelranor.mobconnector.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class CategoryViewHolder
{
  public RelativeLayout container;
  public ImageView icon;
  public ImageView statusIcon;
  public TextView title;
  final CategoryAdapter adapter;

  CategoryViewHolder(CategoryAdapter adapter)
  {
    this.adapter = adapter;
  }
}
