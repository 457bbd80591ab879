// 企业详情 (company detail): only opened by this app; its own code is outside this project.
package com.example.rockstone;

import android.app.Activity;

/**
 * Started when a home-tab company cell is tapped, with extras comid, comcode, brandimgpath,
 * mylongitude and mylatitude.
 */
public class CompanyActivity extends Activity {
}
