/*
 * Labels each page kind; page subclasses set one in their constructors.
 */
package com.vallebex.video.page;

/***
 * 页的类型
 */
public enum PageType {
     SETTING,
     ABOUT,
     FEEDBACK,
     FILE,
     SITE,
     TASK,
     NEWSITE,
     RECOMMEND,
     RANK,
     SEARCH;
}
