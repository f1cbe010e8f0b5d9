/*
 * One home-screen entry: the icon and title resource ids, plus the activity class to launch.
 */
package com.brarero.fhp2.module.main;

public class TitleDTO {
  public int ic;
  public int title;
  public Class activity;

  public TitleDTO(int ic, int title, Class activity) {
    this.ic = ic;
    this.title = title;
    this.activity = activity;
  }
}
