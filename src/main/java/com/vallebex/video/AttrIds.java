/*
 * Groups constant int arrays of attribute ids, one per widget kind named by each field, with no
 * behaviour of its own.
 */
package com.vallebex.video;

public final class AttrIds
{
  public static final int[] circleIndicatorAttrs = { 2130771984 };
  public static final int[] flowIndicatorAttrs = { 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000, 2130772001, 2130772002, 2130772003, 2130772004 };
  public static final int[] slidingMenuAttrs = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981 };
  public static final int[] viewFlowAttrs = { 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993 };
}
